/*
 * Persists app settings, login credentials and cached user data in one private SharedPreferences
 * file named "config". Each static setter writes one or two keys and commits at once, and each
 * getter returns a default when the key is absent. init must run before any other method, because
 * setting and editor stay null until it does and every accessor dereferences them. The version,
 * user and account-list entries are JSON serialized and parsed with fastjson, and an empty stored
 * string is read back as null. Some getters combine keys: the system-message flag is keyed by the
 * current account, and isLogin and isBindPhone derive their answer from other stored entries.
 */
package com.obrevan.shiju.utils;

import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Account;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.entity.Versions;
import com.obrevan.shiju.mode.login.LoginHttpRequestMode;

import java.util.List;

import org.json.JSONObject;

public final class PreferencesUtils {

	/**
	 * Shared by every method; the single editor is reused, and each setter commits right after its
	 * puts, so the value is written synchronously before the setter returns.
	 */
	static SharedPreferences setting;
	static SharedPreferences.Editor editor;

	public static void init(Context context) {
		// Later calls are ignored once the preferences are open, so the Context passed to the
		// first call is the one used.
		if (setting == null) {
			setting = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			editor = setting.edit();
		}
	}

	public static void setVersion(String version) {
		editor.putString("version", version);
		editor.commit();
	}

	/**
	 * Opposite polarity to setFirst: stored as true and read back with a default of false.
	 */
	public static void setFirstRegister() {
		editor.putBoolean("firstRegister", true);
		editor.commit();
	}

	public static boolean isFirstRegister() {
		return setting.getBoolean("firstRegister", false);
	}

	/**
	 * Returns null when no version was stored; otherwise the stored string is parsed as JSON into
	 * a Versions object.
	 */
	public static Versions getVersions() {
		String version = setting.getString("version", "");
		if (TextUtils.isEmpty(version)) {
			return null;
		}
		return JSON.parseObject(version, Versions.class);
	}

	public static void setReceiveSystemMessage(boolean value) {
		// The key is suffixed with the stored account, so each account keeps its own flag;
		// setAccount should run first so the right key is used.
		editor.putBoolean("receive_system_message" + getAccount(), value);
		editor.commit();
	}

	public static boolean getReceiveSystemMessage() {
		// Defaults to true, so an account that never changed the setting receives system messages.
		return setting.getBoolean("receive_system_message" + getAccount(), true);
	}

	/**
	 * A null user or id is stored as an empty string, which getUser and getUserId treat as absent.
	 */
	public static void setUser(JSONObject user, String userId) {
		editor.putString("user", user == null ? "" : user.toString());
		editor.putString("userId", userId == null ? "" : userId);
		editor.commit();
	}

	public static void setUser(User user) {
		editor.putString("user", user == null ? "" : JSON.toJSONString(user));
		// A null user clears both keys; a non-null user must carry a non-null id, since getId() is
		// dereferenced.
		editor.putString("userId", user == null ? "" : user.getId().toString());
		editor.commit();
	}
	public static User getUser() {
		String user = setting.getString("user", "");
		if (TextUtils.isEmpty(user)) {
			return null;
		}
		return JSON.parseObject(user, User.class);
	}

	/**
	 * Returns Guid.empty rather than null when no id is stored, so callers can compare against it
	 * without a null check.
	 */
	public static Guid getUserId() {
		String userId = setting.getString("userId", "");
		if (TextUtils.isEmpty(userId)) {
			return Guid.empty;
		}
		return Guid.parse(userId);
	}

	public static void setLoginType(int type) {
		editor.putInt("login_type", type);
		editor.commit();
	}

	public static int getLoginType() {
		// Only an exact PHONE_NUMBER_LOGIN value maps to phone login; any other stored value is
		// reported as WE_CHAT_LOGIN, and with nothing saved the default 0 goes through the same
		// test.
		int type = setting.getInt("login_type", 0);
		if (type == LoginHttpRequestMode.PHONE_NUMBER_LOGIN) {
			return LoginHttpRequestMode.PHONE_NUMBER_LOGIN;
		} else {
			return LoginHttpRequestMode.WE_CHAT_LOGIN;
		}
	}

	public static void setAccount(String account) {
		editor.putString("oc_account", account == null ? "" : account);
		editor.commit();
	}

	public static void setWeChatOpenId(String openid) {
		editor.putString("WeChatOpenId", openid == null ? "" : openid);
		editor.commit();
	}

	public static String getWeChatOpenId() {
		return setting.getString("WeChatOpenId", "");
	}

	public static String getAccount() {
		return setting.getString("oc_account", "");
	}

	public static void setPassword(String password) {
		editor.putString("oc_password", password == null ? "" : password);
		editor.commit();
	}

	public static String getPassword() {
		return setting.getString("oc_password", "");
	}

	public static String getAccessToken() {
		return setting.getString("accessToken", "");
	}

	public static void setAccessToken(String token) {
		editor.putString("accessToken", token == null ? "" : token);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public static void setAccountList(Object object) {
		String list = null;
		if (object == null) {
			list = "";
		} else if (object instanceof String) {
			list = (String) object;
		} else if (object instanceof List) {
			List<Account> accounts = (List<Account>) object;
			list = JSON.toJSONString(accounts);
		}
		editor.putString("accountsList", list);
		editor.commit();
	}

	public static List<Account> getAccountList() {
		String accountsList = setting.getString("accountsList", "");
		if (TextUtils.isEmpty(accountsList)) {
			return null;
		}
		// Returns null, not an empty list, when nothing is stored.
		return JSON.parseArray(accountsList, Account.class);
	}

	/**
	 * True when two or more accounts are bound, or when the only account has type PHONE_NUMBER;
	 * false for a null or empty list. For example, a single non-phone account gives false.
	 */
	public static boolean isBindPhone() {
		List<Account> accountsList = getAccountList();
		if (ListUtils.isEmpty(accountsList)) {
			return false;
		} else {
			if (accountsList.size() != 1) {
				return true;
			} else {
				if (accountsList.get(0).getType() == Account.PHONE_NUMBER) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * These one-shot flags are written as false and read back with a default of true, so isFirst,
	 * isGreetFirst and isNewFriendRequestRead return true until the matching setter has run once.
	 */
	public static void setFirst() {
		editor.putBoolean("first", false);
		editor.commit();
	}

	public static void setGreetingFirst() {
		editor.putBoolean("greetFirst", false);
		editor.commit();
	}

	public static void setNewFriendRequestRead() {
		editor.putBoolean("newFriendRequestRead", false);
		editor.commit();
	}

	public static boolean isNewFriendRequestRead() {
		return setting.getBoolean("newFriendRequestRead", true);
	}

	public static boolean isGreetFirst() {
		return setting.getBoolean("greetFirst", true);
	}

	public static boolean isFirst() {
		return setting.getBoolean("first", true);
	}

	public static void setLogin(Boolean login) {
		editor.putBoolean("login", login);
		editor.commit();
	}

	public static boolean isLogin() {
		// Reports logged in only when a user is cached and the login flag is true; with no cached
		// user, a stored true flag is ignored.
		if (getUser() != null) {
			return setting.getBoolean("login", false);
		} else {
			return false;
		}
	}
}

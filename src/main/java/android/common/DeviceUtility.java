/*
 * Static helpers that read device, telephony, package and network details from Android system
 * services. They also read a channel identifier from a raw resource and parse it into a Guid.
 */
package android.common;

import android.app.Application;
import android.common.log.Logger;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class DeviceUtility {
	
	public static String getDeviceId(Application app) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		
		String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below never see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash forms the high 64 bits, while the device-id hash shifted left by 32,
		// OR-ed with the SIM-serial hash, forms the low 64 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	/** 得到手机的SubscriberId
	 * @param app	上下文
	 * @return	手机的SubscriberId 
	 */	
	public static String getSubscriberId(Application app){
		TelephonyManager telephonyManager = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId(); 		
	}
	
	public static String getVersionName(Application app) {
		String versionName = "";
		try {
			PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the error is logged and the empty string is returned.
			Logger.error("PlanetConfiguration", "get version name error", e);
		}
		return versionName;
	}
	
	public static String getDeviceInfo(){
		return Build.MODEL;
	}
	
	public static String getDeviceOsInfo(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 检测网络是否可用
	 * 需要加入权限android.permission.ACCESS_NETWORK_STATE*/
	 
	 
	public static boolean isNetWorkAvailable(Context context){
		ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network.
		return conn.getActiveNetworkInfo()!=null?(conn.getActiveNetworkInfo().isAvailable()):false;
	}
	
	/**
	 * Reads bytes up to the first end of stream, '\n' or '\r'. Bytes above 127 are dropped, and
	 * the trimmed text is parsed as a Guid. An empty line yields Guid.empty, and text with fewer
	 * than 32 hex digits makes Guid.parse throw IllegalArgumentException.
	 */
	public static final Guid loadChannelId(Context context, int channelIdResource) throws IOException {
        StringBuilder builder = new StringBuilder();
		InputStream is = context.getResources().openRawResource(channelIdResource);
        while (true) {
            int c = is.read();
            if (c == -1 || c == '\n' || c == '\r') {
                break;
            }
            if (c <= 127) {
                builder.append((char) c);
            }
        }
        is.close();
        
        String guidString = builder.toString().trim();
        return !TextUtils.isEmpty(guidString) ? Guid.parse(guidString) : Guid.empty;
	}
}

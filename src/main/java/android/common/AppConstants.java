/*
 * Shared integer constants for the app: role codes, login-type codes and activity request codes.
 */
package android.common;

public class AppConstants {
	public static final int BOY = 1;
	public static final int GIRL = 2;
	public static final int PARENTS = 3;

	public static final int EMAILS_LOGIN = 0;
	public static final int PHONENUMBER_LOGIN = 1;
	public static final int FACEBOOK_LOGIN = 10;
	public static final int WEIBO_LOGIN = 20;
	public static final int WECHAT_LOGIN = 30;

	
	/**
	 * Each request code below takes the next counter value in declaration order, so
	 * REQUEST_CODE_LOGIN is 1 and REQUEST_CODE_FORGOT_PASS is 11; inserting or reordering a line
	 * renumbers every code after it.
	 */
	private static int totalCount = 1;
	public static final int REQUEST_CODE_LOGIN = totalCount++;
	public static final int REQUEST_CODE_SWITCH_ROLE = totalCount++;
	public static final int REQUEST_CODE_INPUT_PASS_PARENT = totalCount++;						//经过验证密码可进入到家长页面
	public static final int REQUEST_CODE_INPUT_PASS_KID = totalCount++;							//经过验证密码可进入到孩子页面
	public static final int REQUEST_CODE_PROTECTION_PASSWORD = totalCount++;					//设置密码的保护密码提示信息以及密码
	public static final int REQUEST_CODE_ADD_CHILD = totalCount++;								//添加一个孩子
	public static final int REQUEST_CODE_DEL_CHILD = totalCount++;								//删除一个孩子
	public static final int REQUEST_CODE_EDIT_CHILD_PASS = totalCount++;						//编辑修改孩子的密码
	public static final int REQUEST_CODE_CHANGE_AVATAR = totalCount++;							//更换头像
	public static final int REQUEST_CODE_CHANGE_PARENT_PASS = totalCount++;						//更换家长密码
	public static final int REQUEST_CODE_FORGOT_PASS = totalCount++;							//忘记密码
	
	/**
	 * Mutable and shared by every caller, starting at -1 until some code assigns it.
	 */
	public static int type = -1;
	
	public static int UPDATE_CHILD_ACCOUNT_CODE = 10000;										
	
	//微信的APP_ID
	public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
}

/*
 * Holds fixed string keys, the request codes that a private counter hands out in sequence while
 * the class initialises, and a few other constants; nothing here changes once the class has
 * loaded.
 */
package com.obrevan.shiju.utils;

public class ConstantUtils {

	public static final String FIRST = "isFrist";
	
	
	/** 用户基本信息的键 **/
	// 用户名或昵称
	public static final String NICK_NAME = "nickName";
	// 手机号码
	public static final String PHONE_NUMBER = "phoneNumber";
	// 自动登录标识
	public static final String AUTO_LOGIN = "auto_login";
	// 用户ID
	public static final String USER_ID = "userId";

	public static final String UnReadCountEntity = "UnReadCountEntity";

	/**
	 * Each request code below takes the next value of count, in the order the codes are written,
	 * so LOGIN_TO_REGISTER is 0 and REQUEST_WECHAT_FIRST_LOGIN is 20. All codes come from this one
	 * counter, so no two are equal. Inserting a code between others shifts every later value by
	 * one.
	 */
	private static int count = 0;

	public static final String SELECT_FRIENDS = "friends";

	public static final String POSITION = "position";

	/**
	 * 请求码
	 */
	// 登录到注册页面
	public static final int LOGIN_TO_REGISTER = count++;
	// 登录到忘记密码页面
	public static final int LOGIN_TO_FORGET_PASS = count++;
	// 注册成功编辑用户哦页面
	public static final int REGISTER_SUCCESS_EDIT_USER = count++;
	// 调用本地相册
	public static final int REQUEST_ALBUM = count++;
	// 调用照相
	public static final int REQUEST_CAMERA = count++;
	// 裁剪照片
	public static final int REQUEST_CROP = count++;
	// 获取选择性别的返回值
	public static final int REQUEST_SELECT_SEX = count++;
	// 编辑签名
	public static final int REQUEST_EDIT_SIGNATURE = count++;
	// 选择好友
	public static final int REQUEST_SELECT_FRIEND = count++;
	// 新建投票栏目选择
	public static final int REQUEST_EDIT_OPTIONS = count++;
	// 编辑投票栏目
	public static final int REQUEST_EDIT_OPTIONS_TEXT = count++;
	// 选择时间
	public static final int REQUEST_SELECT_DATE = count++;
	// 添加好友
	public static final int REQUEST_ADD_FRIEND = count++;
	// 准备评论
	public static final int REQUEST_COMMENT = count++;
	// 绑定手机号码
	public static final int REQUEST_BIND_PHONE_NUMBER = count++;
	// 删除好友
	public static final int REQUEST_DELETE_FRIEND = count++;
	// 修改密码绑定手机号码
	public static final int REQUEST_SETTING_BIND_PHONE_PASS = count++;
	// 系统更新
	public static final int REQUEST_UPDATE = count++;
	// 刷新聚会
	public static final int REQUEST_REFRESH_PARTY = count++;
	// 编辑聚会
	public static final int REQUEST_EDIT_PARTY = count++;
	// 微信登录
	public static final int REQUEST_WECHAT_FIRST_LOGIN = count++;

	public static final String CODE = "Code";

	public static final String GENDER = "gender";

	public static final String START_DATE = "startDate";

	public static final String END_DATE = "endDate";

	public static final String OPTIONS_SUBJECT = "subject";

	public static final String OPTIONS_LIST = "options";

	public static final String PARTY_ID = "partyId";

	public static final String PNG = "png";

	public static final String PREVIEW = "isPreview";

	public static final String PARTICIPANTS = "Participant";

	public static final String TYPE = "type";

	public static final String OBJECT_LIST = "object_list";

	public static final String OBJECT = "object";

	public static final String CONTENT = "content";

	public static final String UPDATE_RECEIVER_ACTION = "com.obrevan.shiju.fragment.update";

	public static final int PAGER_NUMBER = 20;

}

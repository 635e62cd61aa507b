package com.obrevan.shiju.utils;

/**
 * Both URLs below derive from SERVER, so setting shiju.server redirects them together.
 */
public class AppConfige {
	
	
	/**服务器地址, 取系统属性 shiju.server (如 http://127.0.0.1:8080), 默认下面的地址**/
	public static final String SERVER = System.getProperty("shiju.server", "http://www.partyhub.example");
	/**对象Api的基础Url**/
	public static final String BASE_URL = SERVER + "/ws";
	/**图片服务的基础Url**/
	public static final String BASE_IMAGE_HUB_URL = SERVER + "/ih/3092340B-5667-492D-0000-000000000000/timing";
}

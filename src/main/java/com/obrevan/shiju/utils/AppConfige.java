package com.obrevan.shiju.utils;

public class AppConfige {
	
	
	/**对象Api的基础Url**/
	public static final String BASE_URL = "http://www.partyhub.example/ws";
	/**图片服务的基础Url**/
	public static final String BASE_IMAGE_HUB_URL = "http://www.partyhub.example/ih/3092340B-5667-492D-0000-000000000000/timing";
}

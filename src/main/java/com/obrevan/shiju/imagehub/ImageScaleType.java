/*
 * Integer codes for how an image is scaled. getImageName writes the code into image names and
 * handles MAXSIZE specially.
 */
package com.obrevan.shiju.imagehub;

public class ImageScaleType {
	public static final int ORIGINAL = 0; //原始大小
	public static final int CENTER = 1; //指定宽度和高度，按原图居中切
	public static final int FITINSIDE = 2; //指定宽度和高度，自身适应这两个值
	public static final int FITOUTSIDE = 3; //指定宽度和高度，比例不变，按其中一个大的那边撑大，小的那边居中切
	public static final int MINSIZE = 4; //指定边长的最小值
	public static final int MAXSIZE = 5; //指定边长的最大值
	public static final int STRETCH = 6; //指定宽度和高度，直接拉伸至这两个值
	public static final int CIRCLE = 7; //直径，按其中一个大的那边撑大，小的那边居中切,结果为圆角图
}

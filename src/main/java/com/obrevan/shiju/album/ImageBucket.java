/*
 * One album: its name, the image count shown in its title, and its images.
 */
package com.obrevan.shiju.album;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

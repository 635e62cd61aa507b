/*
 * One picker image with local paths, a selection flag and optional ids; each constructor sets at
 * most one field, and being Serializable it can be placed in Intent extras.
 */
package com.obrevan.shiju.album;

import android.common.Guid;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String imagePath;

    public String thumbnailPath;

    public boolean isSelected = false;

    public String imageId;
    public Guid portraitId;

    public boolean isEnd;

    public boolean isMainPic;

	public ImageItem() {

	}
	
	public ImageItem(final String path) {
	    imagePath = path;
	}

    public ImageItem(final boolean flag) {
        isEnd = flag;
    }

    public ImageItem(final Guid src, boolean flag) {
        portraitId = src;
    }

}

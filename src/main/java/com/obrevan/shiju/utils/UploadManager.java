/*
 * Declares a private constructor, a Vector of Runnable tasks, an instance field and getInstance.
 */
package com.obrevan.shiju.utils;

import java.util.Vector;

public class UploadManager {
	
	private Vector<Runnable> mTask;
	private UploadManager mInstance;
	private UploadManager() {
		
	}
	
	public static UploadManager getInstance() {
		return null;
	}
	
	
	public void uploadFile() {
		
	}
}

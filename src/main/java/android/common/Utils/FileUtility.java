/*
 * Static, stateless helpers that format a byte count as B, KB or MB text and that strip or append
 * a file-name extension.
 */
package android.common.Utils;

import java.text.DecimalFormat;

public class FileUtility {

	/**
	 * 计算文件大小
	 */
	public static String computeFileSize(long size) {
		String fullSize = "";
		DecimalFormat fmt = new DecimalFormat();

		fmt.setMaximumFractionDigits(2);

		// The test is strictly greater, so 1024 prints as "1024 B". 1536 gives "1.5 KB", and
		// 1572864 gives "1.5 MB" (1536 KB divided by 1024), with at most two fraction digits.
		if (size > 1024) {
			float kbSize = size / 1024.0F;

			if (kbSize > 1024) {
				float mbSize = kbSize / 1024;

				fullSize = fmt.format(mbSize) + " MB";
			} else {
				fullSize = fmt.format(kbSize) + " KB";
			}

		} else {
			fullSize = String.valueOf(size) + " B";
		}

		return fullSize;
	}

	public static String getFileNameNoExt(String fileName) {
		String newFileName = fileName;

		int start = 0;
		int end = fileName.lastIndexOf(".");

		// start < end needs a dot after the first character, so ".bashrc" and "name" come back
		// unchanged, while "a.b.txt" becomes "a.b".
		if (start < end) {
			newFileName = fileName.substring(start, end);
		}

		return newFileName;
	}
	
	public static String appendFileExt(String fileName, String fileExt) {
		String newFileName = fileName;
		
		int end = fileName.lastIndexOf(".");
		// Only the text after the last dot is compared, ignoring case, so ("photo.JPG", "jpg") is
		// returned as is and ("photo", "jpg") becomes "photo.jpg".
		if (end >= 0 && (end+1 < fileName.length())) {
			String ext = fileName.substring(end + 1);
			if (ext.equalsIgnoreCase(fileExt)) {
				return newFileName;
			}
		}
		
		newFileName += "." + fileExt;
		
		return newFileName;
	}
}

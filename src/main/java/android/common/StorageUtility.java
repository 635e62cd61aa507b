/*
 * File helpers on plain java.io streams: combinePath joins path parts and getFileBytes reads a
 * whole file. The byte-array saveFile and copyFile both pass through the InputStream form of
 * saveFile, which creates missing parent folders and copies in 8192-byte chunks.
 */
package android.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtility {
	/**
	 * Joins the two parts with exactly one slash.
	 */
	public static String combinePath(String path1, String path2) {
		// Trailing slashes go from the first part and leading ones from the second, e.g. ("a//",
		// "/b") gives "a/b".
		while (path1.endsWith("/")) {
			path1 = path1.substring(0, path1.length() - 1);
		}
		while (path2.startsWith("/")) {
			path2 = path2.substring(1);
		}
		return path1 + "/" + path2;
	}

	/**
	 * Reads the whole file; an empty array when it cannot be read.
	 */
	public static byte[] getFileBytes(String filePath) {
		File file = new File(filePath);
		// The buffer is sized from the file length up front; a missing file reports length 0 and
		// then fails to open, which gives the empty array.
		byte[] bytes = new byte[(int) file.length()];
		try (InputStream is = new FileInputStream(file)) {
			int offset = 0;
			int read;
			// read may return fewer bytes than asked, so offset advances until the buffer is full
			// or the stream ends.
			while (offset < bytes.length && (read = is.read(bytes, offset, bytes.length - offset)) != -1) {
				offset += read;
			}
			return bytes;
		} catch (IOException e) {
			return new byte[0];
		}
	}

	public static void saveFile(String filePath, byte[] bytes) throws IOException {
		saveFile(filePath, new ByteArrayInputStream(bytes));
	}

	/**
	 * Writes the stream to the file, creating its folders; the caller closes the stream.
	 */
	public static void saveFile(String filePath, InputStream is) throws IOException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (OutputStream os = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		}
	}

	public static void copyFile(File source, File destination) throws IOException {
		// The source stream is closed here, because saveFile leaves closing to its caller.
		try (InputStream is = new FileInputStream(source)) {
			saveFile(destination.getAbsolutePath(), is);
		}
	}
}

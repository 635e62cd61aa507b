package android.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtility {
	/**
	 * Reads the stream to its end as UTF-8 text; the caller closes it.
	 */
	public static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Decoding only after the whole stream is read keeps multi-byte characters intact when
		// they are split across buffer reads.
		return out.toString("UTF-8");
	}
}

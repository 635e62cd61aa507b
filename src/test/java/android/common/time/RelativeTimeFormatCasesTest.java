/*
 * Captures System.out while the console harness runs and restores it in finally, even if the
 * harness throws. The test then requires exactly 31 cases and no case marked "!!!".
 */
package android.common.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs the console harness and fails on any case it marks with "!!!".
 */
public class RelativeTimeFormatCasesTest {
	@Test
	public void everyHarnessCaseMatches() throws Exception {
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			RelativeTimeFormatTest.test();
		} finally {
			System.setOut(out);
		}
		String text = captured.toString("UTF-8");
		// Splitting on the label and subtracting one counts how often the label appears.
		assertEquals(31, text.split("社交:").length - 1);
		assertFalse(text, text.contains("!!!"));
	}
}

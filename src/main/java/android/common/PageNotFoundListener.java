/*
 * Callback with one no-argument notification for a missing page.
 */
package android.common;

public interface PageNotFoundListener {
	void onPageNotFound();
}

/*
 * Callback through which tryGet methods deliver a hit, with one overload for each value type.
 */
package android.common.cache;

import java.io.InputStream;

public interface OnCacheHitListener {
	public abstract void onCacheHit(String value);

	public abstract void onCacheHit(byte[] value);

	public abstract void onCacheHit(InputStream value);
}

/*
 * Abstract contract for a key-value cache of strings, byte arrays or streams. Reads come in two
 * styles: tryGet methods report a hit through an OnCacheHitListener and return whether one
 * occurred, while get methods return the value directly. Key checks, removal and clearing complete
 * the contract.
 */
package android.common.cache;

import java.io.InputStream;

public abstract class BaseCache {
	public abstract void addOrUpdate(String key, byte[] value);

	public abstract void addOrUpdate(String key, String value);

	public abstract void addOrUpdate(String key, InputStream value);

	public abstract void clear();

	public abstract void remove(String key);

	public abstract boolean containsKey(String key);

	public abstract boolean tryGetString(String key,
			OnCacheHitListener onCacheGotListener);

	public abstract boolean tryGetByteArray(String key,
			OnCacheHitListener onCacheGotListener);

	public abstract boolean tryGetStream(String key,
			OnCacheHitListener onCacheGotListener);

	public abstract String getString(String key);

	public abstract byte[] getByteArray(String key);

	public abstract InputStream getStream(String key);
}

/*
 * Combines several BaseCache members into one cache, where list order sets priority. Reads,
 * containsKey and the tryGet methods walk from index 0 upward and stop at the first member that
 * has the key. The byte-array and string addOrUpdate overloads walk from the last index down, so
 * lower-priority members are written before higher-priority ones, while clear and remove go to
 * every member in list order. The constructor keeps the caller's list by reference, so later
 * changes to that list change which members are used.
 */
package android.common.cache;

import java.io.InputStream;
import java.util.ArrayList;

public class AggregateCache extends BaseCache {

	private ArrayList<BaseCache> _cacheList = new ArrayList<BaseCache>();
	
	public AggregateCache(ArrayList<BaseCache> cacheList) {
		_cacheList = cacheList;
	}
	
	@Override
	public void addOrUpdate(String key, byte[] value) {
		// If a member throws for an unsupported type, the loop stops there: members at higher
		// indices are already written and members at lower indices are not.
		for (int i = _cacheList.size() - 1; i >= 0; i--) {
			_cacheList.get(i).addOrUpdate(key, value);
		}
	}

	@Override
	public void addOrUpdate(String key, String value) {
		for (int i = _cacheList.size() - 1; i >= 0; i--) {
			_cacheList.get(i).addOrUpdate(key, value);
		}
	}

	@Override
	public void addOrUpdate(String key, InputStream value) {
		for (int i = _cacheList.size() - 1; i > 0; i--) {
			_cacheList.get(i).addOrUpdate(key, value);
		}
	}
	
	@Override
	public void clear() {
		for (BaseCache baseCache : _cacheList) {
			baseCache.clear();
		}
	}
	
	@Override
	public void remove(String key) {
		for (BaseCache baseCache : _cacheList) {
			baseCache.remove(key);
		}
	}
	
	@Override
	public boolean containsKey(String key) {
		// An empty list leaves result false. Any single member reporting true ends the search.
		boolean result = false;
		for (BaseCache baseCache : _cacheList) {
			result = baseCache.containsKey(key);
			if (result) {
				break;
			}
		}
		return result;
	}

	@Override
	public boolean tryGetString(String key,
			OnCacheHitListener onCacheGotListener) {
		// Only the first member reporting a hit calls the listener. A member that throws
		// ApplicationException for a type it does not store, as FileCache does for strings, ends
		// the whole search with that exception.
		for (BaseCache baseCache : _cacheList) {
			if (baseCache.tryGetString(key, onCacheGotListener)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean tryGetByteArray(String key,
			OnCacheHitListener onCacheGotListener) {
		for (BaseCache baseCache : _cacheList) {
			if (baseCache.tryGetByteArray(key, onCacheGotListener)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean tryGetStream(String key, OnCacheHitListener onCacheGotListener) {
		for (BaseCache baseCache : _cacheList) {
			if (baseCache.tryGetStream(key, onCacheGotListener)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getString(String key) {
		// A null from a member counts as a miss, so the search moves on. If no member returns a
		// value, the result is null, including when the list is empty.
		String result = null;
		for (BaseCache baseCache : _cacheList) {
			result = baseCache.getString(key);
			if (result != null) {
				return result;
			}
		}
		return result;
	}

	@Override
	public byte[] getByteArray(String key) {
		byte[] result = null;
		for (BaseCache baseCache : _cacheList) {
			result = baseCache.getByteArray(key);
			if (result != null) {
				return result;
			}
		}
		return result;
	}

	@Override
	public InputStream getStream(String key) {
		InputStream result = null;
		for (BaseCache baseCache : _cacheList) {
			result = baseCache.getStream(key);
			if (result != null) {
				return result;
			}
		}
		return result;
	}
}

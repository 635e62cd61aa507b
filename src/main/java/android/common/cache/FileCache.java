/*
 * Stores byte arrays and streams as files, one file per key, under a root directory built by
 * Storage.buildExternalPath. Every string operation throws ApplicationException. Writes, removal,
 * clearing and reads that open or load a file run under one lock shared by all FileCache
 * instances, while containsKey checks existence without the lock. The tryGet methods call the
 * listener after the lock is released.
 */
package android.common.cache;

import android.common.Storage;
import android.common.StorageUtility;
import android.common.exception.ApplicationException;
import android.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileCache extends BaseCache {

	private final String _rootPath;
	private static final String defaultCacheDirectory = "Cache";

	/**
	 * Static, so all instances serialize on it, even ones with different root directories.
	 */
	private static Object _sync = new Object();

	public FileCache(Storage storage) {
		_rootPath = storage.buildExternalPath(defaultCacheDirectory);
	}

	public FileCache(Storage storage, String cacheDirectory) {
		_rootPath = storage.buildExternalPath(cacheDirectory);
	}

	@Override
	public void addOrUpdate(String key, byte[] value) {
		synchronized (_sync) {
			try {
				StorageUtility.saveFile(StorageUtility.combinePath(_rootPath, key),
						value);
			} catch (IOException e) {
				// The IOException is wrapped in an unchecked ApplicationException, which matches
				// the abstract signature that declares no checked exceptions.
				throw new ApplicationException("FileCache.addOrUpdate", "Failed to save file in cache storage.", e);
			}
		}
	}

	@Override
	public void addOrUpdate(String key, String value) {
		throw new ApplicationException("FileCache.addOrUpdate", "Not support string type value.");
	}

	@Override
	public void addOrUpdate(String key, InputStream value) {
		synchronized (_sync) {
			try {
				StorageUtility.saveFile(StorageUtility.combinePath(_rootPath, key),
						value);
			} catch (IOException e) {
				throw new ApplicationException("FileCache.addOrUpdate", "Failed to save file in cache storage.", e);
			}
		}
	}

	@Override
	public void clear() {
		synchronized (_sync) {
			File dir = new File(_rootPath);
			// Only direct entries of the root are deleted. File.delete returns false without
			// throwing for a non-empty subdirectory, so such a directory stays.
			if (dir.exists()) {
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					for (File file : files) {
						file.delete();
					}
				}
			}
		}
	}

	@Override
	public void remove(String key) {
		synchronized (_sync) {
			File file = new File(
					StorageUtility.combinePath(_rootPath, key));
			// Deleting a file that is not there only returns false, so removing an absent key does
			// nothing.
			file.delete();
		}
	}
	
	@Override
	public boolean containsKey(String key) {
		// This check takes no lock, so a concurrent write or removal can change the answer right
		// after it returns.
		File file = new File(
				StorageUtility.combinePath(_rootPath, key));
		return file.exists();
	}
	
	@Override
	public boolean tryGetString(String key,
			OnCacheHitListener onCacheGotListener) {
		throw new ApplicationException("FileCache.tryGetString", "Not support string type value.");
	}

	@Override
	public boolean tryGetByteArray(String key,
			OnCacheHitListener onCacheGotListener) {
		boolean result = false;
		byte[] data = null;
		synchronized (_sync) {
			File file = new File(
					StorageUtility.combinePath(_rootPath, key));
			// The hit depends only on whether the file exists, not on what getFileBytes returns.
			if (file.exists()) {
				data = StorageUtility.getFileBytes(file.getAbsolutePath());
				result = true;
			}
		}

		// The listener runs outside the lock, so slow callbacks do not block other cache
		// operations.
		if (result) {
			onCacheGotListener.onCacheHit(data);
		}

		return result;
	}
	
	@Override
	public boolean tryGetStream(String key, OnCacheHitListener onCacheGotListener) {
		boolean result = false;
		InputStream stream = null;
		synchronized (_sync) {
			File file = new File(
					StorageUtility.combinePath(_rootPath, key));
			if (file.exists()) {
				try {
					// This method never closes the stream it opens, so the listener that receives
					// it has to close it.
					stream = new FileInputStream(file);
					result = true;
				} catch (FileNotFoundException e) {
					Logger.error("FileCache","Failed to find file.", e);
				}
			}
		}

		if (result) {
			onCacheGotListener.onCacheHit(stream);
		}

		return result;
	}

	@Override
	public String getString(String key) {
		throw new ApplicationException("FileCache.getString", "Not support string type value.");
	}

	@Override
	public byte[] getByteArray(String key) {
		boolean result = false;
		byte[] data = null;
		synchronized (_sync) {
			File file = new File(
					StorageUtility.combinePath(_rootPath, key));
			if (file.exists()) {
				data = StorageUtility.getFileBytes(file.getAbsolutePath());
				result = true;
			}
		}

		if (!result) {
			data = null;
		}

		return data;
	}

	@Override
	public InputStream getStream(String key) {
		boolean result = false;
		InputStream stream = null;
		synchronized (_sync) {
			File file = new File(
					StorageUtility.combinePath(_rootPath, key));
			if (file.exists()) {
				try {
					stream = new FileInputStream( file);
					result = true;
				} catch (FileNotFoundException e) {
					Logger.error("FileCache","Failed to find file.", e);
				}
			}
		}

		if (!result) {
			stream = null;
		}

		return stream;
	}
}

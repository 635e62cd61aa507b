/*
 * Runs DownloadManager against a local JDK HttpServer on a free port. The handler records each
 * path and holds any "slow" request on a latch; it answers "missing" with 404, cuts "cut" short
 * and serves every other path as its own body. The listener records each task's success under its
 * cache key, and waitFor polls for those keys until a shared 10-second deadline. Each test starts
 * with an empty FileCache, and teardown releases the latch before shutting the manager and server
 * down.
 */
package android.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.common.Storage;
import android.common.cache.FileCache;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {
	private HttpServer _server;
	private String _root;
	/**
	 * Released by the test or in stop, so a held request always ends.
	 */
	private final CountDownLatch _slow = new CountDownLatch(1);
	/**
	 * Synchronized because server threads append while the test thread reads.
	 */
	private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Concurrent because download threads write it while the test thread polls.
	 */
	private final Map<String, Boolean> _completed = new ConcurrentHashMap<String, Boolean>();
	private FileCache _cache;
	private DownloadManager _manager;

	private final DownloadStatusListener _listener = new DownloadStatusListener() {
		public void onAdded(DownloadTask sender, boolean result) {
		}

		public void onPreview(DownloadTask sender, long contentLength) {
		}

		public void onPublishProgress(DownloadTask sender, int progress) {
		}

		public void onCompleted(DownloadTask sender, boolean success) {
			// Keyed by cacheKey, which task() sets to the request name.
			_completed.put(sender.cacheKey, success);
		}
	};

	@Before
	public void start() throws Exception {
		// ".../slow" answers once the test lets it, ".../missing" is a 404, the rest answer their path.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			_requests.add(path);
			try {
				if (path.endsWith("slow")) {
					// Bounded, so a server thread is freed even if the latch is never counted
					// down.
					_slow.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] out = path.getBytes(StandardCharsets.UTF_8);
			// ".../cut" promises one byte more than it sends, so its connection drops mid-body.
			exchange.sendResponseHeaders(path.endsWith("missing") ? 404 : 200, out.length + (path.endsWith("cut") ? 1 : 0));
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		_server.start();
		_root = "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
		// Storage is initialized before the cache can be created under the app storage.
		Storage.initialize(RuntimeEnvironment.getApplication(), "shiju");
		_cache = new FileCache(Storage.getAppStorage(), "DownloadTest");
		// Clears entries left by earlier runs, which would otherwise count as already cached.
		_cache.clear();
		_manager = new DownloadManager(_cache);
	}

	@After
	public void stop() {
		// Counting down first lets a held slow request finish before shutdown.
		_slow.countDown();
		_manager.shutdown();
		_server.stop(0);
	}

	private DownloadTask task(String name) {
		return new DownloadTask(_root + name, name, _listener);
	}

	private void waitFor(String... keys) throws InterruptedException {
		// One deadline shared by all keys, not one per key.
		long end = System.currentTimeMillis() + 10000;
		for (String key : keys) {
			while (!_completed.containsKey(key) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			assertTrue("no result for " + key, _completed.containsKey(key));
		}
	}

	@Test
	public void aRemovedTaskWaitsUntilItIsAddedAgain() throws Exception {
		_manager.addTask(task("slow"));
		long end = System.currentTimeMillis() + 10000;
		// Waits until the slow request reaches the server, so the download thread is surely busy
		// before more tasks are queued.
		while (_requests.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// While the one download thread is busy, "a" is queued and then taken back.
		DownloadTask a = task("a");
		_manager.addTask(a);
		_manager.addTask(task("B"));
		// Taken back while still queued, before the slow download is released.
		_manager.removeTask(a);
		_slow.countDown();
		waitFor("slow", "B");
		// "a" was never requested, and "B" ran only after "slow".
		assertEquals("[/slow, /B]", _requests.toString());
		assertFalse(_completed.containsKey("a"));

		// The same task object, added again after removal, is downloaded.
		_manager.addTask(a);
		waitFor("a");
		assertTrue(_completed.get("a"));
		// The cached bytes are the body the server sent for "/a".
		assertEquals("/a", new String(_cache.getByteArray("a"), StandardCharsets.UTF_8));
	}

	@Test
	public void aTakerWaitingOnAnEmptyListGetsTheNextAdd() throws Exception {
		DownloadHighList list = new DownloadHighList();
		DownloadTask a = task("a");
		List<DownloadTask> taken = Collections.synchronizedList(new ArrayList<DownloadTask>());
		// acquire blocks on the empty list until something is added; an interrupt is ignored and
		// leaves taken empty.
		Thread taker = new Thread(() -> { try { taken.add(list.acquire()); } catch (InterruptedException e) { } });
		taker.setDaemon(true);
		taker.start();
		// Gives the taker time to block before the add arrives.
		Thread.sleep(100);
		Thread adder = new Thread(() -> list.add(a));
		adder.setDaemon(true);
		adder.start();
		// Bounded join, so a taker that never wakes fails the assertion instead of hanging the
		// test.
		taker.join(5000);
		assertEquals(Collections.singletonList(a), taken);
	}

	@Test
	public void aFailedDownloadIsNotCachedAndACachedOneIsNotFetched() throws Exception {
		// Pre-cached, so its task should complete without any request.
		_cache.addOrUpdate("kept", "/kept".getBytes(StandardCharsets.UTF_8));
		_manager.addTask(task("missing"));
		_manager.addTask(task("cut"));
		_manager.addTask(task("kept"));
		waitFor("missing", "cut", "kept");
		assertFalse(_completed.get("missing"));
		assertFalse(_completed.get("cut"));
		// The 404 body is not stored.
		assertFalse(_cache.containsKey("missing"));
		assertTrue(_completed.get("kept"));
		// Only the two failing names reached the server, in the order they were added.
		assertEquals("[/missing, /cut]", _requests.toString());
	}
}

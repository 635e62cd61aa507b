/*
 * Drives HttpEngine against a local HttpServer on a free port. The server answers JSON with the
 * request body's byte length as Code and the path as Description, gzips the reply for GET, and
 * returns 401 for "secret" paths and 500 for "broken" ones. HttpCacheDb is opened before each test
 * and closed after, and the engine sends the token "token" and reports 401s to a listener. Tests
 * cover synchronous calls and caching, CACHE_AND_SERVER callbacks on the main thread,
 * CACHE_SERVER_SAME_RESULT_ONE_CALL, and failed calls.
 */
package android.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.AuthorizationFailedListener;
import android.common.threads.BOAsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpEngineTest {
	private HttpServer _server;
	private String _root;
	/**
	 * Synchronized because server threads append while the test thread reads.
	 */
	private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Filled by the authorization listener; read only after synchronous invokes.
	 */
	private final List<HttpInvokeContext> _authorizationFailures = new ArrayList<HttpInvokeContext>();
	private HttpEngine _engine;

	/**
	 * Minimal request item; code() reads Code from the parsed standard output, so it needs a
	 * successful result.
	 */
	static class TestItem extends HttpInvokeItem {
		TestItem(String method, String relativeUrl, String body) {
			setMethod(method);
			setRelativeUrl(relativeUrl);
			setRequestBody(body);
		}

		long code() {
			return ((HttpInvokeItemStandardOutput) getResultObject()).code;
		}
	}

	@Before
	public void start() throws Exception {
		// Answers {"Code":<request body length>,"Description":<path>}, gzipped for GET; ".../secret"
		// gives 401 and ".../broken" 500.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			// Read fully so its byte length can be echoed back as Code.
			byte[] in = exchange.getRequestBody().readAllBytes();
			// Records method, path and the AccessToken header, so tests can check the engine sent
			// the token.
			_requests.add(method + " " + path + " " + exchange.getRequestHeaders().getFirst("AccessToken"));
			int status = path.endsWith("secret") ? 401 : path.endsWith("broken") ? 500 : 200;
			byte[] out = ("{\"Code\":" + in.length + ",\"Description\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
			// Only GET replies are gzipped, so the GET assertions show the engine inflates the
			// body.
			if (method.equals("GET")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(out);
				}
				out = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		_server.start();
		// The base URL ends in /ws, and "Parties/1" arrives as /ws/Parties/1.
		_root = "http://127.0.0.1:" + _server.getAddress().getPort() + "/ws";
		// The cache database must be ready before any invoke reads or writes it.
		HttpCacheDb.init(RuntimeEnvironment.getApplication());
		_engine = new HttpEngine(_root, "token", new AuthorizationFailedListener() {
			public void onAuthorizationFailed(HttpEngine engine, HttpInvokeContext context) {
				_authorizationFailures.add(context);
			}
		});
	}

	@After
	public void stop() {
		_server.stop(0);
		HttpCacheDb.close();
	}

	@Test
	public void getAndPostReachTheServerAndFillTheCache() throws Exception {
		TestItem get = new TestItem("GET", "Parties/1", "");
		_engine.invoke(get, HttpInvokeType.SERVER_ONLY);
		assertEquals(200, get.getStatusCode());
		// The GET body is empty, so Code is 0, and getResponseBody holds the inflated text.
		assertEquals("{\"Code\":0,\"Description\":\"/ws/Parties/1\"}", get.getResponseBody());
		assertEquals("GET /ws/Parties/1 token", _requests.get(0));

		String body = "{\"Name\":\"派对\"}";
		TestItem post = new TestItem("POST", "Parties/Create", body);
		_engine.invoke(post, HttpInvokeType.SERVER_ONLY);
		// Code counts UTF-8 bytes: 11 ASCII bytes plus 3 for each of the two Chinese characters
		// gives 17, not the 13 characters.
		assertEquals(body.getBytes(StandardCharsets.UTF_8).length, post.code());

		// Served from the cache without another request; a POST with another body is a miss.
		TestItem cached = new TestItem("GET", "Parties/1", "");
		_engine.invoke(cached, HttpInvokeType.CACHE_OR_SERVER);
		// Code 0 is the earlier GET reply, and the request count staying at 2 shows the cache
		// answered.
		assertEquals(0, cached.code());
		assertEquals(2, _requests.size());
		// The cache key includes the body, so the same POST hits and the same item object comes
		// back.
		assertSame(post, _engine.invokeCacheSynchronous(post));
		// The same URL with another body is a miss.
		assertNull(_engine.invokeCacheSynchronous(new TestItem("POST", "Parties/Create", "{}")));
	}

	@Test
	public void cacheAndServerCallsBackTwiceOnTheMainThread() throws Exception {
		final TestItem item = new TestItem("GET", "Parties/2", "");
		// Pre-caches Code 7 under this item's key, so the cached and server replies can be told
		// apart.
		HttpCacheDb.insertOrUpdate(item.getCacheKey(_root), "{\"Code\":7}");
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		final HttpEngineCallback callback = new HttpEngineCallback() {
			public void handleSuccess(HttpInvokeItem i, boolean isCache) {
				// Records the source, the code and whether the callback ran on the main thread.
				calls.add(isCache + ":" + ((TestItem) i).code() + ":" + (Looper.myLooper() == Looper.getMainLooper()));
			}

			public void handleFailure(HttpInvokeItem i, boolean isCache) {
				calls.add("failure");
			}
		};
		// Started from a plain thread, as some screens do.
		Thread starter = new Thread(() -> _engine.invokeAsync(item, HttpInvokeType.CACHE_AND_SERVER, true, callback));
		starter.start();
		starter.join();
		long end = System.currentTimeMillis() + 10000;
		// Idles the main looper each round so callbacks posted to it run.
		while (calls.size() < 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The cached reply comes first and the server's second, both on the main thread.
		assertEquals("[true:7:true, false:0:true]", calls.toString());
	}

	@Test
	public void sameResultTypeCallsBackOnceWhenTheServerAnswersAsCached() throws Exception {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		HttpEngineCallback callback = new HttpEngineCallback() {
			public void handleSuccess(HttpInvokeItem i, boolean isCache) {
				calls.add(isCache + ":" + ((TestItem) i).code());
			}

			public void handleFailure(HttpInvokeItem i, boolean isCache) {
				calls.add(isCache + ":failure");
			}
		};
		// Nothing cached: a silent cache miss, then the server's answer, which is cached.
		TestItem item = new TestItem("GET", "Friends", "");
		_engine.invokeAsync(item, HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL, true, callback);
		// The counts passed to waitForIdle are totals across the test: 1, then 2, then 3 requests.
		waitForIdle(1);
		// With nothing cached, the cache step reports a failure and the server's answer is then
		// delivered.
		assertEquals("[true:failure, false:0]", calls.toString());
		// The cache now holds what the server answers again: only the cached call comes.
		calls.clear();
		_engine.invokeAsync(new TestItem("GET", "Friends", ""), HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL, true, callback);
		waitForIdle(2);
		// The server's reply equals the cached one, so it gives no second call.
		assertEquals("[true:0]", calls.toString());
		// A changed answer gives the second call and replaces the cached one.
		HttpCacheDb.insertOrUpdate(item.getCacheKey(_root), "{\"Code\":7}");
		calls.clear();
		_engine.invokeAsync(new TestItem("GET", "Friends", ""), HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL, true, callback);
		waitForIdle(3);
		assertEquals("[true:7, false:0]", calls.toString());
		// The cached text was replaced by the server's body.
		assertEquals(item.getResponseBody(), HttpCacheDb.query(item.getCacheKey(_root)));
	}

	/** Runs the main looper until the server has had the requests and the engine's workers are done. */
	private void waitForIdle(int requests) throws Exception {
		// Cast to read how many pool workers are still active.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) BOAsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		// Requires both that the requests arrived and that no worker is running, capped at 10
		// seconds.
		while ((_requests.size() < requests || pool.getActiveCount() > 0) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs callbacks posted after the last check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unauthorizedAndFailedRequestsLeaveNoResult() {
		TestItem secret = new TestItem("GET", "Users/secret", "");
		_engine.invoke(secret, HttpInvokeType.SERVER_ONLY);
		assertEquals(401, secret.getStatusCode());
		// The listener was called once, with a context carrying the failing item.
		assertEquals(1, _authorizationFailures.size());
		assertSame(secret, _authorizationFailures.get(0).item);

		TestItem broken = new TestItem("POST", "Users/broken", "{}");
		_engine.invoke(broken, HttpInvokeType.SERVER_ONLY);
		// The server's 500 shows up on the item as status 501.
		assertEquals(501, broken.getStatusCode());
		assertNull(broken.getResultObject());
		// Nothing is cached for the failed POST.
		assertNull(HttpCacheDb.query(broken.getCacheKey(_root)));
	}
}

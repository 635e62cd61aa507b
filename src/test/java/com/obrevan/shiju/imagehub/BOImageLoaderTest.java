/*
 * Checks that BOImageLoader downloads an image into an ImageView, and that a view reused for a new
 * URL keeps the newer image when an older request comes back late. Each test runs a local
 * HttpServer that makes PNGs of the width named in the path, so the width of the bitmap a view
 * ends up with shows which URL it came from. waitForWidth polls the view while running the main
 * looper, because the loader posts its results to the UI thread.
 */
package com.obrevan.shiju.imagehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.common.Storage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BOImageLoaderTest {
	/**
	 * Started before and stopped after each test; port 0 lets the system pick a free port.
	 */
	private HttpServer _server;
	private String _root;
	private BOImageLoader _loader;

	@Before
	public void start() throws Exception {
		// "/w<width>.png" answers a PNG of that width, 10 pixels high.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The path "/w30.png" loses its first two characters to "30.png", and the digits before
		// the dot give width 30.
		_server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(2);
			int width = Integer.parseInt(name.substring(0, name.indexOf('.')));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", png);
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		_server.start();
		// The root ends in "/w", so a test only appends "<width>.png".
		_root = "http://127.0.0.1:" + _server.getAddress().getPort() + "/w";
		Storage.initialize(RuntimeEnvironment.getApplication(), "shiju");
		// Storage is set up first because the loader is initialised against it.
		BOImageLoader.init(RuntimeEnvironment.getApplication());
		_loader = BOImageLoader.getInstance();
	}

	@After
	public void stop() {
		_server.stop(0);
	}

	@Test
	public void showsTheDownloadedImage() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		_loader.DisplayImage(_root + "30.png", view);
		waitForWidth(view, 30);
	}

	@Test
	public void leavesARecycledRowToItsNewUrl() throws Exception {
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		// Loading w40 into another view first puts it in memory, so the row's later w40 request
		// can be served at once.
		_loader.DisplayImage(_root + "40.png", other);
		waitForWidth(other, 40);

		// The row first asks for w20, then (recycled) for w40, which is in memory.
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		_loader.DisplayImage(_root + "20.png", row);
		_loader.DisplayImage(_root + "40.png", row);
		// Waiting for the probe to show w20 gives the row's earlier w20 request time to come back
		// before the row is checked.
		ImageView probe = new ImageView(RuntimeEnvironment.getApplication());
		_loader.DisplayImage(_root + "20.png", probe);
		waitForWidth(probe, 20);
		// The row must still show the 40-wide image, so the late w20 result has not overwritten
		// it.
		assertEquals(40, ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth());
	}

	private static void waitForWidth(ImageView view, int width) throws InterruptedException {
		// Polls for up to five seconds, running posted main-thread work each round and sleeping 10
		// ms so background downloads can go on.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Drawable drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable
					&& ((BitmapDrawable) drawable).getBitmap().getWidth() == width) {
				return;
			}
			Thread.sleep(10);
		}
		// Reached only when the deadline passes without the view holding a bitmap of that width.
		fail("no image of width " + width);
	}
}

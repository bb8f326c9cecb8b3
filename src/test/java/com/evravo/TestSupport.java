package com.evravo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evravo.net.ServiceManager;
import com.evravo.stub.BackendServer;
import com.evravo.util.Constants;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Shared test steps: the backend stand-in, logging in as the app does, and running the main looper. */
public final class TestSupport {
	public static final String MOBILE = "13800000001";
	public static final String PASSWORD = "123456";

	private static HttpServer garbled;

	private TestSupport() {
	}

	/** A server on this machine that answers every call with 200 and a page that is not JSON; its base URL. */
	public static synchronized String garbledHost() throws Exception {
		// The method is synchronized, so concurrent first callers cannot create two servers.
		if (garbled == null) {
			garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			garbled.createContext("/", ex -> {
				byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
				ex.getRequestBody().readAllBytes();
				ex.sendResponseHeaders(200, page.length);
				ex.getResponseBody().write(page);
				ex.close();
			});
			garbled.start();
		}
		return "http://127.0.0.1:" + garbled.getAddress().getPort() + "/";
	}

	/** Starts the backend stand-in (once) and reseeds its store. */
	public static void startServer() {
		BackendServer.start();
		// Reloading the seed on every call gives each test the same store, even though start binds
		// the server only once per JVM.
		BackendServer.reset();
	}

	/** Logs in through user/login and stores the user as LoginActivity does. */
	public static void login(String mobile, String password) throws Exception {
		String reply = ServiceManager.getNetworkService().getSync(Constants.HOST_USER + "login?name=" + mobile
				+ "&password=" + com.evravo.util.Utils.Md5(password), null);
		Constants.setUserInfo(MyApplication.singleton, new JSONObject(reply).getJSONObject("user"));
		MyApplication.setLoginStatus(true);
	}

	public static void login() throws Exception {
		login(MOBILE, PASSWORD);
	}

	/** Runs the main looper until the condition holds, failing after the timeout. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The 10 s limit is wall-clock time. idle() runs only the tasks that are already due, and
		// the 20 ms sleeps give other threads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, so returning normally always means the condition held.
		fail("timed out waiting for " + what);
	}

	/** The next activity the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		// Robolectric removes the intent from its queue, so a second call for the same start
		// returns null.
		return shadowOf(activity).getNextStartedActivity();
	}
}

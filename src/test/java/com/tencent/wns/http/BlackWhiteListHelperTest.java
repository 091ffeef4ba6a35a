package com.tencent.wns.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The black/white list from a config push decides which URLs WnsHttpClient sends around the
 * channel.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackWhiteListHelperTest {

	private static void push(String white, String black) {
		Map<String, Object> section = new HashMap<String, Object>();
		section.put(BlackWhiteListHelper.KEY_WHITE_LIST, white);
		section.put(BlackWhiteListHelper.KEY_BLACK_LIST, black);
		Map<String, Map<String, Object>> configs = new HashMap<String, Map<String, Object>>();
		configs.put(BlackWhiteListHelper.CONFIG_SECTION, section);
		BlackWhiteListHelper.getInstance().initConfig(configs);
	}

	@Test
	public void listsPickTheRoute() {
		BlackWhiteListHelper helper = BlackWhiteListHelper.getInstance();
		push("", "");
		assertTrue(helper.isThroughWnsConnect("http://any.example/x"));

		// black wins over white; a white list keeps every other host off the channel
		push("app.example;cdn.example/img", "app.example/direct");
		assertTrue(helper.isThroughWnsConnect("https://m.app.example/api?q=1"));
		assertTrue(helper.isThroughWnsConnect("http://cdn.example/img/a.png"));
		assertFalse(helper.isThroughWnsConnect("http://cdn.example/js/a.js"));
		assertFalse(helper.isThroughWnsConnect("http://app.example/direct/x"));
		assertFalse(helper.isThroughWnsConnect("http://other.example/"));
		assertFalse(helper.isThroughWnsConnect("not a url"));
		push("", "");
	}

	@Test
	public void blackListedUrlGoesAroundTheChannel() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("direct " + exchange.getRequestURI()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			push("", "127.0.0.1");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page?a=1";
			HttpResponse response = new WnsHttpClient().execute(new HttpGet(url));
			assertEquals(200, response.getStatusLine().getStatusCode());
			assertEquals("direct /page?a=1", EntityUtils.toString(response.getEntity()));
		} finally {
			push("", "");
			server.stop(0);
		}
	}
}

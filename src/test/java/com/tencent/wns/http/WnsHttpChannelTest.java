package com.tencent.wns.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.base.Global;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.stub.AccessServerStub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HTTP through the channel, end to end: the request goes out as a business request to the stand-in
 * access server, whose raw HTTP response (200, the request as sent for body) comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsHttpChannelTest {

	private AccessServerStub server;
	private WnsService wns;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app);
		ComponentName wnsMain = new ComponentName(app, "com.tencent.wns.service.WnsMain");
		Intent intent = new Intent().setComponent(wnsMain);
		WnsMain service = Robolectric.buildService(WnsMain.class, intent).create().startCommand(0, 1).get();
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(wnsMain, binder);

		server = new AccessServerStub(0).start();
		int port = server.getPort();
		Map<String, String> wnsSettings = new HashMap<String, String>();
		wnsSettings.put("ReportLogServer", "127.0.0.1:" + port);
		Map<String, Map<String, String>> config = new HashMap<String, Map<String, String>>();
		config.put("WNSSettting", wnsSettings);
		ConfigManager.getInstance().onConfigUpdate(new mobile_get_config_rsp("", 0, config));

		WnsAppInfo appInfo = new WnsAppInfo();
		appInfo.setAppId(1000001);
		appInfo.setAppVersion("1.0.0");
		appInfo.setChannelId("test");
		appInfo.setDebugIp("127.0.0.1");
		appInfo.setPort(port);
		wns = WnsClientFactory.getThirdPartyWnsService();
		wns.initAndStartWns(app, appInfo);
		wns.setDebugIp("127.0.0.1", port);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toString("ISO-8859-1");
	}

	@Test
	public void urlConnectionGetAndPost() throws Exception {
		HttpURLConnection get = (HttpURLConnection) wns.getWnsHttpUrl("http://127.0.0.1/http/echo?a=1").openConnection();
		get.addRequestProperty("X-Test", "get");
		String body = read(get.getInputStream());
		assertEquals(200, get.getResponseCode());
		assertTrue(body, body.startsWith("GET /http/echo?a=1 HTTP/1.1\r\n"));
		assertTrue(body, body.contains("X-Test: get\r\n"));
		assertEquals(String.valueOf(body.length()), get.getHeaderField("Content-Length"));
		assertEquals(body.length(), get.getContentLength());

		HttpURLConnection post = (HttpURLConnection) wns.getWnsHttpUrl("http://127.0.0.1/http/post").openConnection();
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		out.write("name=wns".getBytes("UTF-8"));
		body = read(post.getInputStream());
		assertEquals(200, post.getResponseCode());
		assertTrue(body, body.startsWith("POST /http/post HTTP/1.1\r\n"));
		assertTrue(body, body.contains("Content-Length: 8\r\n"));
		assertTrue(body, body.endsWith("\r\n\r\nname=wns"));
	}

	@Test
	public void httpClientGetAndPost() throws Exception {
		HttpGet get = new HttpGet("http://127.0.0.1/http/echo?b=2");
		get.addHeader("X-Test", "client");
		HttpResponse response = wns.getWnsHttpClient().execute(get);
		String body = EntityUtils.toString(response.getEntity(), "ISO-8859-1");
		assertEquals("HTTP/1.1 200 OK", response.getStatusLine().toString());
		assertEquals(String.valueOf(body.length()), response.getFirstHeader("Content-Length").getValue());
		assertTrue(body, body.startsWith("GET /http/echo?b=2 HTTP/1.1\r\n"));
		assertTrue(body, body.contains("X-Test: client\r\n"));

		HttpPost post = new HttpPost("http://127.0.0.1/http/post");
		post.setEntity(new StringEntity("name=client", "UTF-8"));
		response = wns.getWnsHttpClient().execute(post);
		body = EntityUtils.toString(response.getEntity(), "ISO-8859-1");
		assertEquals(200, response.getStatusLine().getStatusCode());
		assertTrue(body, body.startsWith("POST /http/post HTTP/1.1\r\n"));
		assertTrue(body, body.endsWith("\r\n\r\nname=client"));
	}
}

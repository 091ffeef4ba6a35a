package com.tencent.wns.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.InternalWnsService;
import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.inte.WnsAsyncHttpResponse;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.login.LoginClient;
import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsResult;
import com.tencent.wns.client.login.inte.WnsLoginService;
import com.tencent.wns.client.login.inte.WnsLoginService.OauthType;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.LocalReports;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HTTP through the channel, end to end: the request goes out as a business request to the stand-in
 * access server, whose raw HTTP response (200, the request as sent for body) comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsHttpChannelTest {

	/** One stand-in for the class: the client, a singleton, keeps the B2 ticket it issued. */
	private static AccessServerStub server;
	private WnsService wns;
	private InternalWnsService internal;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HostedService.host(app);

		if (server == null) {
			server = new AccessServerStub(0).start();
		}
		int port = server.getPort();
		LocalReports.pointAt(port);

		WnsAppInfo appInfo = HostedService.appInfo(port);
		wns = WnsClientFactory.getThirdPartyWnsService();
		wns.initAndStartWns(app, appInfo);
		wns.setDebugIp("127.0.0.1", port);
		internal = WnsClientFactory.getInternalWnsService();
		internal.initAndStartWns(app, appInfo);
		internal.setDebugIp("127.0.0.1", port);
	}

	/**
	 * Runs call on a worker thread, as an app must (the HTTP classes block until the reply), while the
	 * main looper runs as on a phone.
	 */
	private static <T> T off(Callable<T> call) throws Exception {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		try {
			Future<T> f = worker.submit(call);
			long end = System.currentTimeMillis() + 30000;
			while (!f.isDone() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return f.get(1, TimeUnit.MILLISECONDS);
		} finally {
			worker.shutdownNow();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toString("ISO-8859-1");
	}

	@Test
	public void getAndPostThroughUrlConnectionAndHttpClient() throws Exception {
		HttpURLConnection urlGet = (HttpURLConnection) wns.getWnsHttpUrl("http://127.0.0.1/http/echo?a=1").openConnection();
		urlGet.addRequestProperty("X-Test", "get");
		urlGet.setReadTimeout(10000);
		String body = off(() -> read(urlGet.getInputStream()));
		assertEquals(200, urlGet.getResponseCode());
		assertTrue(body, body.startsWith("GET /http/echo?a=1 HTTP/1.1\r\n"));
		assertTrue(body, body.contains("X-Test: get\r\n"));
		assertEquals(String.valueOf(body.length()), urlGet.getHeaderField("Content-Length"));
		assertEquals(body.length(), urlGet.getContentLength());

		HttpURLConnection urlPost = (HttpURLConnection) wns.getWnsHttpUrl("http://127.0.0.1/http/post").openConnection();
		urlPost.setDoOutput(true);
		OutputStream out = urlPost.getOutputStream();
		out.write("name=wns".getBytes("UTF-8"));
		urlPost.setReadTimeout(10000);
		body = off(() -> read(urlPost.getInputStream()));
		assertEquals(200, urlPost.getResponseCode());
		assertTrue(body, body.startsWith("POST /http/post HTTP/1.1\r\n"));
		assertTrue(body, body.contains("Content-Length: 8\r\n"));
		assertTrue(body, body.endsWith("\r\n\r\nname=wns"));

		HttpGet httpGet = new HttpGet("http://127.0.0.1/http/echo?b=2");
		httpGet.addHeader("X-Test", "client");
		HttpResponse response = off(() -> wns.getWnsHttpClient().execute(httpGet));
		body = EntityUtils.toString(response.getEntity(), "ISO-8859-1");
		assertEquals("HTTP/1.1 200 OK", response.getStatusLine().toString());
		assertEquals(String.valueOf(body.length()), response.getFirstHeader("Content-Length").getValue());
		assertTrue(body, body.startsWith("GET /http/echo?b=2 HTTP/1.1\r\n"));
		assertTrue(body, body.contains("X-Test: client\r\n"));

		HttpPost httpPost = new HttpPost("http://127.0.0.1/http/post");
		httpPost.setEntity(new StringEntity("name=client", "UTF-8"));
		response = off(() -> wns.getWnsHttpClient().execute(httpPost));
		body = EntityUtils.toString(response.getEntity(), "ISO-8859-1");
		assertEquals(200, response.getStatusLine().getStatusCode());
		assertTrue(body, body.startsWith("POST /http/post HTTP/1.1\r\n"));
		assertTrue(body, body.endsWith("\r\n\r\nname=client"));
	}

	@Test
	public void urlConnectionSendsSetPropertyAndReadsHeadersInAnyCase() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) wns.getWnsHttpUrl("http://127.0.0.1/http/echo").openConnection();
		conn.setRequestProperty("X-Test", "set");
		conn.setReadTimeout(10000);
		String body = off(() -> read(conn.getInputStream()));
		assertTrue(body, body.contains("X-Test: set\r\n"));
		assertEquals(String.valueOf(body.length()), conn.getHeaderField("content-length"));
	}

	/** The app plays WeChat and its own backend: the code becomes the uid "wx-uid". */
	@Test
	public void weChatLoginThenRequestAsThatUid() throws Exception {
		WnsLoginService.IBizFunction app = new WnsLoginService.IBizFunction() {
			public void getWechatOauthInfo(InternalWnsCallback.WnsWechatOauthCallback callback) {
				callback.onGetInfoFinished("wx-code");
			}

			public void getQQOauthInfo(InternalWnsCallback.WnsQQOauthCallback callback) {
				callback.onError(1, "not used");
			}

			public void getUid(OauthType type, String code, InternalWnsCallback.WnsGetUidCallback callback) {
				callback.onGetUidFinished(new InternalWnsResult.OauthUser("wx-uid", "wx-openid", type, "wx-token",
						3600 * 1000L));
			}

			public void getUid(OauthType type, String openId, String token, long expireTime,
					InternalWnsCallback.WnsGetUidCallback callback) {
				callback.onError(1, "not used");
			}
		};
		List<IWnsResult.IWnsLoginResult> logins = new ArrayList<IWnsResult.IWnsLoginResult>();
		new LoginClient(internal, app).login(OauthType.WECHAT_OAUTH, logins::add);
		String uid = logins.get(0).getUid();
		assertEquals("wx-uid", uid);

		IWnsResult.IWnsTransferResult reply = off(() -> {
			LinkedBlockingQueue<IWnsResult.IWnsTransferResult> q = new LinkedBlockingQueue<IWnsResult.IWnsTransferResult>();
			internal.sendRequest(uid, "demo.echo", 10000, "as wx-uid".getBytes("UTF-8"), null, q::add);
			return q.take();
		});
		assertEquals(0, reply.getWnsCode());
		assertEquals("as wx-uid", new String(reply.getBusiBuffer(), "UTF-8"));
	}

	@Test
	public void asyncHttpPostGetsTheAnswer() throws Exception {
		WnsAsyncHttpRequest request = HttpUtil.createWnsAsyncHttpRequest(0, "http://127.0.0.1/http/async");
		request.setParams("q", "a b");
		request.addRequestProperty("X-Test", "async");
		request.getOutputStream().write("name=async".getBytes("UTF-8"));
		WnsAsyncHttpResponse response = off(() -> {
			LinkedBlockingQueue<WnsAsyncHttpResponse> q = new LinkedBlockingQueue<WnsAsyncHttpResponse>();
			request.execute(q::add);
			return q.take();
		});
		String body = new String(response.getContent(), "ISO-8859-1");
		assertEquals(0, response.getWnsCode());
		assertEquals(200, response.getHttpResponseCode());
		assertEquals(String.valueOf(body.length()), response.getHeaderField("content-length"));
		assertTrue(body, body.startsWith("POST /http/async?q=a+b HTTP/1.1\r\n"));
		assertTrue(body, body.contains("X-Test: async\r\n"));
		assertTrue(body, body.endsWith("\r\n\r\nname=async"));
	}

	@Test
	public void asyncHttpSendsALowerCaseHostOnce() throws Exception {
		WnsAsyncHttpRequest request = HttpUtil.createWnsAsyncHttpRequest(0, "http://127.0.0.1/http/async");
		request.addRequestProperty("host", "example.test");
		WnsAsyncHttpResponse response = off(() -> {
			LinkedBlockingQueue<WnsAsyncHttpResponse> q = new LinkedBlockingQueue<WnsAsyncHttpResponse>();
			request.execute(q::add);
			return q.take();
		});
		String body = new String(response.getContent(), "ISO-8859-1");
		assertTrue(body, body.contains("\r\nhost: example.test\r\n"));
		assertEquals(body, -1, body.indexOf("\r\nHost: "));
	}

	/** The app plays QQ (openid, token, ttl) and its own backend (the uid "qq-uid"). */
	@Test
	public void qqLoginThenAccountInfoThenLogoff() throws Exception {
		WnsLoginService.IBizFunction app = new WnsLoginService.IBizFunction() {
			public void getWechatOauthInfo(InternalWnsCallback.WnsWechatOauthCallback callback) {
				callback.onError(1, "not used");
			}

			public void getQQOauthInfo(InternalWnsCallback.WnsQQOauthCallback callback) {
				callback.onGetInfoFinished("qq-openid", "qq-token", 3600 * 1000L);
			}

			public void getUid(OauthType type, String code, InternalWnsCallback.WnsGetUidCallback callback) {
				callback.onError(1, "not used");
			}

			public void getUid(OauthType type, String openId, String token, long expireTime,
					InternalWnsCallback.WnsGetUidCallback callback) {
				callback.onGetUidFinished(new InternalWnsResult.OauthUser("qq-uid", openId, type, token, expireTime));
			}
		};
		LoginClient client = new LoginClient(internal, app);
		List<IWnsResult.IWnsLoginResult> logins = new ArrayList<IWnsResult.IWnsLoginResult>();
		client.login(OauthType.QQ_OAUTH, logins::add);
		assertEquals(0, logins.get(0).getWnsCode());
		assertEquals("qq-uid", logins.get(0).getUid());
		assertEquals("qq-openid", client.getOpenId("qq-uid"));
		assertEquals("qq-token", client.getToken("qq-uid"));
		assertEquals(OauthType.QQ_OAUTH, client.getLoginType("qq-uid"));
		assertNull(client.getOpenId("nobody"));

		// logoff logs the session out; the channel then answers again (the next tests use it)
		client.logoff("qq-uid", null);
		IWnsResult.IWnsTransferResult reply = off(() -> {
			LinkedBlockingQueue<IWnsResult.IWnsTransferResult> q = new LinkedBlockingQueue<IWnsResult.IWnsTransferResult>();
			internal.sendRequest("qq-uid", "demo.echo", 3000, "after".getBytes("UTF-8"), null, q::add);
			return q.take();
		});
		assertEquals(0, reply.getWnsCode());
		assertEquals("after", new String(reply.getBusiBuffer(), "UTF-8"));
	}
}

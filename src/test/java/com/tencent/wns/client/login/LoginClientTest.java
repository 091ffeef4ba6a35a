package com.tencent.wns.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.base.Global;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsResult;
import com.tencent.wns.client.login.inte.WnsLoginService;
import com.tencent.wns.client.login.inte.WnsLoginService.OauthType;
import com.tencent.wns.stub.HostedService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LoginClient as an app uses it: the app's IBizFunction plays QQ/WeChat and its own backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginClientTest {

	/** The app: QQ gives openid/token/ttl, WeChat a code; the backend turns them into a uid. */
	static class App implements WnsLoginService.IBizFunction {
		String wechatCode = "wx-code";
		long ttl = 3600 * 1000L;
		int uidError = 0;

		public void getWechatOauthInfo(InternalWnsCallback.WnsWechatOauthCallback callback) {
			callback.onGetInfoFinished(wechatCode);
		}

		public void getQQOauthInfo(InternalWnsCallback.WnsQQOauthCallback callback) {
			callback.onGetInfoFinished("qq-openid", "qq-token", ttl);
		}

		public void getUid(OauthType type, String code, InternalWnsCallback.WnsGetUidCallback callback) {
			if (uidError != 0) {
				callback.onError(uidError, "backend refused");
			} else {
				callback.onGetUidFinished(new InternalWnsResult.OauthUser("wx-uid", "wx-openid", type, "wx-refresh", ttl));
			}
		}

		public void getUid(OauthType type, String openId, String token, long expireTime,
				InternalWnsCallback.WnsGetUidCallback callback) {
			callback.onGetUidFinished(new InternalWnsResult.OauthUser("qq-uid", openId, type, token, expireTime));
		}
	}

	private final List<IWnsResult.IWnsLoginResult> results = new ArrayList<IWnsResult.IWnsLoginResult>();
	private App app;
	private LoginClient client;

	@Before
	public void setUp() {
		Global.init(RuntimeEnvironment.getApplication());
		AuthManager.getInstance().clear();
		app = new App();
		client = new LoginClient(WnsClientFactory.getInternalWnsService(), app);
	}

	private IWnsResult.IWnsLoginResult last() {
		return results.get(results.size() - 1);
	}

	@Test
	public void storedTokenIsCheckedAndExpiredGives584() {
		client.login(OauthType.QQ_OAUTH, results::add);
		assertEquals("qq-uid", last().getUid());
		client.login("qq-openid", OauthType.QQ_OAUTH, results::add);
		assertEquals(0, last().getWnsCode());

		app.ttl = 0; // QQ hands out a token that has already run out
		client.login(OauthType.QQ_OAUTH, results::add);
		client.login("qq-openid", OauthType.QQ_OAUTH, results::add);
		assertEquals(584, last().getWnsCode());
		client.login("never-logged-in", OauthType.QQ_OAUTH, results::add);
		assertEquals(584, last().getWnsCode());
	}

	@Test
	public void logoffForgetsTheUserAndCallsBack() {
		// as an app does before it logs anyone off
		WnsClientFactory.getInternalWnsService().initAndStartWns(RuntimeEnvironment.getApplication(), HostedService.appInfo(0));
		client.login(OauthType.QQ_OAUTH, results::add);
		List<IWnsResult.IWnsBaseResult> logoffs = new ArrayList<IWnsResult.IWnsBaseResult>();
		client.logoff("qq-uid", logoffs::add);
		assertEquals(0, logoffs.get(0).getWnsCode());
		assertNull(client.getOpenId("qq-uid"));
		client.login("qq-openid", OauthType.QQ_OAUTH, results::add);
		assertEquals(584, last().getWnsCode());
	}

	@Test
	public void failedAuthAnswersWithTheCodeAndStoresNothing() {
		app.wechatCode = "";
		client.login(OauthType.WECHAT_OAUTH, results::add);
		assertEquals(604, last().getWnsCode());

		app.wechatCode = "wx-code";
		app.uidError = 1002;
		client.login(OauthType.WECHAT_OAUTH, results::add);
		assertEquals(1002, last().getWnsCode());
		assertEquals("backend refused", last().getErrMsg());
		assertNull(last().getUid());
		assertNull(client.getOpenId("wx-uid"));
	}
}

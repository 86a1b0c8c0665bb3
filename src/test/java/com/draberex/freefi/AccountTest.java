/*
 * Runs the account screens end to end: phone login, register and password reset with SMS codes,
 * password change and logout from the settings list, and QQ and WeChat login. Each test starts
 * activities, types into fields and clicks. It then waits for a toast or for an activity to
 * finish, and checks the preferences from sp() and the users in store. For QQ and WeChat the tests
 * call the SDK listeners themselves to play the answer. The WeChat test also runs a local HTTP
 * server and routes the app's https URLs to it.
 */
package com.draberex.freefi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.draberex.freefi.activity.FindPwdActivity;
import com.draberex.freefi.activity.LoginActivity;
import com.draberex.freefi.activity.RegisterActivity;
import com.draberex.freefi.activity.SettingActivity;
import com.draberex.freefi.activity.UpdatePasswordActivity;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Login, register, find and change password, logout; QQ and WeChat login. */
public class AccountTest extends AppTest {

	/**
	 * getDeclaredField looks only at the object's own class, so a field inherited from a
	 * superclass throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Returns at once without waiting, so callers wait for a toast or for isFinishing themselves.
	 */
	static LoginActivity loginWith(String phone, String pwd) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.tel_login, phone);
		type(a, R.id.pwd_login, pwd);
		click(root(a), R.id.login);
		return a;
	}

	/** Taps row pos of a SettingActivity's list. */
	static void item(Activity a, int pos) {
		tap((ListView) a.findViewById(R.id.list), pos);
	}

	@Test
	public void loginStoresUid() {
		LoginActivity a = loginWith(PHONE, PWD);
		// The uid and nickname are stored only after the server answers, hence the wait for the
		// activity to finish.
		waitFor("login", a::isFinishing);
		assertEquals(UID, sp().get("uid"));
		assertEquals("演示用户", sp().get("nickname"));
	}

	@Test
	public void loginRefusesBadPhoneEmptyAndWrongPassword() {
		// Ten digits starting with 2, refused before any request is made.
		loginWith("2380013800", PWD);
		assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
		// A lone space counts as no password.
		loginWith(PHONE, " ");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No progress dialog at all means neither bad input sent a request.
		assertNull("no request before the checks pass", ShadowDialog.getLatestDialog());
		LoginActivity a = loginWith(PHONE, "654321");
		waitForToast("用户名或密码错误");
		assertFalse(a.isFinishing());
		// A wrong password keeps the screen open and leaves uid empty.
		assertEquals("", sp().get("uid"));
	}

	/** Register with the SMS code: a wrong code is refused; a password with & and + is kept as typed. */
	@Test
	public void registerWithSmsCodeThenLogin() {
		LoginActivity login = start(LoginActivity.class);
		click(root(login), R.id.register);
		RegisterActivity r = start(RegisterActivity.class, next(login));
		String phone = "13900000001", pwd = "ab&c+12";
		type(r, R.id.tel_login, phone);
		click(root(r), R.id.yanzhengma_btn);
		waitForToast("验证码已经发送至您的手机,请注意查收");
		String code = store.smsCode(phone, "regist");
		type(r, R.id.pwd_login, pwd);
		type(r, R.id.tpwd_login, pwd);
		// Picks a code sure to differ from the real one: 000000, or 111111 when the real code is
		// 000000.
		type(r, R.id.validate_code, code.equals("000000") ? "111111" : "000000");
		click(root(r), R.id.register);
		waitForToast("验证码错误");
		// Still only the one user the store started with, so the wrong code created no account.
		assertEquals(1, store.users.size());
		type(r, R.id.validate_code, code);
		click(root(r), R.id.register);
		waitForToast("注册成功");
		assertTrue(r.isFinishing());
		Store.User u = store.users.get(sp().get("uid"));
		assertEquals(phone, u.phone);
		// The & and + arrive unchanged, so neither was lost in the request.
		assertEquals(pwd, u.pwd);
		LoginActivity again = loginWith(phone, pwd);
		waitFor("login with the new account", again::isFinishing);
	}

	@Test
	public void findPasswordBySmsThenLogin() {
		LoginActivity login = start(LoginActivity.class);
		click(root(login), R.id.froget_pwd);
		FindPwdActivity f = start(FindPwdActivity.class, next(login));
		String pwd = "n+w&pw1";
		type(f, R.id.tel_login, PHONE);
		click(root(f), R.id.yanzhengma_btn);
		// The code request is answered asynchronously, so poll the store until a reset code
		// exists.
		waitFor("reset code", () -> store.smsCode(PHONE, "reset") != null);
		type(f, R.id.pwd_login, pwd);
		type(f, R.id.tpwd_login, pwd);
		type(f, R.id.validate_code, store.smsCode(PHONE, "reset"));
		click(root(f), R.id.register);
		waitForToast("密码已重置");
		// A reset finishes both the find-password screen and the login screen that opened it.
		assertTrue(f.isFinishing() && login.isFinishing());
		assertEquals(pwd, store.users.get(UID).pwd);
		// Clears the stored login, so the uid checked at the end can only come from the
		// new-password login.
		new SP(f).clearData();
		loginWith(PHONE, PWD);
		waitForToast("用户名或密码错误");
		LoginActivity a = loginWith(PHONE, pwd);
		waitFor("login with the new password", a::isFinishing);
		assertEquals(UID, sp().get("uid"));
	}

	/** A code and a password typed with a space before or after are sent as register, find password and login check them, trimmed. */
	@Test
	public void registerAndFindPasswordSendTrimmedValues() {
		// Collects the URLs requested from here on, for the check at the end.
		List<String> urls = urlsSent();
		RegisterActivity r = start(RegisterActivity.class);
		String phone = "13900000002";
		type(r, R.id.tel_login, phone);
		click(root(r), R.id.yanzhengma_btn);
		waitFor("register code", () -> store.smsCode(phone, "regist") != null);
		// A trailing space on the password and a leading one on the code must still register.
		type(r, R.id.pwd_login, "abc123 ");
		type(r, R.id.tpwd_login, "abc123 ");
		type(r, R.id.validate_code, " " + store.smsCode(phone, "regist"));
		click(root(r), R.id.register);
		waitForToast("注册成功");
		assertEquals(phone, store.users.get(sp().get("uid")).phone);

		LoginActivity login = start(LoginActivity.class);
		click(root(login), R.id.froget_pwd);
		FindPwdActivity f = start(FindPwdActivity.class, next(login));
		type(f, R.id.tel_login, phone);
		click(root(f), R.id.yanzhengma_btn);
		waitFor("reset code", () -> store.smsCode(phone, "reset") != null);
		type(f, R.id.pwd_login, "n+w&pw1 ");
		type(f, R.id.tpwd_login, "n+w&pw1 ");
		type(f, R.id.validate_code, store.smsCode(phone, "reset") + " ");
		click(root(f), R.id.register);
		waitForToast("密码已重置");
		// Both the store and the preferences hold the password trimmed.
		assertEquals("n+w&pw1", store.users.get(sp().get("uid")).pwd);
		assertEquals("n+w&pw1", sp().get("pwd"));
		// Login trims too, so typing the space again still logs in.
		LoginActivity again = loginWith(phone, "n+w&pw1 ");
		waitFor("login with the space typed again", again::isFinishing);
		assertNoPasswordIn(urls);
	}

	/** A code request that the server fails says so and closes its progress dialog. */
	@Test
	public void failedCodeRequestClosesProgress() {
		serverFails();
		// Both screens use the same field and button ids and the same failure toast.
		for (Class<? extends Activity> c : List.of(RegisterActivity.class, FindPwdActivity.class)) {
			Activity a = start(c);
			type(a, R.id.tel_login, PHONE);
			click(root(a), R.id.yanzhengma_btn);
			// The latest dialog is the progress dialog the code request opened.
			waitFor("progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器响应超时,获取验证码失败", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void changePasswordFromSettings() {
		login();
		List<String> urls = urlsSent();
		SettingActivity s = start(SettingActivity.class);
		// Row 0 of the settings list opens password change.
		item(s, 0);
		UpdatePasswordActivity u = start(UpdatePasswordActivity.class, next(s));
		String pwd = "x&y+z99";
		// A wrong old password comes first and must be refused.
		type(u, R.id.yuan_pwd, "000000");
		type(u, R.id.new_pwd, pwd);
		type(u, R.id.new_pwd2, pwd);
		click(root(u), R.id.rst_sure_btn);
		waitForToast("原密码错误");
		type(u, R.id.yuan_pwd, PWD);
		click(root(u), R.id.rst_sure_btn);
		waitForToast("密码修改成功");
		assertTrue(u.isFinishing());
		assertEquals(pwd, store.users.get(UID).pwd);
		assertNoPasswordIn(urls);
	}

	/** Passwords go in a POST's form, never in a URL, which logs keep. */
	private static void assertNoPasswordIn(List<String> urls) {
		// An empty list would pass every check, so at least one request must have been recorded.
		assertFalse(urls.isEmpty());
		for (String u : urls)
			assertFalse(u, u.contains("pwd="));
	}

	@Test
	public void logoutFromSettingsClearsLogin() {
		login();
		SettingActivity s = start(SettingActivity.class);
		// Row 2 logs out: the settings screen finishes and uid is cleared to empty.
		item(s, 2);
		assertTrue(s.isFinishing());
		assertEquals("", sp().get("uid"));
	}

	/** QQ login: the app finds or creates the koukou user; a third-party login may not change its password. */
	@Test
	public void qqLoginCreatesThenFindsUser() throws Exception {
		JSONObject auth = new JSONObject().put("openid", "QQ-OPENID-7").put("access_token", "T0K").put("expires_in", "7776000");
		JSONObject info = new JSONObject().put("nickname", "企鹅").put("figureurl", "http://127.0.0.1:18086/freefi/img/none.png");
		String uid = null;
		// Two rounds with cleared preferences: the first creates the koukou user, the second must
		// find the same one.
		for (int round = 0; round < 2; round++) {
			new SP(RuntimeEnvironment.getApplication()).clearData();
			LoginActivity a = start(LoginActivity.class);
			click(root(a), R.id.qq_login);
			// Plays QQ's answers: first the login listener, then the user-info listener the
			// activity holds in mInfo.
			LoginActivity.mTencent.listener.onComplete(auth);
			((UserInfo) field(a, "mInfo")).listener.onComplete(info);
			waitFor("qq login", a::isFinishing);
			// The store's first user plus one QQ user in both rounds, so the second login added
			// none.
			assertEquals(2, store.users.size());
			Store.User u = store.users.get(sp().get("uid"));
			assertEquals("koukou", u.type);
			assertEquals("QQ-OPENID-7", u.openid);
			assertEquals("企鹅", sp().get("nickname"));
			// The first round records the userid and the second must match it.
			assertTrue(uid == null || uid.equals(u.userid));
			uid = u.userid;
		}
		// Row 0, change password, is refused for a third-party account.
		item(start(SettingActivity.class), 0);
		assertEquals("第三方登录，不能修改密码", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * WeChat login: wx_login asks WeChat for a userinfo code; a cancelled or denied answer closes
	 * WXEntryActivity without a login; an accepted one goes through WeChat's OAuth (played by the
	 * test on this machine, where the app's https requests are sent) to the server's wechatLogin.
	 */
	@Test
	public void weChatLogin() throws Exception {
		LoginActivity a = start(LoginActivity.class);
		click(root(a), R.id.wx_login);
		assertEquals("snsapi_userinfo", ((SendAuth.Req) ((IWXAPI) field(a, "api")).req).scope);
		// Each refusal closes WXEntryActivity at once and stores no uid.
		for (int err : new int[] { BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED }) {
			WXEntryActivity wx = start(WXEntryActivity.class);
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = err;
			((IWXAPI) field(wx, "api")).handler.onResp(resp);
			assertTrue(wx.isFinishing());
		}
		assertEquals("", sp().get("uid"));

		HttpServer weChat = HttpServer.create(new InetSocketAddress("127.0.0.1", 18087), 0);
		weChat.createContext("/sns/", x -> {
			String q = x.getRequestURI().getQuery();
			// code=WX-CODE gets a token and openid; that token with that openid gets the user
			// info; anything else gets an errcode body.
			String body = q.contains("code=WX-CODE") ? "{\"access_token\":\"WX-TOKEN\",\"openid\":\"WX-OPENID\"}"
					: q.contains("access_token=WX-TOKEN&openid=WX-OPENID")
							? "{\"openid\":\"WX-OPENID\",\"nickname\":\"微信用户\",\"headimgurl\":\"\",\"province\":\"北京\",\"city\":\"朝阳\"}"
							: "{\"errcode\":40029}";
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// Only WX-DOWN gets status 500.
			x.sendResponseHeaders(q.contains("code=WX-DOWN") ? 500 : 200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		weChat.start();
		try {
			try {
				// Sends every https URL to the local server, keeping path and query; other
				// protocols get null and keep the JVM's handlers. A JVM takes only one factory,
				// and a second call throws an Error, caught below.
				URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						return new URL("http://127.0.0.1:18087" + u.getFile()).openConnection();
					}
				} : null);
			} catch (Error setBefore) {
				// the JVM keeps the first factory
			}
			WXEntryActivity wx = start(WXEntryActivity.class);
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.code = "WX-CODE";
			((IWXAPI) field(wx, "api")).handler.onResp(resp);
			waitFor("wechat login", wx::isFinishing);
			// An error answer of WeChat ends the login with a message.
			WXEntryActivity down = start(WXEntryActivity.class);
			// Reuses the same answer with a code the server fails.
			resp.code = "WX-DOWN";
			((IWXAPI) field(down, "api")).handler.onResp(resp);
			waitForToast("获取微信信息失败,请稍后重试");
			assertTrue(down.isFinishing());
		} finally {
			// Stops the server even when an assertion fails.
			weChat.stop(0);
		}
		// uid is still the one from the WX-CODE login, since the failed login stored none.
		Store.User u = store.users.get(sp().get("uid"));
		assertEquals("wechat", u.type);
		assertEquals("WX-OPENID", u.openid);
		assertEquals("微信用户", sp().get("nickname"));
		// The address is the province followed by the city.
		assertEquals("北京朝阳", sp().get("address"));
		assertTrue(a.isFinishing());
	}
}

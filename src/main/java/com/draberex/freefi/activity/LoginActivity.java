/*
 * Handles sign-in by phone and password or through QQ, and the WeChat button only sends an
 * authorization request through api. Phone login checks the form, posts it to the server and, on
 * status "1", saves the returned profile and closes. QQ login runs mTencent.login with
 * loginListener, stores the token and openid, then fetches the QQ profile. The profile callback
 * posts message 0 to mHandler, which fills name and city on the handler's thread and calls
 * doQQLogin. doQQLogin sends openid and nickname to the server and falls back to the QQ values
 * when a returned field is "null". The fields name, pwd, city, mHeadurl and openid carry data
 * between these callbacks.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.Utils;
import com.draberex.freefi.view.MyEditText;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	
	private IWXAPI api;// 微信api
	private MyEditText tel_register, pwd_register;

	/**
	 * Also saved as the phone value in the password path and sent as the URL-encoded nickname in
	 * doQQLogin.
	 */
	String name = null;// 手机号码或QQ昵称
	String pwd = null;// 密码

	private SP sp;

	private UserInfo mInfo;
	/**
	 * Static, so it is created once and then reused by later instances and by the static
	 * initOpenidAndToken.
	 */
	public static Tencent mTencent;
	private String city;
	/**
	 * Written by the avatar thread in updateUserInfo and used by doQQLogin when the server returns
	 * photourl as "null".
	 */
	private String mHeadurl;

	/**
	 * Set by BaseUiListener.onComplete from the login response, and read when doQQLogin builds its
	 * request.
	 */
	private String openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
		api.registerApp("WECHAT_APP_ID"); // 注册到微信
		
		sp=new SP(this);

		if (mTencent == null) {
			mTencent = Tencent.createInstance("QQ_APP_ID", this);
		}
		
		initView();

		// Registered under this key so that doQQLogin can look up the instance and finish it.
		MyActivityManager.getInstance().addActivity("LoginActivity", this);
	}

	private void initView() {
		tel_register = (MyEditText) findViewById(R.id.tel_login);
		pwd_register = (MyEditText) findViewById(R.id.pwd_login);
		// Prefills both fields from the values sp stored at the last successful login.
		tel_register.setText(sp.getLogingMessage().get("phone"));
		pwd_register.setText(sp.getLogingMessage().get("pwd"));

		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login_close).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.wx_login).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.froget_pwd).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		case R.id.login_close:
			finish();
			break;
		case R.id.froget_pwd:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		case R.id.login:

			name = tel_register.getText().toString().trim();
			pwd = pwd_register.getText().toString().trim();

			// The phone is checked before the password, and either failure shows a toast and
			// returns before any request is made.
			if (!Utils.isMobile(name)) {
				Toast.makeText(LoginActivity.this, "请输入有效的手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			HttpManager httpManager = new HttpManager() {

				@Override
				protected void setViewData(JSONObject jsonObject) {
					// Everything starts as null, and a missing key stops parsing at that point.
					// For example, if "data" is absent, uid and the profile values stay null while
					// status may already be "1".
					String status = null, message = null, uid = null, address = null, birthday = null, email = null, nickname=null, photourl=null;

					try {
						status = jsonObject.getString("status");
						message = jsonObject.getString("message");
						JSONObject json = jsonObject.getJSONObject("data");
						uid = json.getString("userid");
						address = json.getString("address");
						birthday=json.getString("birthday");
						email=json.getString("email");
						nickname=json.getString("nickname");
						photourl=json.getString("photourl");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only status "1" counts as success: the profile is saved, the JPush alias is
					// set to uid and the screen closes.
					if ("1".equals(status)) {
						SP sp = new SP(LoginActivity.this);
						sp.saveLoginMessage(uid,name, pwd, address,birthday,email,nickname,photourl);
						JPushInterface.setAliasAndTags(LoginActivity.this, uid, null); // 调用JPush
						LoginActivity.this.finish();
					} else {
						Toast.makeText(LoginActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

				}
			};
			// 密码可能含有 & 等特殊字符，需编码后放入 POST 表单，不进URL；手机号、密码用检查过的 name、pwd
			String encodedPwd = "";
			try {
				encodedPwd = URLEncoder.encode(pwd, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The body is phone=<name>&pwd=<encodedPwd>, so the password "a b" is sent as "a+b".
			StringBuilder builder = new StringBuilder();
			builder.append("phone=").append(name)
					.append("&pwd=").append(encodedPwd);
			httpManager.commonHttpPost(getResources().getString(R.string.IP)
					+ getResources().getString(R.string.login_action), builder.toString(), this, "登录中...");

			break;
		case R.id.wx_login:
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            // Asks WeChat for user-info scope, and the state string goes out with the request.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
			break;
		case R.id.qq_login:
			onClickLogin();
			break;
		}
	}

	/**
	 * Any missing key throws and is silently caught, leaving mTencent unchanged. The token is
	 * applied only when all three values are non-empty.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			Log.i("test", "initOpenidAndToken");
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	private static boolean isServerSideLogin = false;

	/**
	 * QQ登录
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("test", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime()); // 打印授权结束的时间
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	private void onClickLogin() {
		// With a valid session it logs out first, so a new authorization runs and the result again
		// reaches loginListener.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
			isServerSideLogin = false;
		} else {
			mTencent.logout(this);
			mTencent.login(this, "all", loginListener);
		}
	}

	private void updateUserInfo() {
		// Does nothing when there is no valid QQ session.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					// Message 0 carries the raw profile to mHandler, so the fields are updated and
					// doQQLogin is called on the handler's thread.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					// The avatar download runs on its own thread, which also sets mHeadurl, and
					// its result is posted as message 1.
					new Thread() {

						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							// The presence of "figureurl" is checked but "figureurl_qq_2" is read.
							// If that key is missing, the JSONException is swallowed, bitmap stays
							// null and mHeadurl keeps its earlier value.
							if (json.has("figureurl")) {
								Bitmap bitmap = null;
								try {
									mHeadurl = json
											.getString("figureurl_qq_2");
									bitmap = Utils.getbitmap(json
											.getString("figureurl_qq_2"));
								} catch (JSONException e) {

								}
								Message msg = new Message();
								msg.obj = bitmap;
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}

					}.start();

				}

				@Override
				public void onCancel() {
				}
			};
			// The profile request uses the token currently held by mTencent.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				// Replaces whatever name held before, which may be a typed phone number, and a
				// missing key leaves the old value.
				if (response.has("nickname")) {
					try {
						name = response.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (response.has("city")) {
					try {
						city = response.getString("city");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs without waiting for the avatar thread, so mHeadurl is only read once the
				// server answers.
				doQQLogin();
			} else if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("test", "-->onActivityResult " + requestCode + " resultCode="
				+ resultCode);
		// Only these two request codes are forwarded to the Tencent SDK with loginListener, and
		// every result still reaches the superclass.
		if (requestCode == 11101
				|| requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onComplete validates the response, calls the doComplete hook that subclasses override, and
	 * then stores openid.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null or empty JSON response shows a failure dialog and skips both doComplete and
			// the openid update.
			if (null == response) {
				Utils.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Utils.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
			doComplete(jsonResponse);
			// openid is assigned after doComplete returns, so the profile request in doComplete
			// starts before openid is set.
			try {
				openid = jsonResponse.getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Log.i("test", "onError");
			Utils.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
			// Errors and cancels both dismiss the progress dialog from Utils.
			Utils.dismissDialog();
		}

		@Override
		public void onCancel() {
			Log.i("test", "onCancel");
			Utils.dismissDialog();
			if (isServerSideLogin) {
				isServerSideLogin = false;
			}
		}
	}

	/**
	 * QQ登录成功后，用获取到的用户信息和openid请求服务器登录接口
	 */
	private void doQQLogin() {
		HttpManager httpManager = new HttpManager() {

			@Override
			protected void setViewData(JSONObject jsonObject) {
				String status = null, message = null, uid=null,address=null, birthday=null,email=null,nickname=null,photourl=null;


				try {
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");
					JSONObject json = jsonObject.getJSONObject("data");
					uid = json.getString("userid");
					address = json.getString("address");
					birthday=json.getString("birthday");
					email=json.getString("email");
					nickname=json.getString("nickname");
					photourl=json.getString("photourl");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 // The server's literal "null" string selects the QQ value: nickname "null" uses
				 // name, address "null" uses city, and photourl "null" uses mHeadurl.
				 String wName="";
				 String wCity="";
				 String wHeadUrl="";
				if("null".equals(nickname)){
					wName = name;
				}else{
					wName=nickname;
				}
				if("null".equals(address)){
					wCity=city;
				}else{
					wCity=address;
				}
				if("null".equals(photourl)){
					wHeadUrl=mHeadurl;
				}else{
					wHeadUrl=photourl;
				}
				
				if ("1".equals(status)) {
					SP sp = new SP(LoginActivity.this);
					// wName fills both the phone slot and the nickname slot. pwd holds whatever
					// the password path last set, or null.
					sp.saveLoginMessage(uid,wName, pwd, wCity,birthday,email,wName,wHeadUrl);
					sp.setOtherLogin(true);
					JPushInterface.setAliasAndTags(LoginActivity.this, uid, null); // 调用JPush
					// Finishes the instance registered under "LoginActivity" in the manager as
					// well as this one.
					MyActivityManager.getInstance().getActivity("LoginActivity").finish();
					LoginActivity.this.finish();
				} else {
					Toast.makeText(LoginActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		String mName = "";
		try {
			// The nickname goes into a query string, so a space becomes "+".
			mName = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		StringBuilder builder = new StringBuilder();
		// The type, openid and nickname are appended with "&" straight after the
		// wechatLogin_action string. That string must therefore already start a query.
		builder.append(getResources().getString(R.string.IP))
				.append(getResources().getString(R.string.wechatLogin_action))
				.append("&type=").append("koukou").append("&openid=").append(openid)
				.append("&nickname=").append(mName);

		httpManager.commonHttpGet(builder.toString(), LoginActivity.this,"登录中...");
	}

}

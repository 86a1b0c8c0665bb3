/*
 * Receives WeChat SDK callbacks and completes a WeChat sign-in. An approved auth response's code
 * is turned into an access-token request. That response's access token and openid feed a second
 * request for the user profile. The profile's name, avatar and region are then sent with the
 * openid to the app's own login endpoint. A success status saves the login in SP, registers the
 * user ID with JPush, and closes both the login screen and this activity. The shared oid field
 * carries the openid between the chained requests.
 */
package com.draberex.freefi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.activity.BaseActivity;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *微信登陆
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate and reused by onNewIntent, so the first intent must arrive through
	 * onCreate.
	 */
	private IWXAPI api;
	/**
	 * openid read from the token response, later used in the profile URL and the app login URL.
	 */
	private String oid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);	
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the
		// launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// 类型2的回调直接关闭
		if (2 == resp.getType()) {
			finish();
		} else {
			// Denied and cancelled sign-ins just close; unrecognised codes leave the activity
			// open.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				//用户同意后，得到Code，用于第二次请求Access_token 
				String code= ((SendAuth.Resp) resp).code;
				// Without network a toast is shown and the activity stays open.
				if (HttpManager.isNetworkAvailable(WXEntryActivity.this)) {					
					getHttp(getAccessToken(code));					
				} else {
					Toast.makeText(WXEntryActivity.this, "网络异常，请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
				}
			
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 拼接获取AccessToken的请求地址
	 * @param code
	 */
	private String getAccessToken(String code) {
		// The returned URL carries the app credentials and the one-time code, appended without
		// encoding.
		String url ="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+"YOUR_WX_APP_ID"
				+"&secret="+"YOUR_WX_APP_SECRET"+"&code="+code+"&grant_type=authorization_code";
		return url;
	}

	/**
	 * 获取  openid  accessToken值及用户信息后登录
	 * @param url 请求地址
	 */
	private void getHttp(String url) {
		// One method handles both chained responses: the token response triggers a recursive call
		// with the profile URL, and a response whose JSON yields openid but lacks access_token is
		// treated as the profile.
		UniVolley request = new UniVolley(url	,new Response.Listener<String>() {				
		@Override
		public void onResponse(String response) {
	        boolean mTag=false;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
				oid=jsonObject.getString("openid");
				// mTag marks that openid was read; in the catch, true means access_token was
				// missing, so the profile branch runs, while false means openid itself was absent.
				mTag=true;
				String oAuth="https://api.weixin.qq.com/sns/userinfo?access_token="+jsonObject.getString("access_token")+"&openid="+oid;			
				getHttp(oAuth);
			} catch (JSONException e1) {
				try {
					if(mTag){
						String name = jsonObject.getString("nickname");
						String headimgurl = jsonObject.getString("headimgurl");
						String province = jsonObject.getString("province");
						String city = jsonObject.getString("city");				
						HttpManager httpManager = new HttpManager() {
							@Override
							protected void setViewData(JSONObject jsonObject) {
								String status = null,message = null,uid = null,address = null,birthday = null,
										email = null,nickname = null,photourl = null;
								// The first missing field stops parsing here, leaving it and every
								// later field null.
								try {
									status = jsonObject.getString("status");
									message = jsonObject.getString("message");
									JSONObject data = jsonObject.getJSONObject("data");
									uid = data.getString("userid");
									address = data.getString("address");
									birthday = data.getString("birthday");
									email = data.getString("email");
									nickname = data.getString("nickname");
									photourl = data.getString("photourl");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A server field reading "null" falls back to the WeChat value; an
								// address of "null" with province "Guangdong" and city "Shenzhen"
								// yields "GuangdongShenzhen".
								String wName = "null".equals(nickname)?name:nickname,
									   wCity = "null".equals(address)?province+city:address,
									   wHeadUrl = "null".equals(photourl)?headimgurl:photourl;
								// Only status "1" counts as success; anything else shows the
								// server's message.
								if("1".equals(status)){
									SP sp = new SP(WXEntryActivity.this);
									sp.saveLoginMessage(uid, wName, "", wCity, birthday, email, wName, wHeadUrl);
									sp.setOtherLogin(true);
									JPushInterface.setAliasAndTags(WXEntryActivity.this,uid, null);
									// Also closes the LoginActivity held by MyActivityManager, not
									// just this activity.
									MyActivityManager.getInstance().getActivity("LoginActivity").finish();
									WXEntryActivity.this.finish();
								}else{
									Toast.makeText(WXEntryActivity.this, message, Toast.LENGTH_SHORT).show();
								}
							}
						};
						String mName = "";
						try {
							// The nickname is URL-encoded as UTF-8; if encoding fails the empty
							// default is sent.
							mName = URLEncoder.encode(name,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}	
						// Base address and action come from string resources; the openid is
						// appended as is.
						String url = getResources().getString(R.string.IP)+getResources().getString(R.string.wechatLogin_action)+"&type=wechat"+"&openid="+oid+"&nickname="+mName;
						httpManager.commonHttpGet(url, WXEntryActivity.this, "登录中...");
					}else{
						Toast.makeText(WXEntryActivity.this, "获取微信信息失败,请稍后重试", Toast.LENGTH_SHORT).show();
						WXEntryActivity.this.finish();
					}
				} catch (JSONException e2) {
					Toast.makeText(WXEntryActivity.this.getApplicationContext(), "解析错误", Toast.LENGTH_SHORT).show();
				}
				// e1 is printed on both paths, including the normal profile-response path.
				e1.printStackTrace();
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A network failure on either chained request shows the same toast and closes.
			Toast.makeText(WXEntryActivity.this, "获取微信信息失败,请稍后重试", Toast.LENGTH_SHORT).show();
			WXEntryActivity.this.finish();
		}
	});
		MyApplication.getRequestQueue().add(request);
	}
}

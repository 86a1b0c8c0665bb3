/*
 * Runs the sign-up screen, where the user enters a phone number, a password twice and an SMS
 * verification code. Tapping the code button checks the number and the network, then YZMRequest
 * posts a code request in the background. A reply with status "1" starts a 60-second countdown
 * that locks the button. Tapping register checks the inputs in order, then posts the phone, the
 * encoded password and the code. On status "1" the returned user id and credentials are saved, the
 * id becomes the push alias and the screen closes. PF carries the code request's outcome into
 * inityzmResult, so it must be set before each call.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.draberex.freefi.R;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.Utils;
import com.draberex.freefi.view.MyEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A single click listener serves every clickable view, and onClick dispatches on the view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/** 注册界面 **/

	private Button yanzhengma_btn; // 注册验证码按钮
	private TextView protocol; // 用户使用协议
	private MyEditText tel_register; // 注册 电话号码
	private MyEditText pwd_register; // 注册 密码
	private MyEditText validate_code; // 注册 验证码
	/**
	 * username, code and pwd are filled in onClick and read again later by the registration
	 * callback, which saves username and pwd after a successful reply.
	 */
	private String username;
	private String code;
	private String pwd;
	private MyEditText tpwd_login;
	/**
	 * Created once in initView, so every successful code request restarts the same timer.
	 */
	private TimeCount time;
	private String url;
	private YZMRequest yzmRequest;

	/**
	 * Starts at a value equal to none of OK, FailServer or Fail, so inityzmResult shows nothing
	 * until a request has set it.
	 */
	private int PF = 1000;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		// The total is 60 000 ms with a tick every 1 000 ms, so the button stays locked for about
		// a minute.
		time = new TimeCount(60 * 1000, 1000);
		yanzhengma_btn = (Button) findViewById(R.id.yanzhengma_btn);
		yanzhengma_btn.setOnClickListener(this);
		protocol = (TextView) findViewById(R.id.user_protocol);
		protocol.setOnClickListener(this);
		tel_register = (MyEditText) findViewById(R.id.tel_login);
		pwd_register = (MyEditText) findViewById(R.id.pwd_login);
		tpwd_login = (MyEditText) findViewById(R.id.tpwd_login);
		validate_code = (MyEditText) findViewById(R.id.validate_code);
		findViewById(R.id.to_login).setOnClickListener(this);
		findViewById(R.id.login_close).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register:
			username = tel_register.getText().toString().trim();
			pwd = pwd_register.getText().toString().trim();
			code = validate_code.getText().toString().trim();
			// The checks run in this order, and the first failure shows its toast and returns
			// before any request is built.
			if (!Utils.isMobile(username)) {
				Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			} else if (pwd.length() < 6) {
				Toast.makeText(this, "密码不能少于六位", Toast.LENGTH_SHORT).show();
				return;
			} else if (!pwd.equals(tpwd_login.getText().toString().trim())) {
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// setViewData reads status, message and data in that order. A missing key throws,
				// which leaves that key and all later ones null; "1".equals(null) is false, so
				// nothing is saved.
				HttpManager httpManager = new HttpManager() {

					@Override
					protected void setViewData(JSONObject jsonObject) {
						String status = null;
						String message = null;
						String uid = null;
						try {
							status = jsonObject.getString("status");
							message = jsonObject.getString("message");
							uid = jsonObject.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("1".equals(status)) {
							// Only uid, username and pwd are stored; the remaining five login
							// fields are saved as empty strings.
							SP sp = new SP(RegisterActivity.this);
							sp.saveLoginMessage(uid, username, pwd, "", "", "",
									"", "");
							// The push alias is the server's user id, and tags are passed as null.
							JPushInterface.setAliasAndTags(RegisterActivity.this, uid, null);
							RegisterActivity.this.finish();
						}
						Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				};
				// 密码、验证码可能含有 & 等特殊字符，需编码后放入 POST 表单，不进URL；手机号用检查过的 username
				String encodedPwd = "", encodedCode = "";
				// If UTF-8 were unsupported, both values would stay empty strings. For example, a
				// password of p&w is sent as p%26w, so it cannot split into an extra form field.
				try {
					encodedPwd = URLEncoder.encode(pwd_register.getText().toString().trim(), "utf-8");
					encodedCode = URLEncoder.encode(code, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String appRegister = getResources().getString(R.string.IP)
						+ getResources().getString(R.string.appRegiste_action);
				// The body is a form-encoded string of the checked phone number, the encoded
				// password and the encoded code, passed with this activity and a loading text.
				httpManager.commonHttpPost(appRegister, "phone=" + username + "&pwd="
						+ encodedPwd + "&code="
						+ encodedCode, this,"注册中...");
			}
			break;
		case R.id.yanzhengma_btn:
			// An empty field and an invalid number both show the same invalid-number toast.
			if (TextUtils.isEmpty(tel_register.getText())) {
				Toast.makeText(this, getString(R.string.invalid_num), Toast.LENGTH_SHORT).show();
			} else if (!Utils.isMobile(tel_register.getText().toString())) {
				Toast.makeText(this, getString(R.string.invalid_num), Toast.LENGTH_SHORT).show();
			} else if (HttpManager.isNetworkAvailable(RegisterActivity.this)) {
				username = tel_register.getText().toString();
				yzmRequest = new YZMRequest();
				// The phone number and type are added to the action path as query parameters, and
				// doPost is then called with no body.
				url = getResources().getString(R.string.IP)
						+ getResources().getString(R.string.sendMessage_action)
						+ "&phone=" + tel_register.getText().toString().trim() + "&type=regist";
				// The request runs off the main thread, and its result comes back to
				// onPostExecute.
				yzmRequest.execute(url);
			} else {
				Toast.makeText(this, getString(R.string.network_isnot_available), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.to_login:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.login_close:
			finish();
			break;
		case R.id.user_protocol:
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		}
	}

	/**
	 * 验证码计时器
	 */
	private class TimeCount extends CountDownTimer {
		/**
		 * millisInFuture is the total duration and countDownInterval is the gap between onTick
		 * calls.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickable button with its normal colours once the countdown ends.
			yanzhengma_btn.setText("重新获取验证码");
			yanzhengma_btn.setClickable(true);
			yanzhengma_btn.setTextColor(Color.WHITE);
			yanzhengma_btn.setBackgroundResource(R.drawable.btn_yzm_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, so 45 999 ms left shows as "45秒".
			yanzhengma_btn.setClickable(false);
			yanzhengma_btn.setText(millisUntilFinished / 1000 + "秒");
			yanzhengma_btn.setTextColor(Color.RED);
			yanzhengma_btn
					.setBackgroundResource(R.drawable.btn_yzm_press_bg);
		}
	}

	private class YZMRequest extends AsyncTask<Object, Void, String> {
		private String urlyzm;

		@Override
		protected String doInBackground(Object... params) {
			// The first parameter must be the URL string; the cast fails on anything else.
			urlyzm = (String) params[0];
			return HttpManager.doPost(urlyzm, null);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result and the literal "ERROR" are both treated as a server failure and
			// reported with an empty message.
			if (result == null) {
				PF = FailServer;
				inityzmResult("");
				progressDialogDismiss();
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				inityzmResult("");
				progressDialogDismiss();

			} else {
				JSONObject jo = null;
				try {
					jo = new JSONObject(result);
					// Status "1" sets OK; any other status sets Fail, and the server's message is
					// shown.
					if (jo.getString("status").equals("1")) {
						time.start();
						PF = OK;
						String returnMessage = jo.getString("message");
						inityzmResult(returnMessage);

					} else {
						PF = Fail;
						String returnMessage = jo.getString("message");
						inityzmResult(returnMessage);
					}
				} catch (JSONException e) {
					Toast.makeText(RegisterActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} finally {
					progressDialogDismiss();
				}

			}

			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			// The dialog opens before the background work starts, and every branch of
			// onPostExecute dismisses it.
			progressDialogShow("获取中...");
			super.onPreExecute();
		}
	}

	/**
	 * FailServer shows a fixed timeout text and ignores returnMessage. Fail shows the server's
	 * text. OK starts the countdown and confirms that the SMS was sent.
	 */
	private void inityzmResult(String returnMessage) {
		if (PF == FailServer) {
			Toast.makeText(RegisterActivity.this, "服务器响应超时,获取验证码失败", Toast.LENGTH_SHORT)
					.show();
		} else if (PF == Fail) {
			Toast.makeText(RegisterActivity.this, returnMessage, Toast.LENGTH_SHORT).show();
		} else if (PF == OK) {
			time.start();
			Toast.makeText(RegisterActivity.this, "验证码已经发送至您的手机,请注意查收", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Verification counterpart of inityzmResult: for Fail, an empty server message falls back to
	 * the fixed timeout text.
	 */
	private void inityzmVerResult(String returnMessage) {
		if (PF == FailServer) {
			Toast.makeText(RegisterActivity.this, "服务器响应超时,验证失败", Toast.LENGTH_SHORT).show();
		} else if (PF == Fail) {
			if (TextUtils.isEmpty(returnMessage)) {
				Toast.makeText(RegisterActivity.this, "服务器响应超时,验证失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterActivity.this, returnMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

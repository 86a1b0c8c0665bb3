/*
 * Lets the logged-in user change the password. The confirm button checks the three fields, and if
 * they pass, confimPwd posts the old and new password as a form body to the update URL carrying
 * the user id. It posts through an HttpManager subclass whose setViewData handles the reply.
 */
package com.draberex.freefi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.draberex.freefi.R;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.view.MyEditText;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity {
	private Button sure;
	private MyEditText yuan;
	private MyEditText xin;
	private MyEditText xin2;
	private SP sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initTitleView("修改密码");
		sp = new SP(UpdatePasswordActivity.this);
		initView();
	}

	private void initView() {
		yuan = (MyEditText) findViewById(R.id.yuan_pwd);
		xin = (MyEditText) findViewById(R.id.new_pwd);
		xin2 = (MyEditText) findViewById(R.id.new_pwd2);

		sure = (Button) findViewById(R.id.rst_sure_btn);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order and stop at the first failure. The old password must be
				// present and the new one present and at least six characters once trimmed. The
				// trimmed new password must also equal the trimmed confirmation.
				if (TextUtils.isEmpty(yuan.getText())) {
					Toast.makeText(UpdatePasswordActivity.this, "请输入原密码",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(xin.getText())) {
					Toast.makeText(UpdatePasswordActivity.this, "请输入新密码",
							Toast.LENGTH_SHORT).show();
				} else if (xin.getText().toString().trim().length() < 6) {
					Toast.makeText(UpdatePasswordActivity.this, "密码不能少于六位",
							Toast.LENGTH_SHORT).show();
				} else if (!xin.getText().toString().trim()
						.equals(xin2.getText().toString().trim())) {
					Toast.makeText(UpdatePasswordActivity.this, "两次密码输入不一致",
							Toast.LENGTH_SHORT).show();
				} else {
					confimPwd();
				}
			}
		});
	}

	private void confimPwd() {
		HttpManager httpManager = new HttpManager() {
			@Override
			protected void setViewData(JSONObject json) {
				// Status "1" closes the screen; the server message is shown in every case.
				if ("1".equals(json.optString("status"))) {
					finish();
				}
				Toast.makeText(UpdatePasswordActivity.this,
						json.optString("message"), Toast.LENGTH_SHORT).show();
			}

		};
		// 密码可能含有 & 等特殊字符，需编码后放入 POST 表单，不进URL
		String oldPwd = "", newPwd = "";
		try {
			// Values are trimmed, then percent-encoded, e.g. a&b becomes a%26b, so a password
			// cannot split the old_pwd and new_pwd pairs. UTF-8 is a charset every Java platform
			// must support, so the empty-string fallbacks are not reached.
			oldPwd = URLEncoder.encode(yuan.getText().toString().trim(), "utf-8");
			newPwd = URLEncoder.encode(xin.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The user id goes in the URL and the passwords only in the body; "修改中..." is the progress
		// text passed along with this activity.
		httpManager.commonHttpPost(getResources().getString(R.string.IP)
				+ getResources().getString(R.string.updatePwd_action)
				+ "&userid=" + sp.getLogingMessage().get("uid"),
				"old_pwd=" + oldPwd + "&new_pwd="
				+ newPwd, this, "修改中...");
	}
}

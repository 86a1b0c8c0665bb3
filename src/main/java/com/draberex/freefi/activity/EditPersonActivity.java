/*
 * Shows and edits the logged-in user's nickname, email, address and birthday, starting from values
 * kept in SP and sending changes to the server. Each text row pairs a read-only TextView with an
 * EditText: a focus method swaps in the editor seeded with the shown text, and the matching
 * unfocus method swaps back and copies the text out. Saving reads only the TextViews and posts
 * them from a worker thread. The handler then stores the same values back into SP when the server
 * reports status 1.
 */
package com.draberex.freefi.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberex.freefi.R;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonActivity extends BaseActivity {

	private RelativeLayout name_layout;
	private TextView name_text;
	private EditText name;

	private RelativeLayout email_layout;
	private TextView email_tex;
	private EditText email;

	private RelativeLayout address_layout;
	private TextView address_tex;
	private EditText address;

	private RelativeLayout birth_layout;
	private TextView birthday_text;

	private View linename, lineemai, lineaddress;

	private String nName;
	private String nAddress;
	private String nEmail;
	private String nBirthday;

	private SP sp;

	/**
	 * uid, photourl and phone are read once in onCreate and passed back unchanged to
	 * saveLoginMessage after a successful save, so the stored login record keeps them.
	 */
	private String uid;

	private String photourl;

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_person);
		initTitleView("个人信息");
		sp = new SP(this);
		uid = sp.getLogingMessage().get("uid");
		phone = sp.getLogingMessage().get("phone");
		photourl = sp.getLogingMessage().get("headurl");
		initView();
	}

	private void initView() {
		View focu_view = findViewById(R.id.focu_view);
		focu_view.requestFocus();
		focu_view.setFocusable(true);
		focu_view.setFocusableInTouchMode(true);

		TextView titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setText("保存");
		titlebar_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unfocusing copies each editor's text into its TextView, so the checks below and
				// the params of saveData include any edit still in progress.
				unfocusAddress();
				unfocusEmail();
				unfocusName();
				// The nickname is required; email may be left empty, and only a non-empty email
				// must pass SiHeUtil.isEmailAddress before saveData runs.
				if (TextUtils.isEmpty(name_text.getText())) {
					Toast.makeText(EditPersonActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(email_tex.getText())) {
					saveData();
				} else if (SiHeUtil.isEmailAddress(email_tex.getText()
						.toString())) {
					saveData();
				} else {
					Toast.makeText(EditPersonActivity.this, "请输入正确的邮箱地址",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Email views use the signature ids, address views the job ids and the birthday row the
		// othername id, so layout changes must keep these pairs together.
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		email_layout = (RelativeLayout) findViewById(R.id.signature_layout);
		address_layout = (RelativeLayout) findViewById(R.id.job_layout);
		birth_layout = (RelativeLayout) findViewById(R.id.othername_layout);
		name_text = (TextView) findViewById(R.id.name_text);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		email_tex = (TextView) findViewById(R.id.signature_text);
		address_tex = (TextView) findViewById(R.id.job_text);

		name = (EditText) findViewById(R.id.et_name);
		email = (EditText) findViewById(R.id.et_signature);
		address = (EditText) findViewById(R.id.et_job);

		birth_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editors are closed before the date dialog opens, so any typed text is already in
				// the TextViews.
				unfocusAddress();
				unfocusEmail();
				unfocusName();
				createDateDialog(R.id.birthday_text).show();
			}
		});

		linename = findViewById(R.id.linename);
		lineemai = findViewById(R.id.lineothername);
		lineaddress = findViewById(R.id.linejob);

		// Each row opens its own editor and closes the other two, so only one editor is visible at
		// a time.
		name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusName();
				unfocusAddress();
				unfocusEmail();
			}
		});

		email_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusEmail();
				unfocusName();
				unfocusAddress();
			}
		});

		address_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusAddress();
				unfocusName();
				unfocusEmail();
			}
		});

		nName = sp.getLogingMessage().get("nickname");
		nBirthday = sp.getLogingMessage().get("birthday");
		nAddress = sp.getLogingMessage().get("address");
		nEmail = sp.getLogingMessage().get("email");

		// A stored value that is the literal text "null" is shown as empty.
		name_text.setText("null".equals(nName) ? "" : nName);
		birthday_text.setText("null".equals(nBirthday) ? "" : nBirthday);
		email_tex.setText("null".equals(nEmail) ? "" : nEmail);
		address_tex.setText("null".equals(nAddress) ? "" : nAddress);
	}

	@SuppressWarnings("deprecation")
	private Dialog createDateDialog(int id) {
		Dialog dialog = null;
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.HOUR_OF_DAY, 0);
		ca.set(Calendar.MINUTE, 0);
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.MILLISECOND, 0);
		dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						String birth = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						birthday_text.setText(birth);
					}
				} // 绑定监听器
				, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
				ca.get(Calendar.DATE));
		return dialog;
	}

	private void saveData() {
		// Without a network only a toast is shown and nothing is sent; the progress dialog shown
		// here is dismissed by the handler once a reply arrives.
		if (HttpManager.isNetworkAvailable(this)) {
			progressDialogShow("保存中...");
			final Map<String, String> params = new HashMap<String, String>();
			// userid is read from SP again rather than from the uid field; both come from the same
			// login record.
			params.put("userid", sp.getLogingMessage().get("uid"));
			params.put("nickname", name_text.getText().toString());
			params.put("address", address_tex.getText().toString());
			params.put("email", email_tex.getText().toString());
			params.put("birthday", birthday_text.getText().toString());
			// The POST runs off the main thread. Its "status" value is passed to the handler as
			// msg.what (-1 for a reply that is not JSON), so UI work happens on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = HttpManager.doPost(getResources()
							.getString(R.string.IP)
							+ getResources().getString(
									R.string.supplyUserInfo_action), params);
					try {
						int status = Integer.parseInt(new JSONObject(result)
								.getString("status"));
						handler.sendEmptyMessage(status);
					} catch (JSONException e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(this, getResources().getString(R.string.intnet_err),
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Status 1 means success: the values now on screen are written to SP with the cached
			// uid, phone and photo url and an empty third argument, so later reads of the login
			// record get the edited profile. Any other status, including -1 for a reply that is
			// not JSON, shows a service error.
			if (msg.what == 1) {
				sp.saveLoginMessage(
						uid,
						phone,
						"",
						address_tex.getText().toString(),
						birthday_text.getText().toString(),
						email_tex.getText().toString(),
						name_text.getText().toString(), photourl);
				Toast.makeText(EditPersonActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(EditPersonActivity.this, "服务异常", Toast.LENGTH_SHORT).show();
			}
			// Dismissed after both branches, so the progress dialog closes whether or not the save
			// succeeded.
			progressDialogDismiss();
		}
	};

	/**
	 * Hides the editor and shows the label. Text is copied back only when the editor is not empty,
	 * so clearing the editor keeps the previous label text. The divider returns to the plain line
	 * color.
	 */
	private void unfocusName() {
		name.setVisibility(View.GONE);
		name_text.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(name.getText())) {
			name_text.setText(name.getText());
		}
		linename.setBackgroundColor(getResources().getColor(R.color.line));
	}

	/**
	 * Opens the editor seeded with the label's current text, gives it focus and the keyboard, and
	 * colors the divider green to mark the active row.
	 */
	private void focusName() {
		name.setVisibility(View.VISIBLE);
		name_text.setVisibility(View.GONE);
		name.setText(name_text.getText());
		name.setFocusable(true);
		name.requestFocus();
		SiHeUtil.showKeyboard(name, this);
		linename.setBackgroundColor(getResources().getColor(R.color.green_line));
	}

	/**
	 * Same swap as unfocusName, for the email row.
	 */
	private void unfocusEmail() {
		email.setVisibility(View.GONE);
		email_tex.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(email.getText())) {
			email_tex.setText(email.getText());
		}
		lineemai.setBackgroundColor(getResources().getColor(R.color.line));
	}

	/**
	 * Same swap as focusName, for the email row.
	 */
	private void focusEmail() {
		email.setVisibility(View.VISIBLE);
		email_tex.setVisibility(View.GONE);
		email.setText(email_tex.getText());
		email.setFocusable(true);
		email.requestFocus();
		SiHeUtil.showKeyboard(email, this);
		lineemai.setBackgroundColor(getResources().getColor(R.color.green_line));
	}

	/**
	 * Same swap as unfocusName, for the address row.
	 */
	private void unfocusAddress() {
		address.setVisibility(View.GONE);
		address_tex.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(address.getText())) {
			address_tex.setText(address.getText());
		}
		lineaddress.setBackgroundColor(getResources().getColor(R.color.line));
	}

	/**
	 * Same swap as focusName, for the address row.
	 */
	private void focusAddress() {
		address.setVisibility(View.VISIBLE);
		address_tex.setVisibility(View.GONE);
		address.setText(address_tex.getText());
		address.setFocusable(true);
		address.requestFocus();
		SiHeUtil.showKeyboard(address, this);
		lineaddress.setBackgroundColor(getResources().getColor(R.color.green_line));
	}

}

/*
 * Collects one passenger's ticketing details and saves them to the server as a new or updated
 * entry, or deletes an existing entry. These details are the names, gender, nationality, document
 * type, number and validity, birthday and phone. The Intent extra deleteType picks the mode: 1
 * means adding, and any other value means editing the LKBean passed as "lk", whose fields pre-fill
 * the form. Values are chosen through list dialogs, date pickers and the system contacts picker.
 * Saving checks the form, posts on a worker thread and reports the status back through handler,
 * while deleting goes through the shared Volley queue.
 */
package com.draberex.freefi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.LKBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.Utils;
import com.draberex.freefi.view.MyEditText;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写乘机信息页
 */
public class TianXieChengJiXinXiActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView credentials_text;
	private TextView birthday_text;
	private TextView validily_text;

	private RadioGroup sexGroup;
	private TextView nationality;

	private MyEditText credentials_edit;
	private MyEditText phone_number;
	private MyEditText ch_name;
	private MyEditText en_xing;
	private MyEditText en_name;

	private RadioButton rb1;
	private RadioButton rb2;
	/**
	 * Mode flag read from the Intent, default 0. With 1, save sends "add" and the title-bar button
	 * just closes the screen; with any other value, save sends "update" and the button asks to
	 * delete.
	 */
	private int deleteType;

	private Button save_lk;

	private LKBean lkBean;

	private String usernumber;

	private ImageView contactImg;

	private SP sp;
	/**
	 * Logged-in user id, refreshed in onResume and appended to the save URL by saveData.
	 */
	private String uid;

	/**
	 * Gender text sent to the server. It stays null until a radio button is checked, and while
	 * null saveData stops at the gender prompt.
	 */
	private String sexType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tian_xie_cheng_ji_xin_xi);
		deleteType = this.getIntent().getIntExtra("deleteType", 0);
		initTitleView("填写乘客信息");
		sp = new SP(TianXieChengJiXinXiActivity.this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again every time the screen returns to the foreground, so a save uses the current
		// login.
		uid = sp.getLogingMessage().get("uid");
	}

	private void initView() {
		lkBean = (LKBean) this.getIntent().getSerializableExtra("lk");

		findViewById(R.id.titlebar_right).setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right).setOnClickListener(this);

		credentials_text = (TextView) this
				.findViewById(R.id.credentials_type);
		save_lk = (Button) this.findViewById(R.id.save_lk);
		save_lk.setOnClickListener(this);
		birthday_text = (TextView) this
				.findViewById(R.id.birthday);
		validily_text = (TextView) this
				.findViewById(R.id.validily);

		sexGroup = (RadioGroup) this.findViewById(R.id.sex_group);
		nationality = (TextView) this
				.findViewById(R.id.nationality);

		credentials_edit = (MyEditText) this
				.findViewById(R.id.credentials_edit);
		phone_number = (MyEditText) this.findViewById(R.id.phone);
		ch_name = (MyEditText) this.findViewById(R.id.ch_name);
		en_xing = (MyEditText) this.findViewById(R.id.en_xing);
		en_name = (MyEditText) this.findViewById(R.id.en_name);

		rb1 = (RadioButton) this.findViewById(R.id.man);
		rb2 = (RadioButton) this.findViewById(R.id.weman);

		// Registered before the pre-fill below, so the setChecked call on rb1 or rb2 fires this
		// listener. That sets sexType for an edited passenger without the user touching the group.
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (group.getCheckedRadioButtonId() == R.id.man) {
					sexType = "男";
				} else {
					sexType = "女";
				}
			}
		});

		contactImg = (ImageView) this.findViewById(R.id.system_cotacts);

		credentials_text.setOnClickListener(this);
		birthday_text.setOnClickListener(this);
		validily_text.setOnClickListener(this);
		nationality.setOnClickListener(this);
		contactImg.setOnClickListener(this);

		if (lkBean != null) {
			credentials_text.setText(lkBean.getPtype());
			credentials_edit.setText(lkBean.getTheid());
			birthday_text.setText(lkBean.getBirthday());
			validily_text.setText(lkBean.getPassportvalidday());
			nationality.setText(lkBean.getNationality());
			phone_number.setText(lkBean.getPhone());
			ch_name.setText(lkBean.getPassengername());
			en_xing.setText(lkBean.getEnsurname());
			en_name.setText(lkBean.getEnname());

			// Any stored gender other than exactly 男 checks the second button.
			if ("男".equals(lkBean.getGender())) {
				rb1.setChecked(true);
			} else {
				rb2.setChecked(true);
			}
		}

	}

	/**
	 * Document types offered by the credentials dialog; the chosen label itself is later sent as
	 * ptype.
	 */
	private String type[] = { "护照", "驾照", "身份证" };

	/**
	 * Nationality choices; the tapped entry's text is written into the nationality view and sent
	 * as it is.
	 */
	private String guoji[] = { "中国", "美国", "英国", "新加坡", "法国", "德国", "澳大利亚",
			"日本", "韩国", "泰国", "朝鲜", "新加坡", "荷兰" };

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.credentials_type:
			new AlertDialog.Builder(this).setTitle("请选择证书类别")
					.setItems(type, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row index, so it indexes type directly.
							credentials_text.setText(type[which]);
						}
					}).show();
			break;

		case R.id.birthday:
			createDateDialog(R.id.birthday).show();
			break;

		case R.id.validily:
			createDateDialog(R.id.validily).show();
			break;

		case R.id.nationality:
			new AlertDialog.Builder(this).setTitle("请选择国籍")
					.setItems(guoji, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							nationality.setText(guoji[which]);
						}
					}).show();
			break;

		case R.id.system_cotacts:
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 0; onActivityResult looks only at the result code, not at this code.
			startActivityForResult(intent, 0);
			break;

		case R.id.save_lk:
			if (deleteType == 1) {
				saveData("passenger", "add");
			} else {
				saveData("passenger", "update");
			}
			break;
		case R.id.titlebar_right:
			if (deleteType == 1) {
				finish();
			} else {
				new SiHeUtil() {

					@Override
					protected void doSure() {
						// Runs only after the confirmation dialog's confirm action, using the id
						// of the passenger being edited.
						delete("passenger", lkBean.getPassengerid());
					}
				}.showeHebingDialog(this, "删除", "确定删除吗");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks fields in a fixed order and shows a toast for the first one that fails, sending
	 * nothing in that case; the phone must also pass Utils.isMobile. optype names the kind of
	 * entry and addOrUpdate is passed through as the addorupdate query parameter.
	 */
	private void saveData(final String optype, final String addOrUpdate) {
		if (TextUtils.isEmpty(ch_name.getText())) {
			Toast.makeText(this, "请填写中文姓", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(en_xing.getText())) {
			Toast.makeText(this, "请填写英文姓", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(en_name.getText())) {
			Toast.makeText(this, "请填写英文名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(credentials_edit.getText())) {
			Toast.makeText(this, "请填写证件", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(birthday_text.getText())) {
			Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(validily_text.getText())) {
			Toast.makeText(this, "请选择证件有效期", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sexType)) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(nationality.getText())) {
			Toast.makeText(this, "请选择国籍", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobile(phone_number.getText().toString())) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else {
			if (HttpManager.isNetworkAvailable(TianXieChengJiXinXiActivity.this)) {
				final Map<String, String> params = new HashMap<String, String>();
				// passengerid is sent only when an existing entry was passed in; a new entry goes
				// without an id.
				if (lkBean != null) {
					params.put("passengerid", lkBean.getPassengerid());
				}
				params.put("cnname", ch_name.getText().toString());
				params.put("ensurname", en_xing.getText().toString());
				params.put("enname", en_name.getText().toString());
				params.put("gender", sexType);
				params.put("nationality", nationality.getText().toString());
				params.put("pid", credentials_edit.getText().toString());
				params.put("ptype", credentials_text.getText().toString());
				params.put("pvalidday", validily_text.getText().toString());
				params.put("phone", phone_number.getText().toString());
				params.put("birthday", birthday_text.getText().toString());

				// The blocking doPost runs off the main thread, and its result reaches the UI only
				// through handler.
				new Thread(new Runnable() {
					public void run() {
						String result = HttpManager.doPost(
								getResources().getString(R.string.IP)
										+ getResources().getString(
												R.string.addCommonInfo_action)
										+ "&optype=" + optype + "&addorupdate="
										+ addOrUpdate + "&userid=" + uid,
								params);
						try {
							JSONObject jsonob = new JSONObject(result);
							String statusStr = jsonob.getString("status");
							// The status string becomes the message code, e.g. {"status":"1"}
							// sends 1 and the screen closes.
							handler.sendEmptyMessage(Integer
									.parseInt(statusStr));
						} catch (JSONException e) {
							// 做解析异常处理
							handler.sendEmptyMessage(-1);
							e.printStackTrace();
						}

					}
				}).start();
			} else {
				Toast.makeText(TianXieChengJiXinXiActivity.this,
						getResources().getString(R.string.intnet_err),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may show toasts and finish the
	 * activity. Code 1 means saved; any other code shows a service error, including -1 for
	 * unparsable JSON.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(TianXieChengJiXinXiActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(TianXieChengJiXinXiActivity.this, "服务异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles the contacts pick started in onClick; a cancelled pick leaves the phone field
		// unchanged.
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			// Reads the picked contact's _id column, which Phone._ID names, and uses it as the
			// CONTACT_ID filter on the phone table.
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);

			// Each phone number of the contact is written in turn, so the last row returned is the
			// one left in the field.
			while (phone.moveToNext()) {
				usernumber = phone.getString(phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				phone_number.setText(SiHeUtil.rexPhoneNumber(usernumber));
			}
			// Only this cursor is closed here; the first one came from managedQuery, so the
			// activity manages it.
			phone.close();
		}

	}

	/**
	 * Builds a date picker that opens at today; id decides whether the picked date goes to the
	 * birthday view or the validity view.
	 */
	private Dialog createDateDialog(final int id) {
		Calendar ca = Calendar.getInstance();
		// Time fields are cleared; only year, month and day are read below.
		ca.set(Calendar.HOUR_OF_DAY, 0);
		ca.set(Calendar.MINUTE, 0);
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.MILLISECOND, 0);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {

						// DatePicker months start at 0, hence the +1, and nothing is zero-padded:
						// month index 2 and day 5 give the year followed by "-3-5".
						String dateStr = year + "-"
								+ (month + 1) + "-" + dayOfMonth;

						if (id == R.id.birthday) {
							birthday_text.setText(dateStr);
						} else {
							validily_text.setText(dateStr);
						}

					}
				}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
				ca.get(Calendar.DAY_OF_MONTH));
		return datePickerDialog;
	}

	/**
	 * Sends a delete for the named kind and id through the Volley queue. The progress dialog shown
	 * first is dismissed in both the response callback and the error callback.
	 */
	private void delete(final String delmainname, final String delmainid) {
		if (HttpManager.isNetworkAvailable(this)) {
			progressDialogShow("正在删除中，请稍后...");

			MyStringRequest myStringRequest = new MyStringRequest(this
					.getResources().getString(R.string.IP)
					+ this.getResources().getString(
							R.string.deleteCommonInfo_action)
					+ "&delmainname="
					+ delmainname
					+ "&delmainid="
					+ delmainid
					+ "&userid="
					+ sp.getLogingMessage().get("uid"),
					new Response.Listener<String>() {

						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Status "1" closes the screen; the server message is shown
								// whatever the status.
								if ("1"
										.equals(jsonObject.getString("status"))) {
									finish();
								}
								Toast.makeText(TianXieChengJiXinXiActivity.this,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								// A response that is not valid JSON or lacks status or message
								// shows the parse error text instead.
								Toast.makeText(TianXieChengJiXinXiActivity.this,
										getResources()
												.getString(R.string.parse_err),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

							progressDialogDismiss();
						}
					}, new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
							Toast.makeText(TianXieChengJiXinXiActivity.this,
									getResources()
											.getString(R.string.server_err),
									Toast.LENGTH_SHORT).show();
							progressDialogDismiss();
						}
					});

			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.intnet_err),
					Toast.LENGTH_SHORT).show();
		}

	}
}

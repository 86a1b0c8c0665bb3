/*
 * Settings screen with three fixed rows built from parallel title and drawable arrays and shown
 * through MeAdapter. The tapped row position picks the action: 0 leads to password change for a
 * locally logged-in user, 1 posts a "缓存已清除" toast after one second, and 2 calls SP.clearData and
 * closes the screen.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.adapter.MeAdapter;
import com.draberex.freefi.bean.ItemContent;
import com.draberex.freefi.util.SP;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {
	private ListView list;
	private ArrayList<ItemContent> contents = new ArrayList<ItemContent>();
	private MeAdapter adapter;
	/**
	 * title and drawableid are parallel: index i of each forms row i, and the position switch in
	 * the click listener depends on this order.
	 */
	private String[] title = { "修改密码", "清除缓存", "退出登录" };

	private int[] drawableid = { R.drawable.xiugaimima,
			R.drawable.deletehuancun, R.drawable.tcxt };
	private SP sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		sp = new SP(this);
		initTitleView("设置");
		list = (ListView) findViewById(R.id.list);
		getData();
		adapter = new MeAdapter(SettingActivity.this, contents, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int pos, long id) {
				switch (pos) {
				case 0:
					// A third-party login has no password to change here, so the request is
					// refused with a toast.
					if (sp.getOtherLogin()) {
						Toast.makeText(SettingActivity.this, "第三方登录，不能修改密码",
								Toast.LENGTH_SHORT).show();
					} else {
						String uid = sp.getLogingMessage().get("uid");
						// 用户手动登录的
						if (TextUtils.isEmpty(uid)) {
							startActivity(new Intent(SettingActivity.this,
									LoginActivity.class));
						} else {
							startActivity(new Intent(SettingActivity.this,
									UpdatePasswordActivity.class));
						}
					}
					break;
				case 1:
					// The Handler is created on the main thread, so the toast runnable runs there
					// after 1000 ms.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(SettingActivity.this, "缓存已清除",
									Toast.LENGTH_SHORT).show();
						}
					}, 1000);
					break;
				case 2:
					// Logging out calls SP.clearData and then closes this screen; no other screen
					// is opened here.
					sp.clearData();
					finish();
					break;
				default:
					break;
				}
			}
		});
		MyActivityManager.getInstance().addActivity("SettingActivity", this);
	}

	/**
	 * Clearing first keeps the list at exactly three rows if this runs again; the loop is bounded
	 * by title.length, so drawableid must be at least as long.
	 */
	private void getData() {
		contents.clear();
		for (int i = 0; i < title.length; i++) {
			ItemContent itemContent = new ItemContent();
			itemContent.setTitle(title[i]);
			itemContent.setDrawbaleid(drawableid[i]);
			contents.add(itemContent);
		}
	}
}

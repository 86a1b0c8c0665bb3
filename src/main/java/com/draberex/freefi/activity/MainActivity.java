/*
 * Hosts the four bottom tabs, each backed by a fragment from the fragments array. Home is placed
 * at start and the rest are added on first selection, after which tabs switch by hiding and
 * showing. The order tab opens LoginActivity while no uid is stored. onCreate also starts the
 * update check and JPush and sets the JPush alias to the stored uid. The back key exits only when
 * pressed twice within 2000 ms, using the static isExit flag and the tExit timer.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.fragment.AssistantFragment;
import com.draberex.freefi.fragment.HomeFragment;
import com.draberex.freefi.fragment.MyFragment;
import com.draberex.freefi.fragment.OrderFragment;
import com.draberex.freefi.util.SP;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	PopupWindow mPopWin;
	TimerTask task;
	private Button[] mTabs;
	private HomeFragment homeFragment;
	private OrderFragment orderFragment;
	private MyFragment myFragment;
	private AssistantFragment assistantFragment;
	private Fragment[] fragments;
	/**
	 * The tab index from the latest click, starting at 0 (home).
	 */
	private int index;
	/**
	 * The tab that is currently shown, used to hide it on switching.
	 */
	private int currentTabIndex;
	private SP sp;
	private String uid;

	Timer tExit = new Timer();

	/**
	 * Static, so it is shared across instances, and onDestroy resets it.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.update(MainActivity.this); //开启友盟更新
		
		
		JPushInterface.init(this);      // 初始化 JPush
		
		sp=new SP(MainActivity.this);
		uid=sp.getLogingMessage().get("uid");
		//Jpush设置别名和标签
		if(!TextUtils.isEmpty(uid)){
			JPushInterface.setAliasAndTags(this, uid, null); // 调用JPush API设置Alias
		}
		initView();

		assistantFragment = new AssistantFragment();
		orderFragment = new OrderFragment(0);
		myFragment = new MyFragment();
		homeFragment = new HomeFragment();

		// Array positions match mTabs: 0 home, 1 orders, 2 assistant, 3 mine.
		fragments = new Fragment[4];
		fragments[0] = homeFragment;
		fragments[1] = orderFragment;
		fragments[2] = assistantFragment;
		fragments[3] = myFragment;

		mTabs[0].setSelected(true); // 显示开始默认选择项

		// Only home is placed here, and the other fragments are added when their tab is first
		// chosen.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, homeFragment).commit();

		MyActivityManager.getInstance().addActivity("MainActivity", this); // 单例管理页面消除

	}

	/**
	 * Without the call to super, the activity's view and fragment state are not written into
	 * outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private void initView() {
		// Five slots are made but only four are filled, and no click sets index to 4.
		mTabs = new Button[5];
		mTabs[0] = (Button) findViewById(R.id.btn_message);
		mTabs[1] = (Button) findViewById(R.id.btn_wwang_list);
		mTabs[2] = (Button) findViewById(R.id.btn_contacts);
		mTabs[3] = (Button) findViewById(R.id.btn_me);
		
	}

	// 底部标签点击
	public void onTabClicked(View view) {
		// An id not listed here leaves index at its previous value.
		switch (view.getId()) {
		case R.id.btn_message:
			index = 0;
			break;
		case R.id.btn_contacts:
			index = 2;
			break;
		case R.id.btn_wwang_list:
			index = 1;
			break;
		case R.id.btn_me:
			index = 3;
			break;
		}

		if(index != 4){
		// 未登录时点击订单标签跳转到登录页
		if (TextUtils.isEmpty(sp.getLogingMessage().get("uid")) && index == 1) {
			startActivity(new Intent(this,LoginActivity.class));
			return;
		}
		if (currentTabIndex != index) {
			if (null != fragments[index]) {
				// The first visit adds the fragment, and later visits show it. Clicking the
				// current tab runs no transaction but still re-marks the buttons.
				if (!fragments[index].isAdded()) {
					getSupportFragmentManager()
							.beginTransaction()
							.hide(fragments[currentTabIndex])
							.add(R.id.fragment_container, fragments[index])
							.commit();
				} else {
					getSupportFragmentManager()
							.beginTransaction()
							.hide(fragments[currentTabIndex])
							.show(fragments[index]).commit();
				}
			}
		}
		mTabs[currentTabIndex].setSelected(false);
		mTabs[index].setSelected(true);
		currentTabIndex = index;
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			towDonwExit();
			break;
		}
		return false;
	}

	private void towDonwExit() {
		
		// The first press sets the flag and schedules a reset 2000 ms later, and a press while it
		// is set finishes. Presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms only show
		// the toast again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
					.show();
			task = null;
			task = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			tExit.schedule(task, 2000);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tExit.cancel();
		isExit = false; // the cancelled task no longer resets it
	}

	@Override
	protected void onPause() {
		super.onPause();
		  // JPush gets a pause here that pairs with the resume call in onResume.
		  JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

}

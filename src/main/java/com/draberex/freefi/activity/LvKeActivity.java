/*
 * Lists the user's saved passengers, reloading them from the server in every onResume so that
 * additions and edits show up. The intent extra "isshowchecked" picks the mode. In pick mode, taps
 * toggle check marks and the title-bar button returns the checked beans as "cdata". In the other
 * mode, a tap opens the editor for that passenger. Check marks present on arrival come from the
 * "lkbean" extra, matched by passengerid. data holds the fetched beans, and chdata2 is the
 * adapter's list built from those same objects.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.LKBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LvKeActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Replaced with a newly parsed list on each load.
	 */
	private List<LKBean> data = new ArrayList<LKBean>();
	private MyCommonAdapter<LKBean> adapter;
	private SP sp;
	private Intent intent;
	/**
	 * Rebuilt on each tap of the add button from the checked beans in data.
	 */
	private List<LKBean> chdata = new ArrayList<LKBean>();
	/**
	 * The adapter's backing list, and item click positions index into it.
	 */
	private List<LKBean> chdata2 = new ArrayList<LKBean>();
	private boolean isshowchecked;
	private TextView add, tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lv_ke);
		sp=new SP(this);
		initTitleView("常用旅客信息");
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.cy_ck_list);
		tip = (TextView) findViewById(R.id.dz_tag);
		isshowchecked = getIntent().getBooleanExtra("isshowchecked", false);
		if (isshowchecked) {
			add = (TextView) findViewById(R.id.titlebar_right);
			add.setVisibility(View.VISIBLE);
			add.setText("添加");
			add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Toggles made through chdata2 show up here because both lists hold the same
					// bean objects.
					chdata.clear();
					for(LKBean lkb : data){
						if(lkb.isIschecked()){
							chdata.add(lkb);
						}
					}
					// With nothing checked, it shows a toast and stays open instead of returning
					// an empty result.
					if(chdata.size()>0){
					intent = new Intent();
					// The list goes in as a Serializable extra, so the receiver reads it back with
					// getSerializableExtra.
					intent.putExtra("cdata", (Serializable) chdata);
					setResult(RESULT_OK, intent);
					finish();
					}else{
						Toast.makeText(LvKeActivity.this, "请选择要添加的旅客", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}
		findViewById(R.id.add_lvke).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(LvKeActivity.this,TianXieChengJiXinXiActivity.class);
				// The add entry sends deleteType 1 with no bean, while an item tap sends
				// deleteType 2 together with the bean.
				intent.putExtra("deleteType", 1);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap in pick mode only flips the flag and redraws, and the selection is read
				// later by the add button.
				LKBean lb=chdata2.get(arg2);
				if (isshowchecked) {
					if(lb.isIschecked()){
						lb.setIschecked(false);
					}else{
						lb.setIschecked(true);
					}
					adapter.notifyDataSetChanged();
				}else {
					Intent intent=new Intent(LvKeActivity.this,TianXieChengJiXinXiActivity.class);
					intent.putExtra("lk", lb);
					intent.putExtra("deleteType", 2);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each reload clears every check mark and rebuilds them from the intent extra, so toggles
		// made before leaving the screen are lost.
		HttpManager httpManager=new HttpManager() {
			
			@Override
			protected void setViewData(JSONObject jsonObject) {
				try {
					if ("1".equals(jsonObject.getString("status"))) {
						data=JSON.parseArray(jsonObject.getString("data"), LKBean.class);
						chdata2.clear();
						if(data.size()>0){
							for(LKBean l:data){
									l.setIschecked(false);
							}
						}
						// This local list shadows the chdata field and holds only the preselection
						// passed in.
						List<LKBean>  chdata=(List<LKBean>) getIntent().getSerializableExtra("lkbean");
						if(chdata==null){
						   for (LKBean l:data){
								chdata2.add(l);
							}
						}else{
						// Each fetched passenger is checked if any preselected bean has the same
						// passengerid. For example, preselected {7} against fetched {5,7} lists
						// both and checks only 7.
						if (chdata.size()>0) {
							for(LKBean mLk:data){
									for (LKBean lk:chdata) {
										if (lk.getPassengerid().equals(mLk.getPassengerid())) {
											mLk.setIschecked(true);
										}
									}
								chdata2.add(mLk);
								}
							} else {
								for (LKBean l:data){
									chdata2.add(l);
								}
							}
						}
						// The hint shows only when the server returned no passengers.
						tip.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
						// A new adapter is built on each load rather than refreshing the old one.
						adapter = new MyCommonAdapter<LKBean>(LvKeActivity.this,chdata2, R.layout.comm_info_item) {
							
							@Override
							public void convert(ViewHolder holder, LKBean t, int position) {
								CheckBox checkBox=holder.getView(R.id.checked);
								holder.setText(R.id.name, t.getPassengername());
								holder.setText(R.id.left_text, t.getPtype());
								holder.setText(R.id.content_text, t.getTheid());
								checkBox.setChecked(t.isIschecked());;
								if(isshowchecked){
									checkBox.setVisibility(View.VISIBLE);
								}
								if (data.size()>0) {
							       tip.setVisibility(View.GONE);
						        }else{
							       tip.setVisibility(View.VISIBLE);
						        }
							}
						};
						listView.setAdapter(adapter);
					}
					
				} catch (JSONException e) {
					Toast.makeText(LvKeActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		// The request URL is the base address, then the list action, then userid from sp, then
		// mainname=passenger.
		httpManager.commonHttpGet(new StringBuilder()
		.append(getResources().getString(R.string.IP))
		.append(getResources().getString(R.string.getCommonInfoList_action))
		.append("&userid=").append(sp.getLogingMessage().get("uid"))
		.append("&mainname=").append("passenger").toString(),LvKeActivity.this, "加载中...");
	}
}

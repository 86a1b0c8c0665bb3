/*
 * Lets the user pick one ticket from the list passed in the "beans" extra and returns it as the
 * "bean" extra with RESULT_OK. The first ticket starts checked, and position tracks which ticket
 * is checked. Tapping a row's xuan_layout moves the single check to that row. A touch that no view
 * consumes closes the screen.
 */
package com.draberex.freefi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draberex.freefi.R;
import com.draberex.freefi.bean.KePiaoBean;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class KePiaoXuanZeActivity extends Activity {
	private ListView listView;
	private List<KePiaoBean> beans = new ArrayList<KePiaoBean>();

	private ImageView sure;


	/**
	 * Index of the checked ticket; the start value 0 matches the ticket checked in initView.
	 */
	private int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ke_piao_xuan_ze);
		initView();
	}

	private void initView() {
		// Replaces the empty list from the field initializer with the list passed in the intent.
		beans = (List<KePiaoBean>) getIntent().getSerializableExtra("beans");
		if (beans!=null&&beans.size()>0){
			beans.get(0).setChecked(true);
		}
		sure = (ImageView) findViewById(R.id.sure_btn);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				// With an empty list the screen finishes without calling setResult, so the caller
				// receives RESULT_CANCELED.
				if (beans.size()>0){
					data.putExtra("bean",beans.get(position));
					setResult(RESULT_OK,data);
				}
				finish();
			}
		});

		listView = (ListView) findViewById(R.id._list_view);
		listView.setAdapter(new MyCommonAdapter<KePiaoBean>(this, beans,
				R.layout.kepiao_xuanze_item) {
			@Override
			public void convert(ViewHolder helper, final KePiaoBean item, final int pos) {
				ImageView imageView = helper.getView(R.id.select_img);
				if (item.isChecked()) {
					imageView.setImageResource(R.drawable.kepiao_select);
				} else {
					imageView.setImageResource(R.drawable.kepiao_uniselect);
				}
				helper.setText(R.id.f_tv, item.getBcity() + "——" + item.getEcity() + " " + item.getBtime() + "- " + item.getEtime());
				String tic_num = item.getOrderno();
				// A ticket that has no order number yet shows (未出票) in its place.
				if (tic_num == null) {
					tic_num = "(未出票)";
				}
				helper.setText(R.id.s_tv, "乘客人:" + item.getCnname()+ " 客票号:" + tic_num);

				helper.getView(R.id.xuan_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clearing every check before setting one keeps exactly one ticket
						// checked; notifyDataSetChanged then redraws the icons.
						for (KePiaoBean b:beans){
							b.setChecked(false);
						}
						position = pos;
						item.setChecked(true);
						notifyDataSetChanged();
					}
				});

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}

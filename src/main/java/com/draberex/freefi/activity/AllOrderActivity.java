package com.draberex.freefi.activity;

import android.os.Bundle;
import android.view.View;

import com.draberex.freefi.R;
import com.draberex.freefi.fragment.OrderFragment;

/**
 * 订单列表。"ordertype" is 1 all, 2 awaiting payment, 3 not yet travelled, 4 finished.
 */
public class AllOrderActivity extends BaseActivity {
	private OrderFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_order);
		fragment = new OrderFragment(getIntent().getIntExtra("ordertype", 1));
		getSupportFragmentManager().beginTransaction()
				.add(R.id.all_order_layout, fragment).commit();
	}

	/**
	 * The fragment's view exists once super.onStart has run the pending add. Its titlebar shows
	 * back but wires nothing to it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		fragment.getView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

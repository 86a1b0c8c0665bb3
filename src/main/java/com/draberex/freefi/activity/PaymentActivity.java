/*
 * Sends an order to a payment channel and closes the screen if the payment goes through. The
 * checked radio button picks the channel, and oid and price from the intent go to
 * BillingService.pay unchanged; both are null when the caller passed no extras.
 */
package com.draberex.freefi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draberex.freefi.R;
import com.stub.billing.BillingService;

/**
 * 支付订单。OrderConfirmActivity passes "oid" and "price"; AirlineDetailsActivity passes nothing.
 * No server call marks an order paid, so an order that does not go through stays awaiting payment.
 */
public class PaymentActivity extends BaseActivity {
	private String oid, price;
	private RadioGroup payType;
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		initTitleView("支付订单");
		oid = getIntent().getStringExtra("oid");
		price = getIntent().getStringExtra("price");
		((TextView) findViewById(R.id.price)).setText(price);
		payType = (RadioGroup) findViewById(R.id.pay_type);
		result = (TextView) findViewById(R.id.tishi);
		findViewById(R.id.go_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only rb2 selects "wechat"; any other button, or none checked, gives "alipay".
				String channel = payType.getCheckedRadioButtonId() == R.id.rb2 ? "wechat" : "alipay";
				if (BillingService.pay(PaymentActivity.this, channel, oid, price)) {
					// A true result closes the screen; false keeps it open and shows the message
					// in the tishi view and in a toast.
					finish();
				} else {
					result.setText("支付未完成，订单仍为待支付");
					Toast.makeText(PaymentActivity.this, "支付未完成，订单仍为待支付", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

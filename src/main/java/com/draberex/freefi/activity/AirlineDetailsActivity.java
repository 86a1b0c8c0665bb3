/*
 * Shows the segments of a flight as a list under a fixed route title and leads on to payment. The
 * list holds three beans built with the no-arg constructor. The adapter styles each row only from
 * its position and the list size, not from bean fields. Each row gets its text sizes, connection
 * marker, next-day marker and plane image that way. The confirm button opens PaymentActivity.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.AirLineDetailsBean;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 机票详情
 */

public class AirlineDetailsActivity extends BaseActivity implements View.OnClickListener {

    private List<AirLineDetailsBean> airLineDetailsBeans;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airline_details);
        initTitleView("成都-达拉斯");
        initView();
        MyActivityManager.getInstance().addActivity("AirlineDetailsActivity",this);
    }

    private void initView() {
        // Row content is not read from the beans, so only the count of beans (three here) changes
        // what is drawn.
        airLineDetailsBeans = new ArrayList<>();
        airLineDetailsBeans.add(new AirLineDetailsBean());
        airLineDetailsBeans.add(new AirLineDetailsBean());
        airLineDetailsBeans.add(new AirLineDetailsBean());

        findViewById(R.id.sure_zhifu).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.m_list);
        listView.setAdapter(new MyCommonAdapter<AirLineDetailsBean>(this, airLineDetailsBeans, R.layout.airline_details_list_item) {
            @Override
            public void convert(ViewHolder helper, AirLineDetailsBean bean, int pos) {
                RelativeLayout zhuan = helper.getView(R.id.zhuan_layout);
                TextView addOne = helper.getView(R.id.add_one);
                TextView fly_time = helper.getView(R.id.fly_time);
                TextView land_time = helper.getView(R.id.land_time);
                TextView air1 = helper.getView(R.id.air1);
                TextView air2 = helper.getView(R.id.air2);
                ImageView img = helper.getView(R.id.img_);

                // Single-row case: land_time is set to 18, both airport texts to 15 and the image
                // to img2. fly_time and the two marker views keep their layout defaults.
                if (airLineDetailsBeans.size() <= 1) {
                    land_time.setTextSize(18);
                    land_time.setTextSize(18);
                    air1.setTextSize(15);
                    air2.setTextSize(15);
                    img.setImageDrawable(getResources().getDrawable(R.drawable.img2));
                } else if(pos==0){
                    fly_time.setTextSize(18);
                    land_time.setTextSize(14);
                    air1.setTextSize(15);
                    air2.setTextSize(13);
                    addOne.setVisibility(View.GONE);
                    zhuan.setVisibility(View.VISIBLE);
                }else if (pos == airLineDetailsBeans.size() - 1) {
                    zhuan.setVisibility(View.GONE);
                    fly_time.setTextSize(14);
                    land_time.setTextSize(18);
                    air1.setTextSize(13);
                    air2.setTextSize(15);
                    img.setImageDrawable(getResources().getDrawable(R.drawable.img3));
                } else {
                    fly_time.setTextSize(14);
                    land_time.setTextSize(14);
                    img.setImageDrawable(getResources().getDrawable(R.drawable.img2));
                    air1.setTextSize(13);
                    air2.setTextSize(13);
                    addOne.setVisibility(View.VISIBLE);
                    zhuan.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this listener; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.sure_zhifu:
                startActivity(new Intent(this, PaymentActivity.class));
                break;
        }
    }
}

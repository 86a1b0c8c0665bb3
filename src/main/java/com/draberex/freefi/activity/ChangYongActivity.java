/*
 * Sets a fixed title and wires three rows to open LvKeActivity, DizhiActivity and FaPiaoActivity.
 * It holds no state and does not register with MyActivityManager, so MyActivityManager.exit does
 * not finish it.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draberex.freefi.R;

/**
 * 常用信息
 */

public class ChangYongActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_yong);
        initTitleView("常用信息");
        initView();
    }

    /**
     * Each listener starts the next screen without finishing this one, so going back returns here.
     */
    private void initView() {
        findViewById(R.id.lk_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChangYongActivity.this,LvKeActivity.class));
            }
        });
        findViewById(R.id.dz_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChangYongActivity.this,DizhiActivity.class));
            }
        });
        findViewById(R.id.fp_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChangYongActivity.this,FaPiaoActivity.class));
            }
        });
    }
}

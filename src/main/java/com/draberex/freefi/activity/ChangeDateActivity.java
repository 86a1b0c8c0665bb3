/*
 * Lets the user request a new date for a booked ticket. On creation it fetches the user's tickets,
 * preselects the first one and shows it. The user can pick another ticket on KePiaoXuanZeActivity,
 * whose result replaces the selection, and can pick a date through a dialog. Submit validates the
 * inputs, then posts on a background thread. The outcome comes back through a Handler, which
 * dismisses the progress dialog and finishes the screen on success.
 */
package com.draberex.freefi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.KePiaoBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改期
 */

public class ChangeDateActivity extends BaseActivity {
    /**
     * Replaced by the load result. Until then it is the empty list, which is what the picker
     * receives if it is opened early.
     */
    private List<KePiaoBean> beans = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to recognize the picker's reply.
     */
    private final int REQ = 1023;
    private SP sp;
    /**
     * Current selection. It is null until the load returns at least one ticket or the picker
     * returns one, which the submit checks guard against.
     */
    private KePiaoBean kePiaoBean;
    private TextView tv1, tv2, time;
    private EditText why;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_date);
        initTitleView("改期");
        sp = new SP(ChangeDateActivity.this);
        initView();
        // Registers under the key HotAirActivity, so it shares that map entry with any other
        // screen using the same key, and the later registration wins.
        MyActivityManager.getInstance().addActivity("HotAirActivity", this);
    }

    private void initView() {
        tv1 = (TextView) findViewById(R.id.first_tv);
        tv2 = (TextView) findViewById(R.id.second_tv);
        why = (EditText) findViewById(R.id.tui_why);
        time = (TextView) findViewById(R.id.gqtime_text);
        // Defaults to today's date string, the same value the submit check compares against to
        // accept today outright.
        time.setText(SiHeUtil.getNowDate());
        findViewById(R.id.g_xuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeDateActivity.this, KePiaoXuanZeActivity.class);
                intent.putExtra("beans", (Serializable) beans);
                startActivityForResult(intent, REQ);
            }
        });
        findViewById(R.id.gaiqi_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is given the time view, whose text submit later sends as the new
                // date.
                SiHeUtil.createDateDialog(ChangeDateActivity.this, time).show();
            }
        });

        findViewById(R.id.ti_jiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: reason present, at least five characters, date not in
                // the past, a ticket picked, then network.
                if (TextUtils.isEmpty(why.getText())) {
                    Toast.makeText(ChangeDateActivity.this, "请填写退票原因", Toast.LENGTH_SHORT).show();
                } else if (why.getText().length() < 5) {
                    Toast.makeText(ChangeDateActivity.this, "退票原因不能小于五个字节", Toast.LENGTH_SHORT).show();
                } else if (!SiHeUtil.getNowDate().equals(time.getText()) && SiHeUtil.stringToDate(time.getText().toString()).getTime() < System.currentTimeMillis()) {
                    Toast.makeText(ChangeDateActivity.this,"选择日期不能小于当前日期",Toast.LENGTH_SHORT).show();
                } else if (kePiaoBean == null) {
                    Toast.makeText(ChangeDateActivity.this, "请选择客票", Toast.LENGTH_SHORT).show();
                } else if (HttpManager.isNetworkAvailable(ChangeDateActivity.this)) {
                    progressDialogShow("提交中...");
                    // The POST runs off the main thread. Results go back only as message codes
                    // through the handler, which does the UI work.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            // The user id comes from the stored login map under the key uid.
                            params.put("userid", sp.getLogingMessage().get("uid"));
                            params.put("orderid", kePiaoBean.getOrderid());
                            params.put("reason", why.getText().toString());
                            params.put("newdate", time.getText().toString());
                            String uri = getResources().getString(R.string.IP) + getResources().getString(R.string.sRerouteMsg_action);
                            String res = HttpManager.doPost(uri, params);
                            try {
                                JSONObject obj = new JSONObject(res);
                                // Status "1" maps to message 0; any other status or a parse
                                // failure maps to -1.
                                if ("1".equals(obj.getString("status"))) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(-1);
                                }
                            } catch (JSONException e) {
                                handler.sendEmptyMessage(-1);
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(ChangeDateActivity.this, "网络异常，请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
                }
            }
        });

        LoadData();
    }

    private void LoadData() {
        // setViewData is overridden to read the response object. Status 1 replaces beans, and any
        // other status shows the server's message field.
        HttpManager manager = new HttpManager() {
            @Override
            protected void setViewData(JSONObject object) {
                try {
                    if ("1".equals(object.getString("status"))) {
                        beans = JSON.parseArray(object.getString("data"), KePiaoBean.class);
                        if (beans.size() > 0) {
                            for (KePiaoBean bean : beans) {
                                // Clears the checked flag on every ticket before the list is
                                // passed to the picker.
                                bean.setChecked(false);
                            }
                            // Preselects the first ticket so submit works without opening the
                            // picker. An empty list leaves kePiaoBean null and the text views
                            // unset.
                            kePiaoBean = beans.get(0);
                            setTextData();
                        }
                    } else {
                        Toast.makeText(ChangeDateActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The user id is appended with "&", so the action string must already carry a query part.
        String uri = getResources().getString(R.string.IP) + getResources().getString(R.string.orderResList_action) + "&userid=" + sp.getLogingMessage().get("uid");
        manager.commonHttpGet(uri, ChangeDateActivity.this, "加载中...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a different result code and leaves the current selection
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ:
                    kePiaoBean = (KePiaoBean) data.getSerializableExtra("bean");
                    setTextData();
                    break;
            }
        }
    }

    private void setTextData() {
        // Produces, for example, "bcity——ecity btime- etime" from the selected ticket's fields.
        tv1.setText(kePiaoBean.getBcity() + "——" + kePiaoBean.getEcity() + " " + kePiaoBean.getBtime() + "- " + kePiaoBean.getEtime());
        String ticnumber = kePiaoBean.getOrderno();
        // A ticket without an order number shows (未出票) in its place.
        if (ticnumber == null) {
            ticnumber = "(未出票)";
        }
        tv2.setText("乘客人:" + kePiaoBean.getCnname() + " 客票号:" + ticnumber);
    }

    /**
     * Message 0 shows success and finishes the screen. Any other code shows a service error and
     * stays open so the user can resubmit. The dialog is dismissed first in both cases.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialogDismiss();
            if (msg.what == 0) {
                Toast.makeText(ChangeDateActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ChangeDateActivity.this, "服务异常", Toast.LENGTH_SHORT).show();
            }
        }
    };
}

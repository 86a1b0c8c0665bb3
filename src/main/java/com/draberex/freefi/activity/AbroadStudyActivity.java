/*
 * Shows a grid of schools fetched from the server and opens the route screen for the tapped
 * school. On creation it wires the back button and item taps, registers with MyActivityManager,
 * then issues the request. A successful response replaces the bean list and installs a grid
 * adapter over that same list. The progress dialog shown before the request is dismissed on the
 * success, parse-error and network-error paths.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.SchoolBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留学
 */


public class AbroadStudyActivity extends BaseActivity {

    private GridView gridView;
    /**
     * Starts empty and is replaced as a whole once the response parses. The click listener indexes
     * it by position, so it must stay the same list the adapter was given.
     */
    private List<SchoolBean> beans=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abroad);
        init();
        // Registered under a fixed key so MyActivityManager.exit can finish it; a second instance
        // replaces the first entry.
        MyActivityManager.getInstance().addActivity("AbroadStudyActivity",this);
    }

    private void init(){
        findViewById(R.id.abroad_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        gridView= (GridView) findViewById(R.id.abroad_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes beans, which is the list handed to the adapter, so the tapped
                // cell maps to its own school; a tap before data arrives cannot happen because the
                // grid has no adapter yet.
                Intent intent=new Intent(AbroadStudyActivity.this,SchoolLineActivity.class);
                // The value from getSchoolnamecn goes to SchoolLineActivity under the extra key
                // schoolname.
                intent.putExtra("schoolname",beans.get(position).getSchoolnamecn());
                startActivity(intent);
            }
        });
        // Runs last so gridView is already assigned when the response callback sets its adapter.
        getData();
    }

    private void getData(){
        // Without a network only a toast is shown; no dialog is opened, so none needs dismissing.
        if (HttpManager.isNetworkAvailable(this)) {
            progressDialogShow(getResources().getString(R.string.loading));
            String uri = getResources().getString(R.string.IP) + getResources().getString(R.string.school_action);
            MyStringRequest request = new MyStringRequest(uri, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // Only status "1" counts as success; any other value shows the
                        // server-error toast. A missing status or data key throws JSONException,
                        // which shows the parse-error toast instead.
                        if ("1".equals(object.getString("status"))) {
                            String data = object.getString("data");
                            beans=JSON.parseArray(data,SchoolBean.class);
                            gridView.setAdapter(new MyCommonAdapter<SchoolBean>(AbroadStudyActivity.this,beans, R.layout.aborad_gridview_item) {
                                @Override
                                public void convert(ViewHolder holder, SchoolBean schoolBean, int position) {
                                    TextView textView= holder.getView(R.id.abroad_text);
                                    // Backgrounds cycle through four drawables by position:
                                    // position 5 gives 5 % 4 = 1, so abroad2; position 8 gives 0,
                                    // so abroad1.
                                    switch (position%4){
                                        case 0:
                                            textView.setBackgroundResource(R.drawable.abroad1);
                                            break;
                                        case 1:
                                            textView.setBackgroundResource(R.drawable.abroad2);
                                            break;
                                        case 2:
                                            textView.setBackgroundResource(R.drawable.abroad3);
                                            break;
                                        case 3:
                                            textView.setBackgroundResource(R.drawable.abroad4);
                                            break;
                                    }
                                    textView.setText(schoolBean.getSchoolnamecn());

                                }
                            });
                        }else{
                            Toast.makeText(AbroadStudyActivity.this,getResources().getString(R.string.server_err),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(AbroadStudyActivity.this,getResources().getString(R.string.parse_err),Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // Sits outside the try, so the dialog closes after both the success branch and
                    // the parse-error branch.
                    progressDialogDismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(AbroadStudyActivity.this,getResources().getString(R.string.server_err),Toast.LENGTH_SHORT).show();
                    progressDialogDismiss();
                }
            });
            // Volley delivers both callbacks on the main thread, which is why they can touch views
            // and toasts directly.
            MyApplication.getRequestQueue().add(request);
        } else {
            Toast.makeText(this, getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
        }
    }
}

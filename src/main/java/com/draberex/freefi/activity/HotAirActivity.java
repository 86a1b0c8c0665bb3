/*
 * Shows a paged list of popular routes, fetched with Volley from the shop action 20 rows at a
 * time. The first load builds the adapter, and each footer pull-up appends the next page to the
 * same list. Tapping a row opens TravelConfirmActivity with that route's lineid and today's date.
 * A server, parse or network failure shows a toast and closes the screen.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.HomeAirlineBean;
import com.draberex.freefi.util.DateUtil;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotAirActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener{

    PullToRefreshView freshView;
    private List<HomeAirlineBean> airlineBeans;
    private ListView listView;

    /**
     * 1-based number of the last page loaded. Page n starts at offset n*20-19, so page 1 covers
     * rows 1 to 20 and page 2 starts at row 21.
     */
    private int start=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_air);
        initTitleView("热门航线");
        initView();
        // Registered by name, so other screens can reach this instance through MyActivityManager.
        MyActivityManager.getInstance().addActivity("HotAirActivity", this);
    }

    private void initView(){
        freshView = (PullToRefreshView) findViewById(R.id.ref_layout);
        freshView.setOnFooterRefreshListener(this);

        airlineBeans=new ArrayList<>();
        listView= (ListView) findViewById(R.id.hotair_list);
        getData(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in=new Intent(HotAirActivity.this,TravelConfirmActivity.class);
                // position is used directly as an index into airlineBeans.
                in.putExtra("lineid",airlineBeans.get(position).getLineid());

                // Always today's date as given by DateUtil.getNowDate3, whatever the row.
                in.putExtra("m_date",DateUtil.getNowDate3());
                startActivity(in);
            }
        });
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // getData only queues the request, so the footer is marked complete right away, and again
        // when the reply or error arrives.
        getData(false);
        freshView.onFooterRefreshComplete();
    }


    private void getData(final boolean first){
        if(HttpManager.isNetworkAvailable(this)){
            progressDialogShow(getResources().getString(R.string.loading));
            String addrs="";
            // The first load asks for the current page and a load-more asks for the next one; with
            // start=1 a load-more requests start=21&limit=20. start itself changes only after rows
            // arrive, so a failed or empty load-more asks for the same offset again next time.
            if (first){
                addrs=getResources().getString(R.string.IP)+ getResources().getString(R.string.shop_action)
                        +"&start="+(start*20-19)+"&limit=20";
            }else{
                addrs=getResources().getString(R.string.IP)+ getResources().getString(R.string.shop_action)
                        +"&start="+((start+1)*20-19)+"&limit=20";
            }
            MyStringRequest myStringRequest=new MyStringRequest(addrs, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject object=new JSONObject(response);
                        // Any status other than "1" closes the screen.
                        if("1".equals(object.getString("status"))){
                            String tmp_str=object.getString("data");
                            if(first){
                                // The first load replaces the list with the parsed page.
                                airlineBeans=JSON.parseArray(tmp_str,HomeAirlineBean.class);
                            }else{
                                List<HomeAirlineBean> tmp_s=JSON.parseArray(tmp_str,HomeAirlineBean.class);
                                // An empty page means there is nothing more to load: start stays
                                // as it is and the load_finish toast is shown; otherwise the page
                                // count advances and the rows are appended.
                                if(tmp_s.size()==0) {
                                    Toast.makeText(HotAirActivity.this, getResources().getString(R.string.load_finish), Toast.LENGTH_SHORT).show();
                                }else{
                                    start++;
                                    airlineBeans.addAll(JSON.parseArray(tmp_str,HomeAirlineBean.class));
                                }
                            }
                            if(first){
                                // The adapter is created only on the first load; each row's date
                                // label comes from the current date, not from the route.
                                listView.setAdapter(new MyCommonAdapter<HomeAirlineBean>(HotAirActivity.this,airlineBeans,R.layout.home_airline_item) {
                                    @Override
                                    public void convert(ViewHolder holder, HomeAirlineBean homeAirlineBean, int position) {
                                        holder.setText(R.id.starting, homeAirlineBean.getBcity());
                                        holder.setText(R.id.destination, homeAirlineBean.getEcity());
                                        holder.setText(R.id.h_price,"￥"+ homeAirlineBean.getPrice());
                                        holder.setText(R.id.air_company, homeAirlineBean.getCompany());
                                        Date d=new Date();
                                        String time= SiHeUtil.monthDateToString(d)+" "+SiHeUtil.getWeekOfDate(d);
                                        holder.setText(R.id.h_time, time);
                                        holder.setText(R.id.how_much, homeAirlineBean.getNums()+"人想去");
                                    }
                                });
                            }else{
                                // Load more: the rows went into the adapter's own list; a refresh keeps the list where it is.
                                ((MyCommonAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
                            }
                        }else{
                            Toast.makeText(HotAirActivity.this, getResources().getString(R.string.server_err),Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(HotAirActivity.this, getResources().getString(R.string.parse_err), Toast.LENGTH_SHORT).show();
                        finish();
                        e.printStackTrace();
                    }
                    // Reached after a success and after a parse error; the error listener below
                    // does the same cleanup.
                    freshView.onFooterRefreshComplete();
                    progressDialogDismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(HotAirActivity.this, getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
                    progressDialogDismiss();
                    freshView.onFooterRefreshComplete();
                    finish();
                }
            });
            MyApplication.getRequestQueue().add(myStringRequest);
        }else{
            // Without a network the screen closes at once, on the first load and on a load-more
            // alike.
            finish();
            Toast.makeText(this,getResources().getString(R.string.intnet_err),Toast.LENGTH_SHORT).show();
            freshView.onFooterRefreshComplete();
        }
    }
}

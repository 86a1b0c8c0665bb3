/*
 * Shows the signed-in user's booking demands as a paged list with pull-to-refresh. getData fetches
 * 20 rows per page for the saved uid. A header pull resets to page 1 and replaces the list, while
 * a footer pull advances start and appends. Every failed or empty append moves start back, so the
 * next pull retries the same page. Each row shows the match state, one-way or round-trip dates,
 * and a delete button behind a confirmation dialog. Matched rows also open YiPiPeiActivity with
 * the demand id and dates. delete drops a row locally only after the server returns status "1".
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.HomeAirlineBean;
import com.draberex.freefi.bean.RecordBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定记录界面
 *
 */
public class ReservationRecordActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Backs listMe's adapter: replaced on a first-page load, extended on later pages, and
     * shortened by index on delete.
     */
    private List<RecordBean> myBeans;
    private List<RecordBean> otherBeans;
    private ListView listMe, listOther;
    /**
     * Read from the saved login data and sent as userid in both the list and delete requests.
     */
    private String uid;
    /**
     * Rebuilt on every successful load; delete calls notifyDataSetChanged on whichever instance
     * was set last.
     */
    private MyCommonAdapter<RecordBean> adapter;
    private PullToRefreshView freshView;
    /**
     * A 1-based page number, not a row offset; getData turns it into the first row to fetch.
     */
    private int start = 1;
    /**
     * The empty-list tip, shown whenever myBeans has no rows.
     */
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_record);
        initTitleView("预定记录");
        initView();
        // The first load replaces the list, with start already at 1.
        getData(true);
        // Registers this activity with MyActivityManager under its class name.
        MyActivityManager.getInstance().addActivity("ReservationRecordActivity", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     **/
    private void initView() {
        freshView = (PullToRefreshView) findViewById(R.id.ref_layout);
        freshView.setOnHeaderRefreshListener(this);
        freshView.setOnFooterRefreshListener(this);
        imageView = (ImageView) findViewById(R.id.y_tip);

        otherBeans = new ArrayList<>();
        SP sp = new SP(this);
        // The login map stores uid under the key "uid"; the value is cast to String.
        Map map = sp.getLogingMessage();
        uid = (String) map.get("uid");
        myBeans = new ArrayList<RecordBean>();
        listMe = (ListView) findViewById(R.id.reservation_record_list_me);
        listOther = (ListView) findViewById(R.id.reservation_record_list_other);
        listOther.setAdapter(new MyCommonAdapter<RecordBean>(this, otherBeans, R.layout.reservation_record_list_item) {

            @Override
            public void convert(ViewHolder holder, RecordBean t, int position) {

            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Going back to page 1 with first set to true makes getData replace rather than append.
        start = 1;
        getData(true);
        freshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // start is raised before the request, so every failing branch in getData lowers it again
        // when first is false.
        start++;
        getData(false);
        freshView.onFooterRefreshComplete();
    }

    /**
     * 获取 Json <br/>
     * <br/>
     * "demandid": "2312", "dtype": "1", "bcity": "哈尔滨", "ecity": "上海",
     * "flytime": "2016年2月24日", "turntime": "0月0日", "ismatch": "0"
     **/
    private void getData(final boolean first) {
        // Offline, no request is made; an append still rolls start back so the page number stays
        // in step with the rows shown.
        if (HttpManager.isNetworkAvailable(this)) {
            progressDialogShow(getResources().getString(R.string.loading));
            // The first row is start * 20 - 19, so page 1 asks for rows 1 to 20 and page 3 for
            // rows 41 to 60.
            String url = getResources().getString(R.string.IP) + getResources().getString(R.string.demandList_action) + "&start="
                    + (start * 20 - 19) + "&limit=20" + "&userid=" + uid;
            MyStringRequest myStringRequest = new MyStringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if ("1".equals(jsonObject.getString("status"))) {
                            String jsonArray = jsonObject.getString("data");
                            // A first-page load replaces myBeans outright and toggles the empty
                            // tip by its size.
                            if (first) {
                                myBeans = JSON.parseArray(jsonArray, RecordBean.class);
                                if (myBeans.size() == 0) {
                                    imageView.setVisibility(View.VISIBLE);
                                } else {
                                    imageView.setVisibility(View.GONE);
                                }
                            } else {
                                // The parsed array's size decides whether the page is empty. An
                                // empty page rolls start back and shows the load-finished toast
                                // with myBeans unchanged; otherwise the rows are parsed as
                                // RecordBean and appended.
                                List<HomeAirlineBean> lists = JSON.parseArray(jsonArray, HomeAirlineBean.class);
                                if (lists.size() == 0) {
                                    if (!first) {
                                        start = start - 1;
                                    }
                                    Toast.makeText(ReservationRecordActivity.this, getResources().getString(R.string.load_finish),
                                            Toast.LENGTH_SHORT).show();
                                } else
                                    myBeans.addAll(JSON.parseArray(jsonArray, RecordBean.class));
                            }
                            // A fresh adapter over myBeans is built and set on listMe after every
                            // status-"1" reply, including an empty append.
                            adapter = new MyCommonAdapter<RecordBean>(ReservationRecordActivity.this, myBeans, R.layout.record_me_list_item) {

                                @Override
                                public void convert(ViewHolder holder, final RecordBean t, final int position) {
                                    // This local imageView is the row's confirm button, not the
                                    // activity's empty-list tip field.
                                    final ImageView imageView = holder.getView(R.id.get_confirm);
                                    ImageView delete = holder.getView(R.id.delet_order);
                                    TextView fan = holder.getView(R.id.ordet_time);
                                    TextView qu = holder.getView(R.id.ordet_date);
                                    // The delete button opens a confirmation dialog; only its
                                    // confirm action calls delete, with the row's position and
                                    // bean.
                                    delete.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            new SiHeUtil() {

                                                @Override
                                                protected void doSure() {
                                                    ReservationRecordActivity.this.delete(position, t);
                                                }
                                            }.showeHebingDialog(ReservationRecordActivity.this,"删除","确定删除吗？");


                                        }
                                    });
                                    // An ismatch of "0" means submitted and waiting for a match,
                                    // so the confirm button is hidden. Any other value shows it as
                                    // matched and waiting for confirmation.
                                    if ("0".equals(t.getIsmatch())) {
                                        holder.setText(R.id.order_state1, "已提交 待匹配");
                                        imageView.setVisibility(View.GONE);
                                    } else {
                                        holder.setText(R.id.order_state1, "已匹配 待确认");
                                        imageView.setVisibility(View.VISIBLE);
                                    }

                                    String mType;
                                    // A dtype of "1" is one-way, showing only the flight date. Any
                                    // other value is shown as a round trip with outbound and
                                    // return lines, e.g. "哈尔滨——上海（往返）".
                                    if ("1".equals(t.getDtype())) {
                                        fan.setVisibility(View.GONE);
                                        qu.setText(t.getFlytime());
                                        mType = "单程";
                                    } else {
                                        qu.setText("去：" + t.getFlytime());
                                        fan.setVisibility(View.VISIBLE);
                                        fan.setText("返：" + t.getTurntime());
                                        mType = "往返";
                                    }
                                    holder.setText(R.id.yu_place, t.getBcity() + "——" + t.getEcity() + "（" + mType + "）");

                                    // Passes the demand id and flight date, and adds the return
                                    // date as m_fan only when dtype is "2".
                                    imageView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = new Intent(ReservationRecordActivity.this, YiPiPeiActivity.class);
                                            intent.putExtra("did", t.getDemandid());
                                            intent.putExtra("m_date", t.getFlytime());
                                            if (("2").equals(t.getDtype())) {
                                                intent.putExtra("m_fan", t.getTurntime());

                                            }
                                            ReservationRecordActivity.this.startActivity(intent);
                                        }
                                    });

                                }
                            };
                            listMe.setAdapter(adapter);

                        } else {
                            if (!first) {
                                start = start - 1;
                            }
                            Toast.makeText(ReservationRecordActivity.this, getResources().getString(R.string.server_err),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is handled like a failed status but shows the
                        // parse-error toast.
                        if (!first) {
                            start = start - 1;
                        }
                        Toast.makeText(ReservationRecordActivity.this, getResources().getString(R.string.parse_err),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // The dialog closes after both the success and failure paths of the response.
                    progressDialogDismiss();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A Volley error (network or HTTP failure) shows the server-error toast and
                    // rolls back an append page.
                    Toast.makeText(ReservationRecordActivity.this, getResources().getString(R.string.server_err), Toast.LENGTH_SHORT)
                            .show();
                    progressDialogDismiss();
                    if (!first) {
                        start = start - 1;
                    }
                }
            });
            // The request joins the app-wide queue, and its listeners run later on the main
            // thread.
            MyApplication.getRequestQueue().add(myStringRequest);
        } else {
            if (!first) {
                start = start - 1;
            }
            Toast.makeText(this, getResources().getString(R.string.intnet_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * position is the row index captured when the row was bound, and it is used to remove the bean
     * after the server confirms.
     */
    private void delete(final int position, RecordBean t) {
        if (HttpManager.isNetworkAvailable(ReservationRecordActivity.this)) {
            progressDialogShow("正在删除中，请稍后...");
            // userid and demandid are appended as query parameters naming the demand to delete.
            MyStringRequest myStringRequest = new MyStringRequest(getResources().getString(R.string.IP)
                    + getResources().getString(R.string.delDemand_action) + "&userid=" + uid + "&demandid=" + t.getDemandid(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if ("1".equals(jsonObject.getString("status"))) {
                                    // The row is removed only on status "1", but the server's
                                    // message is shown whatever the status.
                                    myBeans.remove(position);
                                    if (myBeans.size() == 0) {
                                        imageView.setVisibility(View.VISIBLE);
                                    } else {
                                        imageView.setVisibility(View.GONE);
                                    }
                                    // The existing adapter is notified instead of being rebuilt,
                                    // because it already wraps myBeans.
                                    adapter.notifyDataSetChanged();
                                }
                                Toast.makeText(ReservationRecordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT)
                                        .show();
                            } catch (JSONException e) {
                                // On a parse error the list is left as it was.
                                Toast.makeText(ReservationRecordActivity.this, getResources().getString(R.string.parse_err),
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            progressDialogDismiss();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the row stays in the list.
                            Toast.makeText(ReservationRecordActivity.this, getResources().getString(R.string.server_err),
                                    Toast.LENGTH_SHORT).show();
                            progressDialogDismiss();
                        }

                    });
            MyApplication.getRequestQueue().add(myStringRequest);
        } else {
            // Offline, no request is sent and the row stays.
            Toast.makeText(ReservationRecordActivity.this, getResources().getString(R.string.intnet_err), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Loads the itineraries matched to one demand over HTTP and shows them as an expandable list,
 * where a row can be opened to show per-segment flight details or picked to go on to confirmation.
 * onCreate reads the demand id and the round-trip marker from the intent, and then loadData's
 * response handler fills parallel lists by entry index and binds the outer adapter. Each row's
 * toggle calls setAdanpter on its two nested lists using the row position, and the select button
 * starts a one-way or round-trip confirmation screen. A non-empty "m_fan" extra switches parsing,
 * labels, toggling and selection into round-trip mode.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.AirLineDetailsBean;
import com.draberex.freefi.bean.PiPeiBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 匹配的行程
 */
public class YiPiPeiActivity extends BaseActivity {
    /**
     * Demand id from the "did" extra, sent as demandid in the list request.
     */
    private String did;
    private ListView ypp_xingcheng;
    private SP sp;
    /**
     * Parallel lists: index i of piPeiBeans, airLineDetailsBeans and fanairLineDetailsBeans all
     * describe the i-th entry of the response, which is also the row position in the outer list.
     */
    private List<PiPeiBean> piPeiBeans = new ArrayList<>();
    private List<List<AirLineDetailsBean>> airLineDetailsBeans = new ArrayList<>();
    /**
     * Round-trip marker from the "m_fan" extra: any non-empty value means round trip, and null or
     * empty means one way. It is forwarded unchanged to the round-trip confirmation screen.
     */
    private String isFan;
    private List<List<AirLineDetailsBean>> fanairLineDetailsBeans = new ArrayList<>();
    /**
     * Filled only in round-trip mode and empty otherwise; it is read only on the round-trip select
     * path, where it shares the row index.
     */
    private List<String> fanLineIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: did and isFan are set before loadData, because the request URL uses did
        // and the response handler reads isFan. initView also runs first, because the handler
        // binds ypp_xingcheng.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_pi_pei);
        did = getIntent().getStringExtra("did");
        initTitleView("匹配的行程");
        sp = new SP(this);
        isFan = getIntent().getStringExtra("m_fan");
        initView();
        loadData();
        MyActivityManager.getInstance().addActivity("YiPiPeiActivity", this);
    }

    private void initView() {
        ypp_xingcheng = (ListView) findViewById(R.id.yi_pi_pei_xing_cheng);
    }

    /**
     * Sends one GET for the matched lines and handles the reply in setViewData. The lists are only
     * appended to, so rows from a reply are added after any already held.
     */
    private void loadData() {
        HttpManager httpManager = new HttpManager() {
            @Override
            protected void setViewData(JSONObject jsonObject) {
                // A missing key such as "blist" in round-trip mode throws JSONException, which is
                // only printed. Rows parsed before the failure stay in the lists, but the adapter
                // is never set.
                try {
                    if ("1".equals(jsonObject.getString("status"))) {
                        JSONArray ja = jsonObject.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            String pipeiBean = ja.getJSONObject(i).getString("alist");//可配的行程基本信息
                            String airlineList = ja.getJSONObject(i).getString("vlist");//可配行程中往程的具体信息
                            List<AirLineDetailsBean> airLineDetailsFanBean = new ArrayList<>();//数据为空的时候，返回的是[],传到adapter的话会报异常,这样可以避免单程的时候出现空指针
                            if (!TextUtils.isEmpty(isFan)) {//只有往返才有返回的信息
                                String airlineListfan = ja.getJSONObject(i).getString("vblist");//可配的行程中返程的具体信息
                                // Each entry's "blist" lineid is kept at index i, so each row's
                                // select button passes its own return line.
                                fanLineIds.add(ja.getJSONObject(i).getJSONObject("blist").getString("lineid"));
                                airLineDetailsFanBean = JSON.parseArray(airlineListfan, AirLineDetailsBean.class);
                            }
                            PiPeiBean pipeib = JSON.parseObject(pipeiBean, PiPeiBean.class);
                            List<AirLineDetailsBean> airLineDetailsBean = JSON.parseArray(airlineList, AirLineDetailsBean.class);
                            // Every match starts collapsed, and the row binding below decides the
                            // expanded state from this flag.
                            pipeib.setZhanKai(false);
                            piPeiBeans.add(pipeib);
                            airLineDetailsBeans.add(airLineDetailsBean);
                            // Added even in one-way mode, as an empty list, so index i stays valid
                            // when setAdanpter binds the return list.
                            fanairLineDetailsBeans.add(airLineDetailsFanBean);
                        }
                        // One pipei_item row per PiPeiBean; the row position is the index into
                        // every parallel list.
                        ypp_xingcheng.setAdapter(new MyCommonAdapter<PiPeiBean>(YiPiPeiActivity.this, piPeiBeans, R.layout.pipei_item) {
                            @Override
                            public void convert(ViewHolder holder, final PiPeiBean p, final int position) {
                                final ImageView im = holder.getView(R.id.s_tag);
                                final TextView zhuangting = holder.getView(R.id.tingorzhuang);
                                final TextView zhuangtingcity = holder.getView(R.id.tingorzhuang_city);
                                final TextView ks = holder.getView(R.id.kaishi_jichang);
                                final TextView qu = holder.getView(R.id.qucheng);
                                final TextView fan = holder.getView(R.id.fancheng);
                                TextView m_xuanze = holder.getView(R.id.m_xuanze);
                                final NoScrollListView lv = holder.getView(R.id.xingcheng_xiangqing);
                                final NoScrollListView lvfan = holder.getView(R.id.xingcheng_xiangqing_fan);
                                TextView js = holder.getView(R.id.jieshu_jichang);
                                //0 为直飞（可能有经停城市）,1 为中转一次,其余显示中转次数
                                if ("0".endsWith(p.getNums())) {
                                    if (!TextUtils.isEmpty(p.getScity())) {
                                        zhuangting.setText("经停");
                                        zhuangtingcity.setText(p.getScity());
                                    } else {
                                        zhuangting.setText("");
                                        zhuangtingcity.setText("");
                                    }
                                } else if ("1".endsWith(p.getNums())) {
                                    zhuangting.setText("中转");
                                    zhuangtingcity.setText(p.getTcity());
                                } else {
                                    zhuangting.setText("中转");
                                    zhuangtingcity.setText(p.getNums() + "次");
                                }
                                holder.setText(R.id.starting, p.getBcity());
                                String[] lb = p.getLandtime().split(" ");
                                int length = lb.length;
                                // The trip label shown in brackets follows isFan alone, not
                                // anything in the match data.
                                String buytype = TextUtils.isEmpty(isFan) ? "单程" : "往返";
                                holder.setText(R.id.destination, p.getEcity());
                                holder.setText(R.id.dancheng, "(" + buytype + ")");
                                holder.setText(R.id.jingjicang, p.getShipspacelevel() + "(" + p.getShipspace() + ")");
                                holder.setText(R.id.m_price, "￥ " + p.getTotalprice());
                                ks.setText(p.getBairport());
                                js.setText(p.getEairport());
                                // One way opens TravelConfirmActivity with isyuding set. Round
                                // trip opens TravelConfirmFanActivity with this row's return
                                // lineid and the marker. Both forward the "m_date" extra this
                                // activity received.
                                m_xuanze.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (TextUtils.isEmpty(isFan)) {//单程
                                            Intent intent = new Intent(YiPiPeiActivity.this, TravelConfirmActivity.class);
                                            intent.putExtra("lineid", p.getLineid());
                                            intent.putExtra("isyuding", true);
                                            intent.putExtra("m_date", getIntent().getStringExtra("m_date"));
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(YiPiPeiActivity.this, TravelConfirmFanActivity.class);
                                            intent.putExtra("lineid", p.getLineid());
                                            intent.putExtra("fanlineid", fanLineIds.get(position));
                                            intent.putExtra("m_date", getIntent().getStringExtra("m_date"));
                                            intent.putExtra("m_fan", isFan);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                // Rebinds both nested lists to this row's segments on every click,
                                // before flipping state, so a reused view never keeps another
                                // row's segments. Expanding hides the airport labels and shows
                                // both lists, plus the qu/fan headers in round-trip mode only;
                                // collapsing reverses this. In one-way mode the return list holds
                                // the empty list, so only outbound segments appear.
                                View.OnClickListener toggle = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setAdanpter(lv, airLineDetailsBeans, position);
                                        setAdanpter(lvfan, fanairLineDetailsBeans, position);
                                        if (p.isZhanKai()) {
                                            p.setZhanKai(false);
                                            ks.setVisibility(View.VISIBLE);
                                            js.setVisibility(View.VISIBLE);
                                            qu.setVisibility(View.GONE);
                                            fan.setVisibility(View.GONE);
                                            lv.setVisibility(View.GONE);
                                            lvfan.setVisibility(View.GONE);
                                            im.setImageDrawable(getResources().getDrawable(R.drawable.zhankai));
                                        } else {
                                            if (!TextUtils.isEmpty(isFan)) {
                                                qu.setVisibility(View.VISIBLE);
                                                fan.setVisibility(View.VISIBLE);
                                            }
                                            p.setZhanKai(true);
                                            ks.setVisibility(View.GONE);
                                            js.setVisibility(View.GONE);
                                            lv.setVisibility(View.VISIBLE);
                                            lvfan.setVisibility(View.VISIBLE);
                                            im.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
                                        }
                                    }
                                };
                                im.setOnClickListener(toggle);
                                // A reused row view may still show the state of the match it showed
                                // before. The toggle, run once more with the flag flipped, sets it to
                                // this match's state, with this match's details when expanded.
                                if (p.isZhanKai() || lv.getVisibility() == View.VISIBLE) {
                                    p.setZhanKai(!p.isZhanKai());
                                    toggle.onClick(im);
                                }

                            }
                        });
                    } else {
                        // Any status other than "1" shows the server's message as a toast and sets
                        // no adapter.
                        Toast.makeText(YiPiPeiActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The URL joins the IP and action string resources, then the demand id and the logged-in
        // user's uid from SP. The loading text and this activity are handed to HttpManager.
        httpManager.commonHttpGet(getResources().getString(R.string.IP) + getResources().getString(R.string.demandlineList_action) + "&demandid=" + did + "&userid=" + sp.getLogingMessage().get("uid"),this,"加载中...");
    }

    /**
     * Binds beans.get(index) into lv, where index is the outer row position and beans is the
     * outbound or return segment lists. A new adapter is built on each call.
     */
    private void setAdanpter(ListView lv, final List<List<AirLineDetailsBean>> beans, final int index) {
        lv.setAdapter(new MyCommonAdapter<AirLineDetailsBean>(YiPiPeiActivity.this, beans.get(index), R.layout.airline_details_list_item) {
            @Override
            public void convert(ViewHolder holder, AirLineDetailsBean t, final int position) {
                // The last segment hides mb_layout, which holds the transfer info set below. For
                // three segments, rows 0 and 1 show it and row 2 does not.
                if (position == beans.get(index).size() - 1) {
                    holder.getView(R.id.mb_layout).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.mb_layout).setVisibility(View.VISIBLE);
                }
                final TextView add_one = holder.getView(R.id.add_one);
                final TextView add_two = holder.getView(R.id.add_two);
                TextView jtCity = holder.getView(R.id.jingting_city);
                // An empty staytime means no stop within the segment, so it shows the plain line
                // image and the total flight time. Otherwise it shows the stop city, the stop
                // image and "经停" followed by the stay time.
                if (TextUtils.isEmpty(t.getStaytime())) {
                    jtCity.setVisibility(View.GONE);
                    holder.setImageResource(R.id.img_, R.drawable.gray_partline);
                    holder.setText(R.id.duration, t.getTotalflytime());
                } else {
                    jtCity.setVisibility(View.VISIBLE);
                    jtCity.setText(t.getStaycity());
                    holder.setImageResource(R.id.img_, R.drawable.gray_partlineting);
                    holder.setText(R.id.duration, "经停 " + t.getStaytime());
                }
                holder.setText(R.id.air1, t.getBeginairport() + t.getFlyterminal());
                holder.setText(R.id.air2, t.getEndairport() + t.getLandterminal());
                // Times are split on spaces. The first part goes into the main time view, and a
                // second part goes into add_one or add_two only when there are exactly two parts.
                // With no space, or more than one, the extra view is hidden.
                String[] vb = t.getFlytime().split(" ");
                String[] vb2 = t.getLandtime().split(" ");
                holder.setText(R.id.land_time, vb2[0]);
                if (vb2.length == 2) {
                    add_two.setText(vb2[1]);
                    add_two.setVisibility(View.VISIBLE);
                } else {
                    add_two.setVisibility(View.GONE);
                }
                holder.setText(R.id.fly_time, vb[0]);
                if (vb.length == 2) {
                    add_one.setText(vb[1]);
                    add_one.setVisibility(View.VISIBLE);
                } else {
                    add_one.setVisibility(View.GONE);
                }
                holder.setText(R.id.air_company, t.getAirlinecompanycn());
                holder.setText(R.id.air_number, t.getVoyageno());
                holder.setText(R.id.air_type, t.getAircraftmodel());
                //在过站时候有以下赋值
                if (position < beans.get(index).size() - 1) {
                    holder.setText(R.id.zhuan_place, t.getEndcity());
                    holder.setText(R.id.stop_time, "停留" + beans.get(index).get(position + 1).getTurntime());
                }
            }
        });
    }
}

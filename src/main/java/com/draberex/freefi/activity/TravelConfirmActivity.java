/*
 * Shows the booking confirmation screen for one flight line on one day, using the lineid, m_date
 * and isyuding values passed in the launching Intent. One GET request loads the fare, the refund
 * and rescheduling rules, the bookable dates and the flight segments, fills the views, and opens a
 * calendar popup. In that popup the user can pick another day and fare; confirming copies the
 * fare's prices onto the screen and reloads the rules when the fare id changes. Passengers and the
 * invoice mailing address come back from other screens through onActivityResult. The confirm
 * button checks seats and departure time, then submitNeed validates the form and sends the order.
 */
package com.draberex.freefi.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.AddressBean;
import com.draberex.freefi.bean.AirLineDetailsBean;
import com.draberex.freefi.bean.CustomDate;
import com.draberex.freefi.bean.DateBean;
import com.draberex.freefi.bean.LKBean;
import com.draberex.freefi.bean.PiPeiBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.CalendarCard;
import com.draberex.freefi.view.NoScrollListView;
import com.draberex.freefi.view.PopCalendar;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelConfirmActivity extends BaseActivity {

    /**
     * Its checked-change listener sets taitouType to "1" when the personal button is checked and
     * to "2" for any other button.
     */
    private RadioGroup radioGroup;
    private TextView tv_date, qu_timeselect, seat_num,
            w_add, ejichang, all_time, btime, etime, bjichang, taitou_content;
    /**
     * These price and cabin views are filled first by setPiPeiData and later by the calendar's
     * confirm button. seat_num's text also decides whether the confirm button will submit.
     */
    private TextView city_se_time, piaojia, shuifei, all, cangwei;
    private SP sp;
    private PopCalendar mCalendar;
    private TextView tui, gai, remark;
    /**
     * Rule texts are set from the rlist part of the first response, or from the rule request made
     * when the fare changes. setPiPeiData copies them into tui, gai and remark.
     */
    private String tuipiao, gaiqi, beizhu, taitouType;
    private Button queren;
    /**
     * Holds the passengers returned by the picker under request code 100. submitNeed joins their
     * passenger ids, and the row delete button removes entries from this same list.
     */
    private List<LKBean> mData = new ArrayList<>();
    private CheckBox is_invoice;//是否需要发票
    private LinearLayout fapiao_layout;//发票布局
    /**
     * Sent as the iswant parameter: "1" while the invoice checkbox is checked, "0" otherwise.
     */
    private String isNeedInvoice = "0";
    private NoScrollListView c_listView;
    private List<AddressBean> mAddressBean = new ArrayList<>();
    /**
     * m_date is a dash-separated date with the year first, because initPup splits it on "-". It is
     * the date sent to the server. Cell clicks in the calendar change it, and closing the popup
     * resets it to tv_date.
     */
    private String m_date, lineid;
    private NoScrollListView listView;
    private boolean isyuding;
    /**
     * Flight segments from vlist, shown one row per segment in listView.
     */
    private List<AirLineDetailsBean> airLineDetailsBeans;
    private LinearLayout layout;
    private ImageView imageView;
    private ImageView contactImg;
    private int[] screens = new int[3];
    /**
     * Every bookable day from dlist, converted to Date and handed to the calendar popup when it is
     * built.
     */
    private List<Date> mDates = new ArrayList<Date>();
    /**
     * Bookable days as returned by the server. When the screen is not in isyuding mode and this
     * list is non-empty, its first entry is the calendar's start day.
     */
    private List<DateBean> datebeans = new ArrayList<>();
    private boolean ishaveset;//是否有可选日期
    /**
     * Matched fare from the alist part of the response. It stays null when alist is "null", and
     * the confirm button then treats the line as having no seats.
     */
    private PiPeiBean piPeiBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_travel_confirm);
        // m_date and isyuding are read before initView, because initView calls getData, which puts
        // m_date into the request URL.
        m_date = getIntent().getStringExtra("m_date");
        isyuding = getIntent().getBooleanExtra("isyuding", false);
        initTitleView("行程确认");
        sp = new SP(TravelConfirmActivity.this);
        initView();
        screens = SiHeUtil.getScreenWidth(this);
        MyActivityManager.getInstance().addActivity("TravelConfirmActivity", this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    mData = (List<LKBean>) data
                            .getSerializableExtra("cdata");
                    if (mData.size() > 0) {
                        // The adapter wraps mData itself, so deleting a row edits the list that
                        // submitNeed later reads.
                        c_listView.setAdapter(new MyCommonAdapter<LKBean>(
                                this, mData, R.layout.chengke_list_item) {

                            @Override
                            public void convert(ViewHolder holder, LKBean t, final int position) {
                                holder.setText(R.id.c_name, t.getPassengername());
                                holder.setText(R.id.body_id, t.getTheid());
                                holder.getView(R.id.c_delete).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // position is the one captured when this row was bound.
                                        // notifyDataSetInvalidated then redraws the list, and
                                        // every remaining row rebinds with its new index.
                                        TravelConfirmActivity.this.mData.remove(position);
                                        notifyDataSetInvalidated();
                                    }
                                });
                            }
                        });
                    }
                    break;
                case 200:
                    mAddressBean = (List<AddressBean>) data
                            .getSerializableExtra("fdata");
                    if (mAddressBean.size() > 0) {
                        // Only the first returned address is used. Its text fills taitou_content,
                        // which submitNeed sends URL-encoded as invoiceheader.
                        taitou_content.setText(mAddressBean.get(0).getA_address());
                    }
                    break;
                case 300:
                    ContentResolver contentResolver = getContentResolver();
                    Uri contactData = data.getData();
                    @SuppressWarnings("deprecation")
                    Cursor cursor = managedQuery(contactData, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                                null,
                                null);
                        while (phones.moveToNext()) {
                            String phoneNumber = phones
                                    .getString(phones
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Strips every character that is not a digit, so a number written with
                            // spaces, dashes or a leading plus becomes digits only.
                            phoneNumber = phoneNumber.replaceAll("[^0-9]", "");

                        }
                        phones.close();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the flight summary and fare views from the matched fare. It runs in getData after the
     * rlist rules have been parsed from the same response, so tuipiao, gaiqi and beizhu are
     * already set when they are copied into the rule views.
     */
    private void setPiPeiData(PiPeiBean bean) {
        city_se_time.setText(bean.getBcity() + "——" + bean.getEcity());
        all_time.setText("飞行时长 " + bean.getTotaltime());
        btime.setText(bean.getFlytime());
        // Landing time may carry a suffix after a space. For example "08:30 +1" splits into
        // ["08:30", "+1"]: etime shows "08:30" and w_add shows "+1". A bare "08:30" hides w_add.
        String[] vb2 = bean.getLandtime().split(" ");

        if (vb2.length == 2) {
            w_add.setText(vb2[1]);
            w_add.setVisibility(View.VISIBLE);
        } else {
            w_add.setVisibility(View.GONE);

        }
        etime.setText(vb2[0]);
        bjichang.setText(bean.getBairport());
        ejichang.setText(bean.getEairport());
        // Without a cabin level, seat_num is set to "0", and the confirm button then refuses to
        // book.
        if (bean.getShipspacelevel() != null) {
            cangwei.setText(bean.getShipspacelevel() + "(" + bean.getShipspace() + ")");
            seat_num.setText(bean.getSeatnums());
        } else {
            cangwei.setText("");
            seat_num.setText("0");
        }
        piaojia.setText(bean.getFprice());
        shuifei.setText(bean.getTprice());
        all.setText(bean.getTotalprice());
        tui.setText(tuipiao);
        gai.setText(gaiqi);
        remark.setText(beizhu);

    }

    /**
     * Binds every view and click handler and starts the first data load. Views bound after the
     * getData call are still ready in time, because Volley delivers the response later on the main
     * thread, after this method returns.
     */
    private void initView() {
        contactImg = (ImageView) findViewById(R.id.system_cotacts);
        // Opens the system contact picker. The result arrives in onActivityResult as request code
        // 300.
        contactImg.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 300);
        });
        taitou_content = (TextView) findViewById(R.id.taitou_content);
        is_invoice = (CheckBox) findViewById(R.id.is_invoice);
        fapiao_layout = (LinearLayout) findViewById(R.id.taitou_layout);
        radioGroup = (RadioGroup) findViewById(R.id.taitou_type);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (group.getCheckedRadioButtonId() == R.id.personal)
                taitouType = "1";
            else
                taitouType = "2";
        });
        // The invoice layout is visible only while invoicing is requested. Its state also controls
        // whether submitNeed requires a mailing address.
        is_invoice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                fapiao_layout.setVisibility(View.VISIBLE);
                isNeedInvoice = "1";
            } else {
                isNeedInvoice = "0";
                fapiao_layout.setVisibility(View.GONE);
            }
        });
        taitou_content.setOnClickListener(v -> {
            // A missing or empty "uid" in the login data sends the user to LoginActivity instead
            // of the address picker.
            if (TextUtils.isEmpty(sp.getLogingMessage().get("uid"))) {
                startActivity(new Intent(TravelConfirmActivity.this, LoginActivity.class));
            } else {
                Intent intent = new Intent(TravelConfirmActivity.this, DizhiActivity.class);
                intent.putExtra("isshowchecked", true);
                // The current address list and isshowchecked go to DizhiActivity. The chosen list
                // comes back under request code 200.
                intent.putExtra("adbean", (Serializable) mAddressBean);
                startActivityForResult(intent, 200);
            }
        });
        seat_num = (TextView) findViewById(R.id.seat_num);
        w_add = (TextView) findViewById(R.id.w_add);
        city_se_time = (TextView) findViewById(R.id.be_time);
        all_time = (TextView) findViewById(R.id.all_time);
        btime = (TextView) findViewById(R.id.begin_p);
        etime = (TextView) findViewById(R.id.end_p);
        bjichang = (TextView) findViewById(R.id.begin_t);
        ejichang = (TextView) findViewById(R.id.end_t);
        cangwei = (TextView) findViewById(R.id.cangwei);
        piaojia = (TextView) findViewById(R.id.piaojia);
        shuifei = (TextView) findViewById(R.id.suifei);
        all = (TextView) findViewById(R.id.heji);
        tui = (TextView) findViewById(R.id.tui_tv);
        gai = (TextView) findViewById(R.id.gai_tv);
        remark = (TextView) findViewById(R.id.remark_tv);
        queren = (Button) findViewById(R.id.wo_queren);
        lineid = getIntent().getStringExtra("lineid");
        // A line id is required. Without one, the activity finishes, although the rest of initView
        // still runs because finish() does not return early.
        if (!TextUtils.isEmpty(lineid)) {
            getData();
        } else {
            finish();
        }
        qu_timeselect = (TextView) findViewById(R.id.qu_timeselect);
        qu_timeselect.setText("选择日期");
        tv_date = (TextView) findViewById(R.id.cj_time);
        tv_date.setText(m_date);
        findViewById(R.id.add_ck).setOnClickListener(v -> {
            if (TextUtils.isEmpty(sp.getLogingMessage().get("uid"))) {
                startActivity(new Intent(TravelConfirmActivity.this, LoginActivity.class));
            } else {
                Intent intent = new Intent(TravelConfirmActivity.this, LvKeActivity.class);
                intent.putExtra("isshowchecked", true);
                // The current passenger list goes along to LvKeActivity. The updated list returns
                // under request code 100.
                intent.putExtra("lkbean", (Serializable) mData);
                startActivityForResult(intent, 100);
            }
        });
        queren.setOnClickListener(v -> {
            // seat_num is "0" only when the fare has no cabin level or the calendar reported no
            // seats. Any other text goes on to submitNeed, which rejects an empty one. Without a
            // matched fare (piPeiBean) the line counts as having no seats as well.
            if (piPeiBean != null && !"0".equals(seat_num.getText())) {
                // A same-day flight can only be booked up to one hour before departure
                if (m_date.equals(SiHeUtil.dateToString(new Date()))) {
                    // The departure instant is built from m_date and the fare's flytime, and it
                    // must be at least 3,600,000 ms ahead of now. For example, a 14:00 departure
                    // checked at 13:30 leaves 1,800,000 ms, so a toast is shown instead of
                    // submitting.
                    if (SiHeUtil.stringToTime(m_date + " " + piPeiBean.getFlytime()).getTime() - System.currentTimeMillis() >= 1000 * 60 * 60) {
                        // The button is disabled before submitting to block double orders.
                        // submitNeed re-enables it on each rejection it detects.
                        queren.setEnabled(false);
                        submitNeed();
                    } else
                        Toast.makeText(TravelConfirmActivity.this, "飞机已起飞或者即将起飞，请重新选择行程", Toast.LENGTH_LONG)
                                .show();
                } else {
                    queren.setEnabled(false);
                    submitNeed();
                }
            } else
                Toast.makeText(TravelConfirmActivity.this, "所选之日已无座位,请选择其他日期", Toast.LENGTH_LONG)
                        .show();
        });
        findViewById(R.id.xc_time_layout).setOnClickListener(v -> {
            // mCalendar is null until getData has succeeded and called initPup, so taps before
            // that do nothing.
            if (mCalendar != null) {
                PopCalendar.show();
                // Uses the same start-day choice as getData: the first bookable day when not in
                // isyuding mode and days exist, otherwise m_date.
                if (!isyuding && ishaveset) {
                    PopCalendar.getData(TravelConfirmActivity.this, lineid, datebeans.get(0).getD(), 0, 0);
                } else {
                    PopCalendar.getData(TravelConfirmActivity.this, lineid, m_date, 0, 0);
                }
            }
        });
        // Gives the segment adapter an empty list when the response has no vlist.
        airLineDetailsBeans = new ArrayList<>();
        listView = (NoScrollListView) findViewById(R.id.m_list);
        c_listView = (NoScrollListView) findViewById(R.id.chengke_list);
        layout = (LinearLayout) findViewById(R.id.zhankai_layout);
        imageView = (ImageView) findViewById(R.id.zhankai);
        // Toggles the expandable detail layout and swaps the arrow drawable to match.
        imageView.setOnClickListener(v -> {
            if (layout.getVisibility() == View.VISIBLE) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.zhankai));
                layout.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
                layout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Sends one GET for the line and date, then fills rules, fare, bookable dates, calendar and
     * segments from the response. The parts are handled in that order. Only a status of "1" fills
     * the screen; any other status shows a server error toast.
     */
    private void getData() {
        if (HttpManager.isNetworkAvailable(this)) {
            progressDialogShow(getResources().getString(R.string.loading));
            String url = getResources().getString(R.string.IP)
                    + getResources().getString(R.string.airlineMsg_action) + "&lineid=" + lineid + "&date=" + m_date;

            MyStringRequest myStringRequest = new MyStringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("test", "response=" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if ("1".equals(jsonObject.getString("status"))) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                            // A JSON null read with getString comes back as the text "null". That
                            // is why each part is compared with that string before it is parsed.
                            if (!jsonObject2.getString("rlist").equals("null")) {
                                JSONObject FareData = jsonObject2.getJSONObject("rlist");
                                tuipiao = FareData.getString("refundrule");
                                gaiqi = FareData.getString("reschedulerule");
                                beizhu = FareData.getString("remark");
                            }
                            if (!jsonObject2.getString("alist").equals("null")) {
                                piPeiBean = JSON.parseObject(jsonObject2.getString("alist"), PiPeiBean.class);
                                setPiPeiData(piPeiBean);
                            }
                            if (!jsonObject2.getString("dlist").equals("null")) {
                                datebeans = JSON.parseArray(jsonObject2.getString("dlist"), DateBean.class);
                                // An empty dlist leaves ishaveset false, so the calendar starts on
                                // m_date.
                                if (datebeans.size() > 0) {
                                    ishaveset = true;
                                    for (DateBean dbean : datebeans) {
                                        mDates.add(SiHeUtil.stringToDate(dbean.getD()));
                                    }
                                }
                            }
                            // The popup is built once the bookable dates are known, then asked to
                            // load the start day's data, and then shown straight away.
                            if (!isyuding && ishaveset) {
                                initPup(datebeans.get(0).getD());
                                PopCalendar.getData(TravelConfirmActivity.this, lineid, datebeans.get(0).getD(), 0, 0);
                            } else {
                                initPup(m_date);
                                PopCalendar.getData(TravelConfirmActivity.this, lineid, m_date, 0, 0);
                            }
                            PopCalendar.show();
                            String vbString1 = jsonObject2.getString("vlist");

                            if (!vbString1.equals("null")) {
                                airLineDetailsBeans = JSON.parseArray(vbString1, AirLineDetailsBean.class);
                            }
                            listView.setAdapter(new MyCommonAdapter<AirLineDetailsBean>(TravelConfirmActivity.this, airLineDetailsBeans, R.layout.airline_details_list_item) {
                                @Override
                                public void convert(ViewHolder holder, AirLineDetailsBean t, int position) {
                                    // The last segment has no following connection, so its
                                    // connector block is hidden.
                                    if (position == airLineDetailsBeans.size() - 1) {
                                        holder.getView(R.id.mb_layout).setVisibility(View.GONE);
                                    } else {
                                        holder.getView(R.id.mb_layout).setVisibility(View.VISIBLE);
                                    }
                                    TextView add_one = holder.getView(R.id.add_one);
                                    TextView add_two = holder.getView(R.id.add_two);
                                    TextView jtCity = holder.getView(R.id.jingting_city);
                                    // An empty staytime means a direct segment: the plain line
                                    // image and total flying time are shown. Otherwise the stop
                                    // city and stop time appear.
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
                                    // Departure and landing times use the same "time suffix" split
                                    // as setPiPeiData. The suffix view is shown only when a second
                                    // part exists.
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
                                    holder.setText(R.id.air_company, t
                                            .getAirlinecompanycn());
                                    holder.setText(R.id.air_number, t.getVoyageno());
                                    holder.setText(R.id.air_type, t.getAircraftmodel());
                                    // For every segment except the last, the transfer city is this
                                    // segment's end city, and the layover shown is the next
                                    // segment's turntime.
                                    if (position < airLineDetailsBeans.size() - 1) {
                                        holder.setText(R.id.zhuan_place, t.getEndcity());
                                        holder.setText(R.id.stop_time, "停留" + airLineDetailsBeans.get(position + 1).getTurntime());
                                    }
                                }

                            });
                        } else {
                            Toast.makeText(TravelConfirmActivity.this, getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(TravelConfirmActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // Reached after both a handled response and a JSON parse failure, so the
                    // loading dialog closes in either case.
                    progressDialogDismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(TravelConfirmActivity.this, getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
                    progressDialogDismiss();

                }
            });

            MyApplication.getRequestQueue().add(myStringRequest);
        } else {
            Toast.makeText(this, getResources().getString(R.string.intnet_err), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Builds the calendar popup anchored at the bottom of m_layou. The year and month of its first
     * page are parsed from initdate, which must have them as its first two dash-separated parts.
     * m_date, lineid and the bookable dates in mDates are passed along as well.
     */
    private void initPup(String initdate) {
        String[] dates = initdate.split("-");
        mCalendar = PopCalendar
                .getInstance(TravelConfirmActivity.this,
                        findViewById(R.id.m_layou), Gravity.BOTTOM,
                        new CalendarCard.OnCellClickListener() {

                            @Override
                            public void clickDate(CustomDate date) {
                                // m_date changes on every cell click, and tv_date only on confirm.
                                // Closing the popup sets m_date back to tv_date, and the fare
                                // back to its fare, so submitNeed sends the confirmed ones.
                                m_date = date.toString();
                            }

                            @Override
                            public void changeDate(CustomDate date) {
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A confirm counts only when the calendar holds a non-empty fare
                                // price that is not the text "null". Otherwise nothing changes and
                                // the popup stays open.
                                if (!TextUtils.isEmpty(PopCalendar.fprice) && !"null".equals(PopCalendar.fprice)) {
                                    tv_date.setText(m_date);
                                    cangwei.setText(PopCalendar.shipspacelevel + "(" + PopCalendar.shipspace + ")");
                                    piaojia.setText(PopCalendar.fprice);
                                    shuifei.setText(PopCalendar.tprice);
                                    all.setText(PopCalendar.totalprice);
                                    seat_num.setText(PopCalendar.seatnums);
                                    mCalendar.dismiss();
                                    // A different fare was picked, so reload its refund and rescheduling rules
                                    if (piPeiBean != null && !PopCalendar.fareid.equals(piPeiBean.getFareid())) {

                                        // The setViewData override reads refundrule,
                                        // reschedulerule and remark from the response's data
                                        // object and shows them. A parse error leaves the previous
                                        // rules in place.
                                        HttpManager manager = new HttpManager() {

                                            @Override
                                            protected void setViewData(JSONObject jsonObject) {
                                                try {
                                                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                                    tuipiao = jsonObject2.getString("refundrule");
                                                    gaiqi = jsonObject2.getString("reschedulerule");
                                                    beizhu = jsonObject2.getString("remark");
                                                    tui.setText(tuipiao);
                                                    gai.setText(gaiqi);
                                                    remark.setText(beizhu);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                        };
                                        String url = getResources().getString(R.string.IP) + getResources().getString(R.string.getRuleList_action)
                                                + "&fareid=" + PopCalendar.fareid;
                                        manager.commonHttpGet(url, TravelConfirmActivity.this, "加载中...");
                                    }

                                }

                            }
                        }, new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                // A day only tapped loaded its own fare, so the shown day's fare
                                // is loaded again with the shown date.
                                if (!m_date.equals(tv_date.getText().toString())) {
                                    m_date = tv_date.getText().toString();
                                    PopCalendar.getData(TravelConfirmActivity.this, lineid, m_date, 0, 0);
                                }
                            }
                        }, lineid, m_date, Integer.parseInt(dates[0]),
                        Integer.parseInt(dates[1]), mDates, 0, 0);


    }

    /**
     * Checks seats, passengers and, when an invoice is wanted, a mailing address. If all pass, it
     * sends the order as a GET request. Only the piPeiBean check in the confirm button comes
     * before it, so getLineid here never runs on a null fare.
     */
    private void submitNeed() {

        // An empty seat text means no seat count was reported for the chosen day.
        if (TextUtils.isEmpty(seat_num.getText())) {
            Toast.makeText(TravelConfirmActivity.this, "当日无座", Toast.LENGTH_SHORT).show();
            queren.setEnabled(true);
            return;
        }
        boolean tag = true;
        // Passengers are checked first. The address is checked only when there is at least one
        // passenger and the invoice box is ticked. With the box unticked, tag stays true.
        if (mData.size() == 0) {
            tag = false;
            queren.setEnabled(true);
            Toast.makeText(TravelConfirmActivity.this, "请添加乘客", Toast.LENGTH_SHORT).show();
        } else if (is_invoice.isChecked()) {
            if (mAddressBean.size() == 0) {
                queren.setEnabled(true);
                tag = false;
                Toast.makeText(TravelConfirmActivity.this, "请添加行程单邮寄地址", Toast.LENGTH_SHORT).show();
            } else
                tag = true;
        }
        if (tag) {
            HttpManager httpManager = new HttpManager() {

                @Override
                protected void setViewData(JSONObject jsonObject) {
                    try {
                        Toast.makeText(TravelConfirmActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Status "1" opens OrderConfirmActivity with the new order id and leaves
                        // the button disabled. Any other status re-enables it so the user can
                        // retry.
                        if ("1".equals(jsonObject.getString("status"))) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                            Intent intent = new Intent(TravelConfirmActivity.this, OrderConfirmActivity.class);
                            intent.putExtra("orderid", jsonObject2.getString("orderid"));
                            intent.putExtra("ordertype", "1");
                            startActivity(intent);
                        } else {
                            queren.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        queren.setEnabled(true);
                        Toast.makeText(TravelConfirmActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            };
            // Joins passenger ids with commas and then drops the trailing one. For example, ids 12
            // and 15 give "12,15," and then "12,15". mData is non-empty here, so the substring has
            // at least one character to cut.
            StringBuffer stringBuffer = new StringBuffer();
            for (LKBean lk : mData) {
                stringBuffer.append(lk.getPassengerid() + ",");
            }
            String invoiceheader = null;
            try {
                // UTF-8 is always supported by Java, so the header text is percent-encoded and the
                // catch block does not run.
                invoiceheader = URLEncoder.encode(taitou_content.getText().toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String passengerid = stringBuffer.substring(0, stringBuffer.length() - 1);
            // lineid comes from the matched fare. fareid comes from PopCalendar.fareid, the fare
            // last loaded in the calendar, which can differ from piPeiBean's fare after a date
            // change.
            String url = getResources().getString(R.string.IP) + getResources().getString(R.string.saveOrder_action) + "&userid=" + sp.getLogingMessage().get("uid") + "&lineid="
                    + piPeiBean.getLineid() + "&fareid="
                    + PopCalendar.fareid + "&passengerid="
                    + passengerid + "&date="
                    + m_date + "&iswant="
                    + isNeedInvoice
                    + "&invoiceheader="
                    + invoiceheader;
            httpManager.commonHttpGet(url, TravelConfirmActivity.this, "确认中...");

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup exists only if getData succeeded, hence the null check before releasing it.
        if (mCalendar != null) {
            mCalendar.destroy();
        }

    }


}

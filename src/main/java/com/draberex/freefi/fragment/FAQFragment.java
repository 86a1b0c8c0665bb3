/*
 * Shows one group of frequently asked questions as a numbered list. The group is chosen by the
 * type string given to the constructor and kept in the fragment arguments. onCreateView reads the
 * type back, finds the list, and sends a single request whose JSON answer fills the list through a
 * row adapter. The list stays empty, and a toast explains why, when there is no network, when the
 * server reports a failure, or when the answer cannot be parsed.
 */
package com.draberex.freefi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.FAQBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常见问题列表Fragment
 */
public class FAQFragment extends Fragment {
	
	private ListView listView;
	/**
	 * Replaced as a whole by the parsed array on each successful answer. Nothing is ever appended
	 * to it.
	 */
	private List<FAQBean> data = new ArrayList<FAQBean>();
	private String type;
	
	/**
	 * Used when the system recreates the fragment. The type then comes only from the arguments
	 * bundle.
	 */
	public FAQFragment() {
	}

	/**
	 * The type string is appended unchanged to the query as "&type=", so it selects which group of
	 * questions the server returns. It is kept in the arguments, so a page that the system makes
	 * again after a rotation asks for the same group.
	 */
	public FAQFragment(String type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.faq, null);
		// The type is taken from the arguments, not the field, because a page recreated through
		// the no-argument constructor has an empty field.
		type = getArguments().getString("type");
		initView(view);
		LoadData();
		return view;
	}
	
	private void initView(View view){
		listView = (ListView) view.findViewById(R.id.faq_list);
	}
	
	/**
	 * Sends one GET built from two string resources and the type. Volley calls the listener or the
	 * error listener on the main thread, and the adapter is only set on a status of "1".
	 */
	private void LoadData() {
		if (HttpManager.isNetworkAvailable(getActivity())) {
			MyStringRequest myStringRequest = new MyStringRequest(getResources().getString(R.string.IP) 
					+ getResources().getString(R.string.questionMsg_action) + "&type=" + type, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							// A screen left before the answer has no activity to show it in.
							if (getActivity() == null) return;
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								if("1".equals(jsonObject.getString("status"))){
									data = JSON.parseArray(jsonObject.getString("data"), FAQBean.class);
									// A new adapter is set for each successful answer, so a second
									// load shows only the new list.
									listView.setAdapter(new MyCommonAdapter<FAQBean>(getActivity(), data, R.layout.faq_item){
										@Override
										public void convert(ViewHolder holder, FAQBean t,int position) {
											// Numbers rows from 1: position 0 with title "Refunds"
											// shows "1.Refunds".
											holder.setText(R.id.faq_title, (position+1) + "." + t.getTitle());
											holder.setText(R.id.faq_content, t.getContent());
										}
									});
								} else{
									// A status other than "1" shows the server's message text and
									// leaves the list as it was.
									Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Reached when the body is not JSON, or when it lacks status, data
								// or message.
								Toast.makeText(getActivity(), getResources().getString(R.string.parse_err), Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (getActivity() == null) return;
							Toast.makeText(getActivity(), getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
						}
			});
			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			// Without a network no request is queued, and the list stays empty until the page is
			// created again.
			Toast.makeText(getActivity(), getResources().getString(R.string.intnet_err), Toast.LENGTH_SHORT).show();
		}
	}
}

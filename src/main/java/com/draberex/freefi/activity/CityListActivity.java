/*
 * Lets the user pick a city from a sorted list that narrows as they type. onCreate sorts the full
 * list once into cities and copies it into shown, which the adapter draws and the click handler
 * indexes; filter rebuilds shown in place from cities on every edit. The "search" extra decides
 * what a tap does: it either opens SearchActivity for the city or returns the city to the caller,
 * and the screen closes in both cases.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.draberex.freefi.R;
import com.draberex.freefi.adapter.CityData;
import com.draberex.freefi.bean.CityItem;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.widget.ContactItemComparator;
import com.draberex.freefi.widget.ContactItemInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市选择。Without extras it is a picker returning "cname", "cid" and "gid"; with the "search"
 * extra a picked city opens its routes in SearchActivity.
 */
public class CityListActivity extends BaseActivity {
	private List<ContactItemInterface> cities;
	/**
	 * The adapter reads this same list object directly, so filter clears and refills it rather
	 * than assigning a new list, which the adapter would never see.
	 */
	private List<ContactItemInterface> shown = new ArrayList<ContactItemInterface>();
	private MyCommonAdapter<ContactItemInterface> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		cities = CityData.getSampleContactList(getString(R.string.citydata));
		Collections.sort(cities, new ContactItemComparator());
		shown.addAll(cities);
		initView();
	}

	private void initView() {
		findViewById(R.id.city_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new MyCommonAdapter<ContactItemInterface>(this, shown, R.layout.city_item) {
			@Override
			public void convert(ViewHolder holder, ContactItemInterface item, int position) {
				holder.setText(R.id.cityName, item.getDisplayInfo());
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index shown, not cities, so a tap after filtering gets the city
				// actually on screen.
				ContactItemInterface city = shown.get(position);
				if (getIntent().getBooleanExtra("search", false)) {
					Intent intent = new Intent(CityListActivity.this, SearchActivity.class);
					intent.putExtra("cid", city.getID());
					intent.putExtra("city", city.getDisplayInfo());
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("cname", city.getDisplayInfo());
					intent.putExtra("cid", city.getID());
					intent.putExtra("gid", city.getGID());
					setResult(RESULT_OK, intent);
				}
				// Finishing after starting SearchActivity drops the picker from the back stack; in
				// picker mode, leaving through city_back instead sets no result, so the caller
				// gets RESULT_CANCELED.
				finish();
			}
		});
		((EditText) findViewById(R.id.input_search_query)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed and lowercased, so "  Abc " is matched as "abc"; an empty
				// box shows every city, since any string contains and starts with "".
				filter(s.toString().trim().toLowerCase());
			}
		});
	}

	/**
	 * Keeps the cities whose name contains the query or whose full pinyin (the index) or short pinyin
	 * starts with it.
	 */
	private void filter(String query) {
		shown.clear();
		for (ContactItemInterface city : cities) {
			// Every entry is cast to CityItem to get the short pinyin, so the list may hold only
			// CityItem objects.
			if (city.getDisplayInfo().contains(query) || city.getItemForIndex().startsWith(query)
					|| ((CityItem) city).getSp().startsWith(query)) {
				shown.add(city);
			}
		}
		adapter.notifyDataSetChanged();
	}
}

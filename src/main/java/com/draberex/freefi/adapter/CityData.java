/*
 * Parses a city JSON document into a list of CityItem rows for a contact-style list widget,
 * keeping the order of the "cities" array.
 */
package com.draberex.freefi.adapter;

import com.draberex.freefi.bean.CityItem;
import com.draberex.freefi.widget.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityData {
	
	/**
	 * Returns an empty list, not null, if parsing fails at the start; a failure partway through
	 * keeps the items added before it.
	 */
	public static List<ContactItemInterface> getSampleContactList(String cityJson) {
	    List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();

	    try {
	    	JSONObject jo = new JSONObject(cityJson);
	    	JSONArray ja1= jo.getJSONArray("cities");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject jsonOb = ja1.getJSONObject(i);
				// Each entry must have all five keys, because getString throws on a missing one
				// and that ends the loop for all later entries.
				String cn=jsonOb.getString("city");
				String qp=jsonOb.getString("qp");
				String sp=jsonOb.getString("sp");
				String id=jsonOb.getString("id");
				String gid=jsonOb.getString("gid");
				
				list.add(new CityItem(cn, qp, sp, id, gid));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}

/*
 * Binds a list of ItemContent entries, each a title and a drawable, to rows of the me_listitem
 * layout. Row views are reused through a holder kept in each view's tag. The type given at
 * construction decides which of two divider views each row shows.
 */
package com.draberex.freefi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberex.freefi.R;
import com.draberex.freefi.bean.ItemContent;

import java.util.ArrayList;

public class MeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ItemContent> contents = new ArrayList<ItemContent>();
	private int type;
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up once the
	 * list is notified; a null list makes getCount throw.
	 */
	public MeAdapter(Context context,ArrayList<ItemContent> data,int mtype) {
		super();
		this.context=context;
		inflater = LayoutInflater.from(context);
		contents=data;
		type=mtype;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Hooker hooker = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.me_listitem, null);

			hooker = new Hooker();
			hooker.img=(ImageView)convertView.findViewById(R.id.img);
			hooker.title = (TextView) convertView.findViewById(R.id.itemtxt);
			hooker.line=convertView.findViewById(R.id.line);
			hooker.line2=convertView.findViewById(R.id.line2);

			// The holder stored in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(hooker);
		} else {
			hooker = (Hooker) convertView.getTag();
		}

		hooker.title.setText(contents.get(position).getTitle());
		hooker.img.setBackgroundResource(contents.get(position).getDrawbaleid());
		// Both dividers are set on every call because a recycled row keeps the visibility its last
		// position left. In mode 1, position 2 shows line and hides line2.
		if(type==1){
			// Items 0, 1 and 4 use the alternate divider
			if(position==0||position==1||position==4){
				hooker.line2.setVisibility(View.VISIBLE);
				hooker.line.setVisibility(View.GONE);
			}else{
				hooker.line2.setVisibility(View.GONE);
				hooker.line.setVisibility(View.VISIBLE);
			}
		}else{
			// Any type other than 1 hides line2 on every row and hides line only at position 0, so
			// the first row shows no divider.
			hooker.line2.setVisibility(View.GONE);
			if(position==0){
				hooker.line.setVisibility(View.GONE);
				}else{
				hooker.line.setVisibility(View.VISIBLE);
				}
			
		}


		return convertView;
	}

	private class Hooker {
		private ImageView img;
		private TextView title;
		private View line,line2;
	}
}

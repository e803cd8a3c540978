/*
 * Shows a list of Condition items as grid cells, each labelled with its content and given one of
 * two backgrounds according to its temporaryCheck flag. Clicking a cell of type 1 or 2 only sends
 * that number as an empty message to the supplied Handler. Clicking any other type flips
 * temporaryCheck on the Condition and redraws the grid. The adapter keeps the caller's list
 * itself, so these flips are seen by whoever owns the list.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.Condition;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {

	private SSCApp app = SSCApp.getInstance();
	private LayoutProportion lp = app.getProportion();

	private Context mContext;
	private ArrayList<Condition> list;
	private Handler mHandler;

	public FilterAdapter(Context context, ArrayList<Condition> list,
			Handler h) {
		mContext = context;
		mHandler = h;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null or empty list both give zero cells.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && list.size() > 0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.filter_grid_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Binding runs for new and recycled views alike, so a reused cell gets the text,
		// background and listener of its new position.
		setView(holder, position);
		return convertView;
	}

	private void setView(Holder holder, int position) {
		Condition cd = list.get(position);
		holder.contentTv.setText(cd.content);
		
		if (cd.temporaryCheck) {
			holder.item
					.setBackgroundResource(R.drawable.popu_grid_bg1);
		} else {
			holder.item
					.setBackgroundResource(R.drawable.popu_grid_bg0);
		}

		// A fresh listener per bind ties the click to this position's Condition rather than the
		// one the recycled view last showed.
		holder.item.setOnClickListener(new CheckOnclick(cd, holder));
	}

	private class CheckOnclick implements View.OnClickListener {
		Condition cd;
		Holder holder;

		public CheckOnclick(Condition cd, Holder holder) {
			this.cd = cd;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Types 1 and 2 do not change the flag; with no Handler the click does nothing.
			if (cd.type == 1) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
				}
			} else if (cd.type == 2) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2);
				}
			} else {
				if (cd.temporaryCheck) {
					holder.item.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.popu_grid_bg0));
					cd.temporaryCheck = false;
				} else {
					holder.item.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.popu_grid_bg1));
					cd.temporaryCheck = true;
				}
				// Rebuilding the cells runs setView again, so every cell's background follows its
				// flag.
				FilterAdapter.this.notifyDataSetChanged();
			}
		}

	}

	private class Holder

	{
		RelativeLayout item;
		TextView contentTv;

		public Holder(View view) {
			item = (RelativeLayout) view.findViewById(R.id.grid_item_lay);
			contentTv = (TextView) view.findViewById(R.id.grid_item_tv);
			// Each new cell takes its size from the app-wide proportions.
			item.getLayoutParams().height = lp.popu_grid_itemH;
			item.getLayoutParams().width = lp.popu_grid_itemW;
		}
	}

}

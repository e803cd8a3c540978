/*
 * Base adapter for swipe rows. getView builds a row once through generateView, caches its views in
 * a Holder stored as the row's tag, and lets the subclass bind data through fillValues on every
 * call. Each SwipeLayout it creates is added to swipeLayouts and given the shared open listener,
 * so opening one row calls closeAllExcept and slides the others shut.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.swipelay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.messagetemplate.swipelay.SwipeLayout;
import com.cyvonia.ssc.android.phone.messagetemplate.swipelay.interfaces.SwipeAdapterInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * 可滑动删除列表的适配器基类。条目由generateView生成,控件保存在Holder中,由fillValues填充;
 * 同一时间只保留一个打开的条目。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	/**
	 * Holds every SwipeLayout created by getView; none are removed, so closeAllExcept reaches each
	 * row view the list has built.
	 */
	private Set<SwipeLayout> swipeLayouts = new HashSet<SwipeLayout>();

	private SwipeLayout.OnOpenListener onOpenListener = new SwipeLayout.OnOpenListener() {
		@Override
		public void onOpen(SwipeLayout layout) {
			closeAllExcept(layout);
		}
	};

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, Holder holder);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = generateView(position, parent);
			holder = new Holder();
			// The swipe layout's id comes from the subclass for each position. The other views are
			// looked up by fixed ids and are null if the row layout lacks them.
			holder.swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
			holder.msgText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.shareIcon = (ImageView) convertView.findViewById(R.id.iv_share);
			holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.rl_share = (RelativeLayout) convertView.findViewById(R.id.rl_share);
			holder.swipeLayout.setOnOpenListener(onOpenListener);
			swipeLayouts.add(holder.swipeLayout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// A recycled row may still be open from its earlier position; closing it without
			// animation keeps the new item from appearing swiped.
			holder.swipeLayout.close(false);
		}
		fillValues(position, holder);
		return convertView;
	}

	/**
	 * 收起除layout外所有打开的条目,layout为null时全部收起
	 */
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout swipeLayout : swipeLayouts) {
			// Compared by identity, so only the exact layout passed in is skipped; a null argument
			// skips none.
			if (swipeLayout != layout) {
				swipeLayout.close(true);
			}
		}
	}

	public static class Holder {
		public SwipeLayout swipeLayout;
		public TextView msgText;
		public ImageView shareIcon;
		public TextView deleteButton;
		public RelativeLayout rl_share;
	}
}

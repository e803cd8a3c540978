/*
 * Fills a grid of chosen members, each cell a round head image above a name label, from a list of
 * ChooseBean items of four kinds. getView inflates or reuses a cell and its Holder. setView then
 * fills the cell by item type and attaches a click listener bound to that item. A click plays a
 * fade animation on the head and passes the item to the HeadOnClickAlterMember given to
 * setHeadClickListener, if one is set. The list is kept by reference, so its current contents are
 * read on each getView call.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.ChooseBean;

import java.util.ArrayList;

public class AddMemberGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ChooseBean> memberList;
	private ChooseBean menber;

	/**
	 * The listener may be set or replaced at any time, because clicks read the field only when
	 * they happen; with none set, a click only animates.
	 */
	public void setHeadClickListener(HeadOnClickAlterMember headClickListener) {
		this.headClickListener = headClickListener;
	}

	private HeadOnClickAlterMember headClickListener;
	private LayoutProportion proportion;

	/**
	 * proportion.face gives the side, in pixels, of each square head image; the list is stored as
	 * passed, not copied.
	 */
	public AddMemberGridViewAdapter(Context mContext,
			ArrayList<ChooseBean> memberList, LayoutProportion proportion) {
		this.mContext = mContext;
		this.memberList = memberList;
		this.proportion = proportion;
	}

	public ArrayList<ChooseBean> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<ChooseBean> memberList) {
		this.memberList = memberList;
	}

	@Override
	public int getCount() {
		// A null list reports zero items, so the grid shows nothing rather than failing.
		int count = 0;
		if (memberList != null) {
			count = memberList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (memberList != null) {
			item = memberList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new cell is inflated once, sized to proportion.face on both sides and tagged with its
		// Holder; a recycled cell already carries both, so only its contents are refreshed.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.gridview_item_of_add, null);
			holder = new Holder();
			holder.staffHeadImg = (CircleTextImageView) convertView
					.findViewById(R.id.add_staff_head);
			holder.staffName = (TextView) convertView
					.findViewById(R.id.add_staff_name);
			holder.staffHeadImg.getLayoutParams().height = proportion.face;
			holder.staffHeadImg.getLayoutParams().width = proportion.face;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(holder, position, memberList.get(position));
		return convertView;
	}

	class Holder {
		CircleTextImageView staffHeadImg;
		TextView staffName;
	}

	/**
	 * Fills one cell by member type and always replaces the click listener, so a recycled cell
	 * never fires for the item it showed before.
	 */
	private void setView(final Holder holder, int position, ChooseBean member) {
		if (member != null) {
			holder.staffHeadImg.setTextColor(Color.WHITE);
			holder.staffHeadImg.setTag(position);

			// Types 0 to 3 are department, staff, group and the add button; any other type leaves
			// the cell's contents unchanged.
			switch (member.getType()) {
			case 0: // department
				if (member.getDept() != null) {
					String name = member.getDept().getName();
					// The head shows only the last two characters of the name while the label
					// keeps the full name, e.g. "Finance" (7 characters) gives substring(5) =
					// "ce".
					if (name.length() > 2) {
						name = name.substring(name.length() - 2);
					}
					holder.staffName.setText(member.getDept().getName());
					holder.staffHeadImg.setText(name);
					Bitmap bm = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.dept_icon);
					holder.staffHeadImg.setImageBitmap(bm);
				}
				break;
			case 1: // staff
				if (member.getStaff() != null) {
					String name = member.getStaff().getName();
					if (name.length() > 2) {
						name = name.substring(name.length() - 2);
					}
					holder.staffName.setText(member.getStaff().getName());
					holder.staffHeadImg.setText(name);
					// The staff's color value indexes SSCApp.osFaceImg to pick the fill, and the
					// image is cleared so that the fill and text show instead of an icon left by a
					// reused cell.
					holder.staffHeadImg
							.setFillColorResource(SSCApp.osFaceImg[member
									.getStaff().getColor()]);
					holder.staffHeadImg.setImageDrawable(null);
				}
				break;
			case 2: // group

				if (member.getGroup() != null) {
					String name = member.getGroup().getName();
					if (name.length() > 2) {
						name = name.substring(name.length() - 2);
					}
					holder.staffName.setText(member.getGroup().getName());
					holder.staffHeadImg.setText(name);
					Bitmap bm = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.dept_icon);
					holder.staffHeadImg.setImageBitmap(bm);
				}

				break;
			case 3: // "add" button
				// The add cell is a white circle with an add icon, and both texts are emptied so
				// that no name from a reused cell stays visible.
				holder.staffHeadImg.setFillColor(Color.WHITE);
				Bitmap bitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.list_headpic_add);
				holder.staffHeadImg.setImageBitmap(bitmap);
				holder.staffHeadImg.setText("");
				holder.staffName.setText("");
				break;
			}

		}
		holder.staffHeadImg.setOnClickListener(new ImgOnclick(member));

	}

	class ImgOnclick implements OnClickListener {

		ChooseBean member;

		public ImgOnclick(ChooseBean member) {
			this.member = member;
		}

		@Override
		public void onClick(View v) {
			// The animation plays on the tapped head before the member goes to the listener, which
			// receives null if the cell had no member.
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.grid_item_alpha_anim);
			v.startAnimation(animation);
			if (headClickListener != null) {
				headClickListener.alterMember(member);
			}
		}

	}

	public interface HeadOnClickAlterMember {
		public void alterMember(ChooseBean member);
	}
}

/*
 * Composite header for the member picker, inflated from orga_insert_lay: a discussion group row, a
 * navigation bar with up, current level and choose-level controls, and a list type label. The
 * constructor casts its context to SelectStaffActivity, so it only works when created from that
 * activity. Clicks go to the activity: up calls goPreLevel, choose calls choiceLevel, and the
 * group row sets view 2 and calls switchSearch. Callers set the current level through
 * setNavigationTitle, which also resizes the label to its text. The sizes come from the
 * LayoutProportion passed in.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.view;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;

/**
 * 讨论组控件和导航条组合控件
 * 
 */
public class GroupAndNavigationBar extends RelativeLayout {
	RelativeLayout body;
	LayoutInflater inflater;
	private LayoutProportion proportion;

	RelativeLayout groupLay;
	ImageView group_img, group_arrow;
	TextView groupName;

	private RelativeLayout rela_jump; // 导航栏控件的相对布局

	ImageView supLevel; // 向上一级按钮控件
	private TextView currLevel; // 当前节点按钮控件
	private ImageView choLevel; // 选择下级按钮控件

	RelativeLayout rela_discussion; // 讨论组条目

	private Context mContext;

	private TextView listType; // 列表类型显示条

	private SelectStaffActivity selActivity;

	private int contextType;// 页面的类型

	public GroupAndNavigationBar(Context context, LayoutProportion proportion,
			int type, int contextType) {
		super(context);
		mContext = context;
		// Any other context type throws ClassCastException here.
		selActivity = (SelectStaffActivity) context;
		this.contextType = contextType;
		this.proportion = proportion;
		inflater = LayoutInflater.from(context);
		body = (RelativeLayout) inflater.inflate(R.layout.orga_insert_lay, null);
		initView(type);
		addView(body);
	}

	/**
	 * 
	 * @param type
	 *            0：部门 1：员工
	 */
	public void initView(int type) {

		groupLay = (RelativeLayout) body.findViewById(R.id.orga_group_lay);
		group_img = (ImageView) body.findViewById(R.id.orga_group_image);

		rela_jump = (RelativeLayout) body.findViewById(R.id.rela_orga_jump);
		supLevel = (ImageView) body.findViewById(R.id.orga_jump_superLevel);
		currLevel = (TextView) body.findViewById(R.id.orga_jump_currLevel);
		choLevel = (ImageView) body.findViewById(R.id.orga_jump_chooLevel);
		listType = (TextView) body.findViewById(R.id.orga_listType);

		group_img.getLayoutParams().height = proportion.face;
		group_img.getLayoutParams().width = proportion.face;

		rela_jump.getLayoutParams().height = proportion.itemH;

		// The up button is a square 48/88 of titleH, so a titleH of 88 gives 48 by 48 and 132
		// gives 72 by 72.
		supLevel.getLayoutParams().height = proportion.titleH * 48 / 88;
		supLevel.getLayoutParams().width = proportion.titleH * 48 / 88;

		groupLay.getLayoutParams().height = proportion.itemH;

		// The choose button is 36/88 of titleH high and 56/88 wide, so a titleH of 88 gives 36 by
		// 56.
		choLevel.getLayoutParams().height = proportion.titleH * 36 / 88;
		choLevel.getLayoutParams().width = proportion.titleH * 56 / 88;

		groupLay.setOnClickListener(new gotoDiscussionGroup());

		// Type 0 shows the department list label; any other value shows the staff list label.
		if (type == 0)
			listType.setText("部门列表");
		else
			listType.setText("员工列表");

		supLevel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selActivity.goPreLevel();
			}
		});

		choLevel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selActivity.choiceLevel();
			}
		});

	}

	/**
	 * Sizes the current level label to the measured text width, capped at 70% of screenW. With a
	 * screenW of 1080 the cap is 756, so text measuring 400 gets 400 and text measuring 900 gets
	 * 756.
	 */
	public void setTextWidth(String str) {
		if (currLevel != null) {
			TextPaint paint = currLevel.getPaint();
			int textLength = (int) paint.measureText(str);
			if (textLength < (int) (proportion.screenW * 0.7))
				currLevel.getLayoutParams().width = textLength;
			else
				currLevel.getLayoutParams().width = (int) (proportion.screenW * 0.7);
		}
	}

	/**
	 * 显示和隐藏上下级导航条
	 */
	public void showAndHide(boolean isShow) {
		if (rela_jump != null) {
			if (isShow) {
				rela_jump.setVisibility(View.VISIBLE);
			} else {
				rela_jump.setVisibility(View.GONE);
			}
		}
	}

	public void setNavigationTitle(String str) {
		if (currLevel != null) {
			currLevel.setText(str);
		}
		// Runs even when currLevel is null, because setTextWidth makes its own null check.
		setTextWidth(str);
	}

	/**
	 * 隐藏讨论组条目和列表类型显示条
	 */
	public void hideGroupLay() {
		if (groupLay != null)
			groupLay.setVisibility(View.GONE);
		if (listType != null)
			listType.setVisibility(View.GONE);
	}

	/**
	 * 讨论组条目的点击事件
	 */

	class gotoDiscussionGroup implements OnClickListener {

		@Override
		public void onClick(View v) {
			// selActivity is declared as SelectStaffActivity, so this test fails only when it is
			// null.
			if (selActivity instanceof SelectStaffActivity) {
				selActivity.setCurrentView(2);
				selActivity.switchSearch();
			}

		}

	}

}

/*
 * Shows a waiting overlay: a progress bar with an optional tip text, covering the screen below the
 * title bar. The tip starts invisible and only appears after showWaitTip is called. setWaitTip and
 * the constructor's waitTip change the tip text, while showBaffler and hideBaffler show or hide
 * the whole overlay.
 */
package com.cyvonia.ssc.android.phone.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

public class WaitingForView extends RelativeLayout {
	/**
	 * This field is set after super(context) and before the constructor body, so initView can
	 * already use it.
	 */
	private Context mContext = getContext();
	private TextView waitTv;
	private RelativeLayout waitLay;
	private String waitTip;
	
	public WaitingForView(Context context) {
		super(context);
		initView();
	}
	public WaitingForView(Context context,String waitTip) {
		super(context);
		// Stored before initView runs, so the tip text is applied while the view is built.
		this.waitTip = waitTip;
		initView();
	}
	private void initView() {
		LayoutProportion lp  = SSCApp.getInstance().getProportion();
		RelativeLayout bodyView = null;
		bodyView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_waiting_for, null);
		this.addView(bodyView);
		
		ProgressBar bar = (ProgressBar) bodyView.findViewById(R.id.progressbar);
		waitLay = (RelativeLayout) bodyView.findViewById(R.id.progressbar_layout);
		waitTv = (TextView) bodyView.findViewById(R.id.progressbar_text);
		waitTv.setVisibility(View.INVISIBLE);
		
		// The overlay fills the screen minus one title height, for example 1334 - 100 = 1234
		// pixels.
		waitLay.getLayoutParams().height = lp.screenH-lp.titleH;
		if(!StringUtil.isEmpty(waitTip))
			waitTv.setText(waitTip);
		
		// Having a click listener makes the overlay take the taps itself instead of passing them
		// to the views underneath.
		waitLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//不触发其他按钮
			}
		});
		
		
	}
	/**
	 * 设置wait显示的内容
	 */
	public void setWaitTip(String tipStr) {
		// Null or empty text is ignored and the current tip stays.
		if(!StringUtil.isEmpty(tipStr))
			waitTv.setText(tipStr);
	}
	/**
	 * 显示标识内容
	 */
	public void showWaitTip() {
		if(waitTv!=null)
			waitTv.setVisibility(View.VISIBLE);
		
	}
	/**
	 * 显示等待
	 */
	public void showBaffler() {
		waitLay.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏等待
	 */
	public void hideBaffler() {
		waitLay.setVisibility(View.GONE);
	}

}

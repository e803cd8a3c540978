/*
 * Builds a title bar by inflating a shared layout, sizing its parts from the app-wide
 * LayoutProportion, and reporting taps to the caller's Handler as empty messages rather than
 * through callbacks. The constructor stores the Handler and then runs initView, which keeps
 * references to the title, back and right-side views so the public methods can later change text,
 * icons and visibility. The right side holds a text and an icon inside one layout, and the show
 * and set methods switch which of them is visible. A null Handler is allowed and makes taps do
 * nothing.
 */
package com.cyvonia.ssc.android.phone.base.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

/**
 * 
 * 通用的标题类
 *
 */
public class NavigationViewCommon extends RelativeLayout {
	
	/**
	 * Message codes sent as Message.what to the Handler: the back area sends MESSAGE_GOBACK, and
	 * both the right icon and the whole right layout send MESSAGE_RIGHT.
	 */
	public static final int MESSAGE_GOBACK = 1;
	public static final int MESSAGE_RIGHT = 2;
	public static final int MESSAGE_RIGHT2 = 3;
	
	/**
	 * Field initializers run after super(context), so getContext() already returns the
	 * constructor's context when initView reads this field.
	 */
	private Context mContext =  getContext();
	private RelativeLayout titleLay;
	private RelativeLayout backLay;
	private TextView titleTv;
	private RelativeLayout rightLay;
	private ImageView rightIv;
	private TextView rightTv;
	private Handler mHandler;
	
	/**
	 * A null or empty backStr or titleStr leaves the layout's own default text in place.
	 */
	public NavigationViewCommon(Context context, Handler mHandler,String backStr,String titleStr) {
		super(context);
		this.mHandler = mHandler;
		initView(backStr,titleStr);
	}
	private void initView(String backStr,String titleStr) {
		LayoutProportion lp = SSCApp.getInstance().getProportion();
		RelativeLayout bodyView = null;
		
		// The lookups below use this.findViewById, which only finds the inflated children after
		// addView has attached them.
		bodyView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_navigation_common, null);
		this.addView(bodyView);
		
		titleLay = (RelativeLayout) this.findViewById(R.id.navigation_title_layout);
		titleTv = (TextView) this.findViewById(R.id.title);
		if(!StringUtil.isEmpty(titleStr))
			titleTv.setText(titleStr);
		
		RelativeLayout	layout=(RelativeLayout) this.findViewById(R.id.title_lay);
		
		backLay = (RelativeLayout) this.findViewById(R.id.navigation_back_layout);
		ImageView backImg = (ImageView) this.findViewById(R.id.navigation_back_icon);
		TextView backTv = (TextView) this.findViewById(R.id.navigation_back_text);
		if(!StringUtil.isEmpty(backStr))
			backTv.setText(backStr);
		
		rightLay = (RelativeLayout) this.findViewById(R.id.navigation_right_layout);
		rightTv = (TextView) this.findViewById(R.id.navigation_right_text);
		rightIv = (ImageView) this.findViewById(R.id.navigation_right_create);
		
		
		
		// The bar spans the full screen width at the shared title height, so every screen using it
		// gets the same bar size.
		titleLay.getLayoutParams().height = lp.titleH;
		titleLay.getLayoutParams().width = lp.screenW;
		backImg.getLayoutParams().height = lp.title_backH;
		backImg.getLayoutParams().width = lp.title_backW;
		
		
		// The right icon is a square half the title height, so a titleH of 96 gives 48 by 48
		// pixels, with integer division.
		Helper.setHeightAndWidth(rightIv, lp.titleH/2, lp.titleH/2);
		backLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mHandler!=null)
					mHandler.sendEmptyMessage(MESSAGE_GOBACK);
			}
		});
		
		// The icon and the layout around it both post MESSAGE_RIGHT, so a tap on either one
		// reaches the same handler code.
		rightIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mHandler!=null)
					mHandler.sendEmptyMessage(MESSAGE_RIGHT);
			}
		});
		
		
		rightLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mHandler!=null)
					mHandler.sendEmptyMessage(MESSAGE_RIGHT);
			}
		});
		
	}
	/**设置“返回”隐藏
	 */
	public void setBackLayInVisisible(){
		backLay.setVisibility(View.GONE);
	}
	
	/**
	 * @Description 显示右侧文字按钮
	 */
	public void showRightTv(String rightStr){
		// Shows the right layout and its text but leaves the icon's visibility unchanged.
		rightLay.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(rightStr);
	}
	/**
	 * @Description 隐藏右侧按钮
	 */
	public void hideRightTv(){
		rightLay.setVisibility(View.GONE);
	}
	/**
	 * @Description 显示右侧图标按钮
	 */
	public void showRightIv(){
		rightLay.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.GONE);
		rightIv.setVisibility(View.VISIBLE);

	}
	
	/**
	 * @Description 显示右侧布局并隐藏右侧文字
	 */
	public void showRightIv2(){
		rightLay.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.GONE);

	}
	
	
	/**
	 * @Description 设置并显示右侧图标按钮
	 */
	public void setRightIv(int drawId){
		// Applies the drawable as the background, then shows the icon and hides the text, so only
		// the icon appears on the right.
		rightIv.setBackgroundResource(drawId);
		rightLay.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.GONE);
		rightIv.setVisibility(View.VISIBLE);

	}
	/**
	 * @Description 显示右侧布局并隐藏右侧文字
	 */
	public void setRightIv2(int drawId){
		rightLay.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.GONE);

	}
	
	public void resetTitle(String title) {
		// A null or empty title is ignored and the current title stays.
		if(!StringUtil.isEmpty(title))
			titleTv.setText(title);
		
	}
	
	/**
	 * 隐藏返回按钮和返回文字
	 */
	public void hideBackLay() {
		if (backLay!=null) {
			backLay.setVisibility(View.GONE);
		}
		
	}

}

/*
 * Gives its subclasses a shared screen frame: onCreate sets a navigation-bar layout as the content
 * and stores its title, back, right-button, search, side-bar and body views in fields, most of
 * them public. Sizes come from the LayoutProportion held by the app object, so subclasses can rely
 * on these fields only after super.onCreate returns. Event wiring closes the screen with a
 * slide-out animation from both the back area and the back key. It also clears the search box from
 * its delete icon and moves the search icon and box between a centred layout and a left-aligned
 * one as focus changes.
 */
package com.cyvonia.ssc.android.phone.base.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.view.SideBar;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;

public class NavigationBaseActivity extends Activity {
	/**
	 * lp and proportion are both filled from app.getProportion(); initproportion reads from both.
	 */
	private LayoutProportion lp = null;

	public RelativeLayout layout = null;

	public LinearLayout topRigthBtnLay = null;

	private RelativeLayout titlebodyLay = null;

	public RelativeLayout generalTitleLay = null;

	public EditText searchBox;

	public RelativeLayout searchLay = null;

	public ImageView searchImg;

	public RelativeLayout baffleLayer = null;

	public View searchLine;

	public View bottomLine;

	public SideBar sideBar;

	public RelativeLayout staffTag;

	public RelativeLayout deptTag;

	public LinearLayout bottomLay;

	public TextView title = null;

	public RelativeLayout body = null;

	public RelativeLayout backLayout = null;

	public ImageView backIcon = null;

	public ImageView deleteImg = null;

	public ImageView topRigthImg = null;

	public TextView backText = null;

	public TextView topRigthBtnText = null;

	private SSCApp app;

	private LayoutProportion proportion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_navigation_bar);
		app = SSCApp.getInstance();
		proportion = app.getProportion();
		initNavigationBar();
	}

	/**
	 * Works on whatever layout is passed in, not only baffleLayer.
	 */
	public void setBafflePlater(RelativeLayout layout, boolean isShow) {
		if (isShow) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	private void initNavigationBar() {
		lp = app.getProportion();
		searchLay = (RelativeLayout) findViewById(R.id.search_lay);
		searchImg = (ImageView) findViewById(R.id.search_image);

		layout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		deptTag = (RelativeLayout) this.findViewById(R.id.deptTag);
		staffTag = (RelativeLayout) this.findViewById(R.id.staffTag);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		topRigthBtnLay = (LinearLayout) findViewById(R.id.navigation_right_layout);
		generalTitleLay = (RelativeLayout) findViewById(R.id.general_title_lay);
		titlebodyLay = (RelativeLayout) findViewById(R.id.navigation_title_pull_layout);
		baffleLayer = (RelativeLayout) findViewById(R.id.navigation_baffle_layer);
		bottomLay = (LinearLayout) findViewById(R.id.bottom_lay);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		topRigthBtnText = (TextView) findViewById(R.id.navigation_right_text);
		topRigthImg = (ImageView) findViewById(R.id.navigation_right_create);
		deleteImg = (ImageView) findViewById(R.id.search_delete);
		searchBox = (EditText) findViewById(R.id.search_box);
		searchLine = this.findViewById(R.id.search_line);
		bottomLine = this.findViewById(R.id.bottom_line);
		sideBar = (SideBar) this.findViewById(R.id.slidebar);

		// A fresh baffle_plate view is added under baffleLayer on each onCreate; its visibility
		// can later be switched with setBafflePlater.
		RelativeLayout baffleView = (RelativeLayout) LayoutInflater
				.from(NavigationBaseActivity.this).inflate(
						R.layout.baffle_plate, null);
		baffleLayer.addView(baffleView);
		initproportion();
		iniEvent();

	}

	private void initproportion() {
		layout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		sideBar.getLayoutParams().height = proportion.sideBarH;
		// The right icon is a square scaled to screen height: on a 1920-pixel-high screen, each
		// side is 1920*0.028387096 = 54 pixels.
		Helper.setHeightAndWidth(topRigthImg, (int) (lp.screenH * 0.028387096f),
				(int) (lp.screenH * 0.028387096f));
		// The pull-down title area is three title widths wide.
		titlebodyLay.getLayoutParams().width = proportion.titleW * 3;
		searchImg.getLayoutParams().height = (int) (lp.searchH * 0.5);
		searchImg.getLayoutParams().width = (int) (lp.searchH * 0.5);
	}

	private void iniEvent() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NavigationBaseActivity.this.finish();
				// The same slide transition as the back key, so both ways out of the screen look
				// alike.
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

		});

		topRigthBtnLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});

		deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only the text; focus and the icon layout are left as they are.
				searchBox.setText("");
			}
		});

		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// With focus, the icon is pinned to the left edge and the box sits to its right;
				// without focus, the box is centred and the icon sits just left of it, so the pair
				// stays centred while idle.
				if (hasFocus) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (proportion.searchH * 0.5),
							(int) (proportion.searchH * 0.5));
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					// This left margin is 10 raw pixels, not density-scaled like the other sizes.
					params.setMargins(10, 0, 0, 0);
					searchImg.setLayoutParams(params);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					searchBox.setLayoutParams(lp);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (proportion.searchH * 0.5),
							(int) (proportion.searchH * 0.5));
					params.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImg.setLayoutParams(params);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchBox.setLayoutParams(lp);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// The back key is still passed on to the default handling after finish, and every other
		// key goes straight to it.
		return super.onKeyDown(keyCode, event);
	}

}

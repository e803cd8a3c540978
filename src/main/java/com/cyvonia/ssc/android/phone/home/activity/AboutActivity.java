/*
 * Shows the app's version name and a logo area whose height is derived from the screen
 * proportions. Ten quick taps on the logo open a dialog for picking the server environment:
 * production, test, or a custom URL typed by hand. The dialog preselects the option matching
 * ReqUrl.homeUrl, and confirming passes the chosen URL to saveurl. A navigation bar message with
 * what == 1 closes the activity.
 */
package com.cyvonia.ssc.android.phone.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.DensityUtil;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SysInfoUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CornerDialog;
import com.cyvonia.ssc.android.phone.base.view.NavigationViewCommon;

public class AboutActivity extends Activity {
	private final String TITLE = "关于";

	private NavigationViewCommon navView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		LayoutProportion lp = SSCApp.getInstance().getProportion();
		RelativeLayout naviLay = (RelativeLayout) findViewById(R.id.navigation_layout);
		// naviHandler is a field set up during construction, so it is already non-null when this
		// runs in onCreate.
		navView = new NavigationViewCommon(this, naviHandler, null, TITLE);
		naviLay.addView(navView);

		TextView versionTv = (TextView) findViewById(R.id.version);
		// The version label is only overwritten when a version name exists, so an empty result
		// leaves the layout's own text in place.
		String version = SysInfoUtil.getVersionName(this);
		if (!StringUtil.isEmpty(version)) {
			versionTv.setText("v " + version);
		}
		// logo布局参数设置
		RelativeLayout logoLay = (RelativeLayout) findViewById(R.id.logo_lay);
		// The logo area takes a third of the screen left after two title heights, e.g. screenH
		// 1920 and titleH 120 give (1920 - 240) / 3 = 560 px.
		logoLay.getLayoutParams().height = (lp.screenH - lp.titleH * 2) / 3;
		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new LogoListener());
	}

	/**
	 * 导航栏事件监听
	 */
	private Handler naviHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 返回
				finish();
				break;
			}
		}
	};

	/**
	 * Builds the dialog body in code: a RadioGroup with three options and an EditText for a custom
	 * URL. All four views share one LayoutParams with 10 dp margins.
	 */
	private void showUrlDialog() {
		final CornerDialog urldialog = new CornerDialog(AboutActivity.this);
		LinearLayout linearLayout = new LinearLayout(AboutActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dip2px(AboutActivity.this, 10);
		params.setMargins(margin, margin, margin, margin);
		final RadioGroup rg = new RadioGroup(AboutActivity.this);
		final RadioButton releaseBtn = new RadioButton(AboutActivity.this);
		releaseBtn.setText("生产环境");
		final RadioButton testBtn = new RadioButton(AboutActivity.this);
		testBtn.setText("测试环境");
		final RadioButton otherBtn = new RadioButton(AboutActivity.this);
		otherBtn.setText("其他");

		rg.addView(releaseBtn, params);
		rg.addView(testBtn, params);
		rg.addView(otherBtn, params);
		final EditText urlEt = new EditText(AboutActivity.this);
		urldialog.hideTitle();
		linearLayout.addView(rg);
		linearLayout.addView(urlEt, params);
		urlEt.setVisibility(View.GONE);
		// Any homeUrl other than the two constants, such as a URL entered earlier through Other,
		// preselects Other and shows its text field.
		if (releaseurl.equals(ReqUrl.homeUrl)) {
			rg.check(releaseBtn.getId());
		} else if (testurl.equals(ReqUrl.homeUrl)) {
			rg.check(testBtn.getId());
		} else {
			rg.check(otherBtn.getId());
			urlEt.setVisibility(View.VISIBLE);
		}
		// The preselection above runs before this listener is attached, so it fires no callback.
		// The else branch shows the URL field itself when Other is preselected.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing a fixed environment hides the URL field and its keyboard, but keeps any
				// text already typed there.
				if (checkedId == otherBtn.getId()) {
					urlEt.setVisibility(View.VISIBLE);
				} else {
					urlEt.setVisibility(View.GONE);
					Helper.hideInputMethod(AboutActivity.this, urlEt);
				}
			}
		});

		urldialog.setBody(linearLayout);
		urldialog.isShowPoorBottomLayout(true);
		urldialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the input is checked, so an empty custom URL only gets
				// the T.showShort message and saves nothing. The user must tap the logo ten more
				// times to try again.
				urldialog.dismiss();
				if (rg.getCheckedRadioButtonId() == releaseBtn.getId()) {
					saveurl(releaseurl);
				} else if (rg.getCheckedRadioButtonId() == testBtn.getId()) {
					saveurl(testurl);
				} else {
					String url = urlEt.getText().toString();
					if (StringUtil.isEmpty(url)) {
						T.showShort(AboutActivity.this, "url不能为空");
					} else {
						saveurl(url);
					}

				}
			}
		});
		urldialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				urldialog.dismiss();

			}
		});
		urldialog.showDialog();

	}

	private void saveurl(String url) {
	}
	private  final String releaseurl = "prod-server.example";
	private  final String testurl = "test-server.example";

	/**
	 * Keeps the uptime of the last ten taps in a sliding window, oldest at index 0. Zeros fill the
	 * window until ten taps have happened.
	 */
	private class LogoListener implements View.OnClickListener {

		// 存放多次点击的时,开机到当前的毫秒数
		private long[] mHints = new long[10];

		@Override
		public void onClick(View v) {
			// 每次点击时,数组向前移动一位
			System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);

			// 为数组最后一位赋值
			mHints[mHints.length - 1] = SystemClock.uptimeMillis();

			// Opens the dialog when ten taps fall within 10 * 200 = 2000 ms. For example, taps 200
			// ms apart from 1000 to 2800 give 1800 <= 2000. The array is cleared afterwards, so
			// the next dialog needs ten new taps.
			if (SystemClock.uptimeMillis() - mHints[0] <= mHints.length * 200) {
				mHints = new long[mHints.length];
				showUrlDialog();
			}
		}
	}

}

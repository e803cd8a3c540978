/*
 * Builds a configurable dialog from one inflated layout: callers fill in the title, text, a custom
 * body view and the two buttons through setters (several return the dialog for chaining), then
 * call showDialog to attach the view and size the window. The setters for long text, long titles
 * and description lists record their input so the sizing step can cap tall areas at 30% of screen
 * height, which means they must run before showDialog. A second mode swaps the button row for a
 * progress bar; once progress reaches 100, tapping the bar locates a downloaded APK and starts the
 * system installer for it.
 */
package com.cyvonia.ssc.android.phone.base.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.DensityUtil;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class CornerDialog extends Dialog {

	private Context mContext;
	private TextView titleTv, negaTv, posiTv, content, progerssTv;
	private RelativeLayout bodyScroll, titleScroll, bodyLay, negLay, posiLay;
	private View mView;
	private ImageView selectImg;
	private LinearLayout selectLayout, poorBottomLay, btnLay;
	/**
	 * Toggled by each tap on selectLayout and read back through isSelect(); it starts false and
	 * nothing here resets it.
	 */
	private boolean isSelect = false;
	private ProgressBar progressBar;
	/**
	 * longContent, longTitle and des are kept only so initDialogSize can decide whether the body
	 * or title height needs capping.
	 */
	private String longContent = "";
	private String longTitle = "";
	private ArrayList<String> des;
	/**
	 * Both stay null until initApkFile runs, so installApk depends on it being called first.
	 */
	private File updateDir = null;
	private File updateFile = null;

	public CornerDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		// Only outside touches are ignored; the back key still cancels unless Cancelable(false) is
		// called.
		setCanceledOnTouchOutside(false);
		initViews();
		initEvent();
	}

	private void initEvent() {
		selectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches flip the flag and show the drawable for the new state, so every
				// tap alternates between selected and unselected.
				if (isSelect) {
					isSelect = isSelect ? false : true;
					selectImg
							.setBackgroundResource(R.drawable.item_unselect);
				} else {
					isSelect = isSelect ? false : true;
					selectImg.setBackgroundResource(R.drawable.item_selected);
				}
			}
		});
	}

	private void initViews() {

		// Inflated without a parent; the view is only attached when showDialog calls
		// setContentView.
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_corner,
				null);
		titleTv = (TextView) mView.findViewById(R.id.title);
		bodyScroll = (RelativeLayout) mView.findViewById(R.id.body_all);
		titleScroll = (RelativeLayout) mView.findViewById(R.id.title_all);
		bodyLay = (RelativeLayout) mView.findViewById(R.id.body);
		negaTv = (TextView) mView.findViewById(R.id.negative);
		posiTv = (TextView) mView.findViewById(R.id.positive);
		negLay = (RelativeLayout) mView.findViewById(R.id.negative_lay);
		content = (TextView) mView.findViewById(R.id.dialog_content);
		posiLay = (RelativeLayout) mView.findViewById(R.id.positive_lay);
		btnLay = (LinearLayout) mView.findViewById(R.id.bottom);
		selectLayout = (LinearLayout) mView
				.findViewById(R.id.updatedialog_updatepass_layout);
		poorBottomLay = (LinearLayout) mView.findViewById(R.id.poor_bottom);
		selectImg = (ImageView) mView
				.findViewById(R.id.updatedialog_updatepass);

		progressBar = (ProgressBar) mView.findViewById(R.id.update_progress);
		progerssTv = (TextView) mView.findViewById(R.id.update_tv);

		// A maximum of 100 lets setProgress pass its percentage straight to the bar.
		progressBar.setMax(100);
		// These 50dp heights are only initial values; initDialogSize overwrites both with
		// screen-relative sizes when the dialog is shown.
		negaTv.getLayoutParams().height = DensityUtil.dip2px(mContext, 50);
		posiTv.getLayoutParams().height = DensityUtil.dip2px(mContext, 50);
	}

	public void setTextContent(String string) {

		content.setVisibility(View.VISIBLE);
		content.setText(string);

	}

	/**
	 * Position 0 aligns the text left, 1 centres it and 2 aligns it right; any other value falls
	 * back to left. Storing the text in longContent switches on the 30% body-height cap in
	 * initDialogSize.
	 */
	public void setTextContent(String string, int position) {
		longContent = string;
		bodyScroll.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 20));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DensityUtil.dip2px(mContext, 20), 0,
				DensityUtil.dip2px(mContext, 20), 0);
		switch (position) {
		case 0:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			content.setGravity(Gravity.LEFT);
			break;
		case 1:
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
		case 2:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			content.setGravity(Gravity.RIGHT);
			break;
		default:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			content.setGravity(Gravity.LEFT);
			break;
		}

		content.setPadding(0, 0, 0, 0);
		content.setLayoutParams(layoutParams);
		content.setVisibility(View.VISIBLE);
		content.setText(string);
	}

	/**
	 * Configure the dialog before calling this, since sizing measures whatever content is already
	 * set. Any Throwable from show() is discarded, so a failed show leaves the caller running with
	 * no dialog on screen.
	 */
	public void showDialog() {
		setContentView(mView);
		initDialogSize();
		try {
			show();
		} catch (Throwable e) {
		}
	}

	private void initDialogSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Integer arithmetic: on a 1080-pixel-wide screen the window is 1080*10/13 = 830 pixels
		// wide.
		p.width = dm.widthPixels * 10 / 13;
		int Width = View.MeasureSpec.makeMeasureSpec(p.width,
				View.MeasureSpec.AT_MOST);
		// A height spec of 0 means UNSPECIFIED, so each area reports its full natural height
		// within the window width.
		bodyScroll.measure(Width, 0);
		titleScroll.measure(Width, 0);

		// 内容或标题过长时，其布局高度限制为屏幕高度的30%
		if ((this.des != null && this.des.size() > 0)
				|| !StringUtil.isEmpty(longContent)) {
			// On a 1920-pixel-high screen the limit is 576 pixels; shorter content keeps its
			// measured height.
			if (bodyScroll.getMeasuredHeight() >= (int) (dm.heightPixels * 0.3)) {
				bodyScroll.getLayoutParams().height = (int) (dm.heightPixels * 0.3);
			}
		}
		if (!StringUtil.isEmpty(longTitle)) {
			if (titleScroll.getMeasuredHeight() >= (int) (dm.heightPixels * 0.3)) {
				titleScroll.getLayoutParams().height = (int) (dm.heightPixels * 0.3);
			}
		}

		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
		// The integer division runs before the 0.36 factor: at 1080 pixels wide, 1080*11/13 = 913,
		// giving buttons 328 wide and 913*0.36*0.37 = 121 high.
		negaTv.getLayoutParams().width = (int) (dm.widthPixels * 11 / 13 * 0.36);
		posiTv.getLayoutParams().width = (int) (dm.widthPixels * 11 / 13 * 0.36);
		negaTv.getLayoutParams().height = (int) (dm.widthPixels * 11 / 13 * 0.36 * 0.37);
		posiTv.getLayoutParams().height = (int) (dm.widthPixels * 11 / 13 * 0.36 * 0.37);

	}

	/**
	 * An empty string keeps the title already shown instead of blanking it.
	 */
	public CornerDialog setTitle(String string) {
		if (!StringUtil.isEmpty(string)) {
			titleTv.setText(string);
		}
		return this;
	}

	public CornerDialog setLongTitle(String string) {
		// Recorded even when empty, though only a non-empty value turns on the title-height cap.
		longTitle = string;
		if (!StringUtil.isEmpty(string)) {
			titleTv.setText(string);
		}
		return this;
	}

	public CornerDialog setUpdateTitle(String string) {
		if (!StringUtil.isEmpty(string)) {
			titleTv.setText(string);
			titleTv.setTextColor(Color.parseColor("#D94442"));
		}
		return this;
	}

	/**
	 * Each call appends another view to the body, so repeated calls stack views instead of
	 * replacing one.
	 */
	public CornerDialog setBody(View view) {

		if (view != null) {
			bodyLay.addView(view);
		}
		return this;
	}

	public void showSelectLay(boolean isShow) {
		if (isShow == true) {
			selectLayout.setVisibility(View.VISIBLE);
		} else {
			selectLayout.setVisibility(View.GONE);
		}
	}

	public void showContentLay(boolean isShow) {
		if (isShow == true) {
			bodyLay.setVisibility(View.VISIBLE);
		} else {
			bodyLay.setVisibility(View.GONE);
		}
	}

	public void Cancelable(boolean isshow) {
		setCancelable(isshow);
	}

	public void setProgress(int progress) {

		// Values up to 50, negatives included, get grey text and 51 to 100 get white text;
		// anything above 100 is treated as a failed download.
		if (progress <= 50) {
			progressBar.setProgress(progress);
			progerssTv.setTextColor(Color.parseColor("#999999"));
			progerssTv.setText(progress + "%");
		} else if (progress <= 100) {
			progressBar.setProgress(progress);
			progerssTv.setTextColor(Color.parseColor("#ffffff"));
			progerssTv.setText(progress + "%");
			// At exactly 100 the label becomes an install prompt and the bar itself becomes the
			// button that installs the downloaded file.
			if (progress == 100) {
				progerssTv.setText("安装更新");
				progressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initApkFile();
						installApk();
					}
				});
			}
		} else {
			// The bar is reset to empty so a failed download does not look partly complete.
			progressBar.setProgress(0);
			progerssTv.setTextColor(Color.parseColor("#999999"));
			progerssTv.setText("网络异常，下载失败！");
		}
	}

	public void initApkFile() {
		// Uses a folder under external storage when it is mounted, otherwise the app's private
		// files directory; the file name is the same in both cases.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), "/jqssc/");
		} else {
			updateDir = mContext.getFilesDir();
		}
		updateFile = new File(updateDir.getPath(), "jqssc.apk");
	}

	/**
	 * 安装程序
	 */
	private void installApk() {
		// If the file is missing, the tap does nothing and shows no message.
		if (updateFile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + updateFile.toString()),
					"application/vnd.android.package-archive");
			// 从非 Activity 的 Context 启动需要 FLAG_ACTIVITY_NEW_TASK
			SSCApp.getInstance().startActivity(i);

		}
	}

	public void showProgress() {
		btnLay.setVisibility(View.GONE);
		progerssTv.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public boolean isSelect() {

		return isSelect;
	}

	/**
	 * The listener goes on the surrounding layout, so the whole button area responds; passing null
	 * installs a listener that just dismisses the dialog.
	 */
	public CornerDialog setNegativeButton(String string, View.OnClickListener ocl) {
		initNegativeButton(ocl);
		negaTv.setText(string);

		return this;
	}

	public CornerDialog setPositiveButton(String string, View.OnClickListener ocl) {

		initPositiveButton(ocl);
		posiTv.setText(string);

		return this;
	}

	private void initNegativeButton(View.OnClickListener ocl) {
		if (ocl == null) {
			negLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CornerDialog.this.dismiss();
				}
			});
		} else {
			negLay.setOnClickListener(ocl);
		}
	}

	private void initPositiveButton(View.OnClickListener ocl) {
		if (ocl == null) {
			posiLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CornerDialog.this.dismiss();
				}
			});
		} else {
			posiLay.setOnClickListener(ocl);
		}
	}

	/**
	 * The remaining button gets a different background, presumably so a single button fills the
	 * bottom edge on its own.
	 */
	public void hidePositiveButton() {
		posiLay.setVisibility(View.GONE);
		negLay.setBackgroundResource(R.drawable.dlg_btn_bottom_x);
	}

	public void hideNegativeButton() {
		negLay.setVisibility(View.GONE);
		posiLay.setBackgroundResource(R.drawable.dlg_btn_bottom_x);
	}

	public void hideTitle() {
		titleScroll.setVisibility(View.GONE);
	}

	public void setTitleTextColor(String result) {
		titleTv.setTextColor(Color.parseColor(result));
	}

	public void isShowPoorBottomLayout(boolean isShow) {
		if (isShow) {
			poorBottomLay.setVisibility(View.VISIBLE);
		} else {
			poorBottomLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Entries are joined with newlines and no trailing one, so ["a", "b"] becomes "a\nb"; a null
	 * or empty list shows empty but visible text. Keeping the list enables the body-height cap.
	 */
	public void showDesText(ArrayList<String> des) {
		String allStr = "";
		this.des = des;
		if (des != null && des.size() > 0) {
			for (int i = 0; i < des.size(); i++) {
				if (i != des.size() - 1) {
					allStr = allStr + des.get(i) + "\n";
				} else {
					allStr = allStr + des.get(i);
				}
			}
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.setMargins(DensityUtil.dip2px(mContext, 20), 0,
				DensityUtil.dip2px(mContext, 15), 0);
		// Uses the same 20dp bottom padding as the aligned setTextContent, but with a 15dp right
		// margin instead of 20dp.
		bodyScroll.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 20));
		content.setPadding(0, 0, 0, 0);
		content.setLayoutParams(layoutParams);
		content.setVisibility(View.VISIBLE);
		content.setText(allStr);

	}

	public void setPositiveBtnTextColor(String color) {
		posiTv.setTextColor(Color.parseColor(color));
	}

	public void setPositiveBtnText(String text) {
		posiTv.setText(text);
	}

}

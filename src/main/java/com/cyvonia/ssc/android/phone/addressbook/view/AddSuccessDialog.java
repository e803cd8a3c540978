/*
 * Small non-cancelable dialog with one icon that closes itself two seconds after being shown, or
 * sooner when the icon is tapped. Every show darkens the AddressBookActivity background and both
 * close paths restore it, so the Context must be that activity. For the first show, mThread sleeps
 * and then posts FLAG_DISMISS to mHandler; later shows post a delayed message instead. mHandler
 * then dismisses on the thread it was created on.
 */
package com.cyvonia.ssc.android.phone.addressbook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.activity.AddressBookActivity;
import com.cyvonia.ssc.android.phone.base.util.DensityUtil;

public class AddSuccessDialog extends Dialog {

	private Context mContext;
	private View mView;
	private ImageView checkFinish_iv;

	private final int BLACK_COLOR = 0xff333333;

	private final int RED_COLOR = 0xffef3e2f;

	private DisplayMetrics metrics;
	
	private boolean flag = true ;
	
	private final int FLAG_DISMISS = 0 ;

	public AddSuccessDialog(Context context) {
		super(context, R.style.imagedialog_style);
		mContext = context;
		// The back key cannot cancel it; only the timer or a tap on the icon closes it.
		setCancelable(false);

		metrics = mContext.getResources().getDisplayMetrics();

		initView();

	}

	/*
	 * 初始化对话框位置以及大小
	 */
	private void initDialogSize() {

		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Square window of 120 dp per side, converted to pixels by DensityUtil.
		p.width = DensityUtil.dip2px(mContext, 120);
		p.height = DensityUtil.dip2px(mContext, 120);
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER);
	}

	/*
	 * 初始化各控件
	 */
	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.success_dialog, null);
		checkFinish_iv = (ImageView)mView.findViewById(R.id.checkfinish_icon);

		initDialogSize();
		// Tapping the icon closes the dialog early and restores the activity background.
		checkFinish_iv.setOnClickListener(new DismissImageDialog());
	}

	@Override
	public void show() {
		super.show();

		((AddressBookActivity) mContext).setScreenBgDarken();
		
		// mThread is a single Thread instance that can start only once, so a later show posts the
		// dismiss itself.
		if (mThread.getState() == Thread.State.NEW) {
			mThread.start() ;
		} else {
			mHandler.sendEmptyMessageDelayed(FLAG_DISMISS, 2000) ;
		}
	}

	public void showDialog() {
		// Installs the inflated view before show; any Throwable from show is swallowed.
		setContentView(mView);

		initDialogSize();

		try {
			show();
		} catch (Throwable e) {

		}
	}

	private class DismissImageDialog implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			dismiss();
			((AddressBookActivity) mContext).setScreenBgLight();

		}

	}
	
	
	/**
	 * Built with no Looper argument, so it binds to the constructing thread's Looper and dismisses
	 * there; the dialog must be constructed on a thread that has one.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg) ;
			if(msg.what == FLAG_DISMISS) {
				dismiss() ;
				((AddressBookActivity)mContext).setScreenBgLight();
			}
		}
	};
	
	// 2秒后通知关闭对话框
	private Thread mThread = new Thread() {

		@Override
		public void run() {
			super.run() ;
			// flag keeps the loop going until a message is sent. An interrupted sleep is logged
			// and retried, and after the send flag turns false, so the thread ends.
			while(flag) {
				try {
					Thread.sleep(2000) ;
					Message msg = mHandler.obtainMessage() ;
					msg.what = FLAG_DISMISS ;
					mHandler.sendMessage(msg) ;
					flag = false ;
				} catch (InterruptedException e) {
					e.printStackTrace() ;
				}
			}
		}
	};

}

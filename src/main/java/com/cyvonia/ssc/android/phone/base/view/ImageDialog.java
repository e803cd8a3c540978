/*
 * Shows a fixed-layout image dialog sized from the screen width, which the back key cannot
 * dismiss. Tapping the image, or a FLAG_DISMISS message reaching the handler, dismisses the dialog
 * and calls setScreenBgLight on the context. That context is cast to HomeActivity on both paths.
 */
package com.cyvonia.ssc.android.phone.base.view;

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
import com.cyvonia.ssc.android.phone.home.activity.HomeActivity;

/**
 * 实例化对象后，调用 showDialog 方法显示图片对话框，点击图片关闭
 */
public class ImageDialog extends Dialog
{

	private final int BLACK_COLOR = 0xff333333;

	private final int RED_COLOR = 0xffef3e2f;

	private Context mContext;

	private ImageView checkFinish_iv;

	private View mView;

	private DisplayMetrics metrics;


	private boolean flag = true;

	private final int FLAG_DISMISS = 0x00;


	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so dismiss
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == FLAG_DISMISS){
				dismiss();
				((HomeActivity)mContext).setScreenBgLight();
			}
		}
		
	};
	
	// 通过这个线程发送消息给handler
	private Thread mThread = new Thread(){
		@Override
		public void run()
		{
			super.run();
			// While flag stays true, this posts a dismiss message every five seconds; an interrupt
			// only cuts the current wait short, and the loop continues.
			while(flag){
				try
				{
					Thread.sleep(5000);
					Message msg = mHandler.obtainMessage();
					msg.what =FLAG_DISMISS;
					mHandler.sendMessage(msg);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
		}
	};
	
	public ImageDialog(Context context)
	{
		super(context, R.style.imagedialog_style);
		this.mContext = context;
		// With cancelling off, the back key does not close the dialog; only the image tap or a
		// handler message does.
		this.setCancelable(false);
		metrics = mContext.getResources().getDisplayMetrics();
		initView();
	}
	

	
	/**
	 * @Description:初始化dialog的宽度位置
	 */
	private void initDialogSize()
	{
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// On a 1080-pixel-wide screen the window is 889 pixels wide and 889*0.926045 = 823 pixels
		// high.
		p.width = (int) (metrics.widthPixels * 0.824f);
		p.height = (int) (p.width * 0.926045f);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * @Description: 初始化View
	 */
	private void initView()
	{
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.image_dialog, null);
		checkFinish_iv = (ImageView) mView.findViewById(R.id.checkfinish_icon);
		initDialogSize();
		
		// 点击图片关闭对话框
		checkFinish_iv.setOnClickListener(new DismissImageDialog());
	}

	/**
	 * @Description: 显示dialog的方法
	 */
	@Override
	public void show()
	{
		super.show();
	}
	

	/**
	 * @Description: 对外提供的show方法，需要在最后显示dialog时调用该方法
	 */
	public void showDialog()
	{
		// Sizing is applied again after the content view is set, as well as once in the
		// constructor.
		setContentView(mView);
		initDialogSize();
		try
		{
			show();
		}
		catch (Throwable e)
		{

		}
	}





	private class DismissImageDialog implements android.view.View.OnClickListener{

		@Override
		public void onClick(View view)
		{
			// Dismisses first, then calls back into the context, which must be a HomeActivity or
			// the cast throws.
			ImageDialog.this.dismiss();
			((HomeActivity)mContext).setScreenBgLight();
		}
		
	}
	
	
}

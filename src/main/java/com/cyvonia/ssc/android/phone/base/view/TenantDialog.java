/*
 * Presents a list inside a dialog styled with R.style.dialog, and tapping outside the dialog does
 * not close it. The constructor inflates the layout and keeps references to its title and list.
 * setTitle and setAdapter can then fill them before showDialog attaches the layout, sizes the
 * window and shows it.
 */
package com.cyvonia.ssc.android.phone.base.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;

/**
 * 
 * 租户切换对话框
 *
 */
public class TenantDialog extends Dialog {
	private Context mContext;
	private TextView titleTextView;
	private RelativeLayout titleLay;
	private RelativeLayout mView;
	private ListView listView;
	public TenantDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		setCanceledOnTouchOutside(false);
		initViews();
	}
	private void initDialogSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The width is 12/13 of the screen width, multiplied before dividing, so 1080 * 12 / 13 =
		// 996 pixels.
		p.width = dm.widthPixels*12/13;

		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
	}
	private void initViews() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_tenant, null);
		titleTextView = (TextView) mView.findViewById(R.id.dialog_title_text);
		
		titleLay  = (RelativeLayout) mView.findViewById(R.id.dialog_title);
		
		listView = (ListView) mView.findViewById(R.id.dialog_list);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);


		
	}
	/**
	 * Sets the text of the inflated title view, not the window title, and returns the dialog so
	 * calls can be chained.
	 */
	public TenantDialog setTitle(String text) {
		titleTextView.setText(text);
		return this;
	}

	public void setAdapter(ListAdapter adapter) {
		// A null adapter is skipped, and any adapter set earlier stays in place.
		if(adapter!=null)
			listView.setAdapter(adapter);
	}
	public void showDialog() {
		setContentView(mView);
		initDialogSize();
		try {
			show();	
		} catch (Throwable e) {
			
		}
	}



}

/*
 * Shows one title-and-content row from a RowBean inside a RelativeLayout, with a minimum height
 * taken from the app's layout proportions. The constructor inflates the row layout, adds it as the
 * only child, then fills the two texts. setRow swaps in another bean and refills the same views
 * without inflating again, so one RowView can be rebound many times.
 */
package com.cyvonia.ssc.android.phone.addressbook.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.RowBean;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

public class RowView extends RelativeLayout {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_DATE = 2;
	
	public static final String ROW_BEN = "row_bean";
	public static final String ENABLE_EDIT = "enable_edit";
	
	private RowBean bean;
	private SSCApp app;
	private LayoutProportion lp;
	private Context mContext;
	
	private RelativeLayout bodyLay;
	private RelativeLayout item;
	private TextView title;
	private TextView context;
	
	public RowView(Context context, SSCApp app, RowBean bean) {
		super(context);
		this.mContext = context;
		this.app = app;
		this.bean = bean;
		lp = app.getProportion();
		initView();
		initValue();
	}

	private void initView() {
		bodyLay = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.row_item, null);
		item = (RelativeLayout) bodyLay.findViewById(R.id.row_item);
		title = (TextView) bodyLay.findViewById(R.id.row_title);
		context = (TextView) bodyLay.findViewById(R.id.row_content);
		addView(bodyLay);
		// more_itemH comes from the app's LayoutProportion, so every row built with the same app
		// gets the same minimum height.
		item.setMinimumHeight(lp.more_itemH);
	}
	
	private void initValue() {
		String titleStr = bean.name;
		title.setText(titleStr);
		// Empty content and the literal text "null" are skipped. In that case the content
		// text is cleared, so no text from an earlier setRow remains.
		if (!StringUtil.isEmpty(bean.content) && !bean.content.equals("null")) {
			context.setText(bean.content);
		} else {
			context.setText("");
		}
	}

	/**
	 * Only the bean is replaced; the height and views set up by the constructor stay as they are.
	 */
	public void setRow(RowBean rowbean) {
		this.bean = rowbean;
		initValue();
	}

}

/*
 * Shows an empty-state placeholder: an image and a tip line inflated from a layout and sized
 * relative to the screen. The constructor used decides whether taps are reported. Only a pageTag
 * of PAGE_TAG_PEOPLE or PAGE_TAG_NEWS_NOTIFYS attaches listeners, and these post MESSAGE_NO_DATA
 * to the Handler when one is set. The two shorter constructors leave pageTag at 0, so their views
 * ignore taps.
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
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;

/*******************************************************************************
 * 
 * 无数据提示类
 *
 */
public class NoDataView extends RelativeLayout {
	
	public static final int PAGE_TAG_PEOPLE = 1;
	public static final int PAGE_TAG_NEWS_NOTIFYS = 2;
	/**
	 * Has the same value 1 as PAGE_TAG_PEOPLE, but it is a Handler message code, not a page tag.
	 */
	public static final int MESSAGE_NO_DATA= 1;
 
	
	private Context mContext;
	private int pageTag;
	private Handler mHandler;  
	private ImageView noDataImg;  
	private TextView noDataTv;
	private final String TIP_STR = "oh，这里什么都没有";
	private RelativeLayout noDataLogoLay;
	
	public  void setTipText(String text){
		noDataTv.setText(text);
	}
	
 
	public NoDataView(Context context,int pageTag,Handler mHandler) {
		super(context);
		mContext = getContext();
		this.pageTag = pageTag;
		this.mHandler = mHandler;
		initView();
	}
	public NoDataView(Context context) {
		super(context);
		mContext = getContext();
		initView();
	}
	public NoDataView(Context context,Handler mHandler) {
		super(context);
		mContext = getContext();
		this.mHandler = mHandler;
		initView();
	}
	
	private void initView() {
		LayoutProportion lp = SSCApp.getInstance().getProportion();
		RelativeLayout bodyView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_no_data, null);
		this.addView(bodyView);
		noDataImg = (ImageView) bodyView.findViewById(R.id.no_data_logo);
		noDataTv = (TextView) bodyView.findViewById(R.id.no_data_tip);
		noDataImg.setBackgroundResource(R.drawable.no_data);
		noDataTv.setText(TIP_STR);
		noDataLogoLay = (RelativeLayout) bodyView.findViewById(R.id.no_data_logo_lay);
		
		// The image width is 195/750 of the screen width, so 750 pixels gives 195. The height
		// keeps a 190:194 ratio, so a width of 195 gives a height of 190 after truncation.
		int noDataWidth = (int) (lp.screenW*195*0.1/750/0.1);
		int noDataHeight = (int) (noDataWidth*0.1*190/194/0.1);

		noDataImg.getLayoutParams().width = noDataWidth;
		noDataImg.getLayoutParams().height = noDataHeight;
		// The logo area takes half of the screen height that remains after two title heights, for
		// example (1334 - 2*100) * 0.5 = 567.
		noDataLogoLay.getLayoutParams().height = (int) ((lp.screenH-lp.titleH*2)*0.5);
		
		
		switch (pageTag) {
		case PAGE_TAG_PEOPLE:
			noDataImg.setOnClickListener(new NoDataOnClickListener());
			noDataTv.setOnClickListener(new NoDataOnClickListener());
			break;
		case PAGE_TAG_NEWS_NOTIFYS:
			noDataImg.setOnClickListener(new NoDataOnClickListener());
			noDataTv.setOnClickListener(new NoDataOnClickListener());
			break;

		default:
			break;
		}
		
	}
	public void setNoDataLayHeight(int height) {
		this.noDataLogoLay.getLayoutParams().height = height;
	
	}
	
	/**
	 * @Description 设置无数据提示文字
	 * 
	 */
	public void setNoDataTvText(String text) {
		this.noDataTv.setText(text);
	}
	
	/**
	 * One listener class serves both the image and the text, and each click posts an empty message
	 * only when a Handler was supplied.
	 */
	class NoDataOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(mHandler!=null)
				mHandler.sendEmptyMessage(MESSAGE_NO_DATA);
			
		}
	}
	


}

/*
 * Builds the filter panel: inflates popu_view, gives the body 90% of the layout width and adds one
 * PopuItemView to itemLay for each FilterBean in the shared SSCApp.filters list. The reset button
 * clears and redisplays every item, then sends message 2 to the handler. The confirm button
 * submits every item, sends message 3 and starts FilterStaffTask.filter with this view's type. The
 * public reset() clears the same shared FilterBean values directly, and resume() redraws the items
 * from them.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.Condition;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.FilterBean;
import com.cyvonia.ssc.android.phone.utils.choosemember.task.FilterStaffTask;

public class FilterView extends RelativeLayout{
	private SSCApp app;
	private Handler mHnadler;
	private Context mContex;
	private RelativeLayout body;
	private LinearLayout itemLay;
	private  LinearLayout bottomLay;
	private Button resetBtn, ensureBtn;
	private LayoutProportion lp;
	private int type;//模块类型
	
	public FilterView(Context context, int type, Handler handler) {
		super(context);
		mContex = context;
		mHnadler = handler;
		this.type = type;
		this.app = SSCApp.getInstance();
		lp = app.getProportion();
		// initView must run first, because initEvent attaches listeners to the buttons that
		// initView looks up.
		initView();
        initEvent();
	}
	
	
	
	/** 事件响应与逻辑处理 ***/
	private void initEvent(){
		resetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	int count = itemLay.getChildCount();
            	for(int i = 0; i < count; i++){
            		// The cast holds because initView adds only PopuItemView children to itemLay.
            		PopuItemView view = (PopuItemView) itemLay.getChildAt(i);
            		view.reset();
            		view.resume();
            	}
            	mHnadler.sendEmptyMessage(2);
	        }
        });
		ensureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	int count = itemLay.getChildCount();
            	for(int i = 0; i < count; i++){
            		PopuItemView view = (PopuItemView) itemLay.getChildAt(i);
            		// Every item submits before the task is created, so the filter runs on the
            		// values the items have just committed.
            		view.submit();
            	}
            	mHnadler.sendEmptyMessage(3);
            	new FilterStaffTask(mContex, mHnadler, null).filter(type);
	        }
        });
	}

	/*** 恢复各筛选项的显示状态 **/
	public void resume(){
		int count = itemLay.getChildCount();
    	for(int i = 0; i < count; i++){
    		PopuItemView view = (PopuItemView) itemLay.getChildAt(i);
    		view.resume();
    	}
	}
	
	/** 重置筛选器 ***/
	public void reset(){
		// Only the shared beans change here, not the item views; call resume() afterwards to
		// refresh what they show.
		if(app.filters != null && app.filters.size() > 0){
			for(int i = 0; i < app.filters.size(); i++){
				FilterBean filter = app.filters.get(i);
				// Type 0 unchecks every condition, type 1 sets both times to -1, and types 2 to 4
				// empty both contents; any other type is left as it is.
				switch(filter.type){
				case 0:
					if(filter.conditions != null && filter.conditions.size() > 0){
						for(int j = 0; j < filter.conditions.size(); j++){
							Condition cd = filter.conditions.get(j);
							cd.temporaryCheck = false;
							cd.checked = false;
						}
					}
					break;
				case 1:
					filter.time0 = -1;
					filter.time1 = -1;
					break;
				case 2:
					filter.content0 = "";
					filter.content1 = "";
					break;
				case 3:
					filter.content0 = "";
					filter.content1 = "";
					break;
				case 4:
					filter.content0 = "";
					filter.content1 = "";
					break;
				}
			}
		}
	}
	
	private void initView(){
		body = (RelativeLayout)LayoutInflater.from(mContex).inflate(R.layout.popu_view, null);
		itemLay = (LinearLayout) body.findViewById(R.id.popu_item);
		bottomLay = (LinearLayout) body.findViewById(R.id.popu_bottom_lay);
		resetBtn = (Button) body.findViewById(R.id.btn_reset);
		ensureBtn = (Button) body.findViewById(R.id.btn_ensure);

		bottomLay.getLayoutParams().height = lp.bottomH;

		// Width is 90% of layoutW, so a layoutW of 1000 gives 900; a height of -1 is MATCH_PARENT.
		RelativeLayout.LayoutParams parent =new RelativeLayout.LayoutParams((int)(lp.layoutW * 0.9), -1);
		addView(body, parent);
		
		// Items follow the list order; a null or empty list adds none, and the button loops then
		// do nothing.
		if(app.filters != null && app.filters.size() > 0){
			for(int i = 0; i < app.filters.size(); i++){
				FilterBean bean = app.filters.get(i);
				PopuItemView view = new PopuItemView(mContex,bean);
				itemLay.addView(view);
			}
		}
	}
	
	public interface SubmitListener{
		void submit();
		void reset();
	}

}

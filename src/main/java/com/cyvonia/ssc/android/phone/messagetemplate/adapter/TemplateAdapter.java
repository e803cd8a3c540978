/*
 * Feeds message templates into a swipe list. Type-0 templates are full-width rows with swiping
 * off. Type-2 templates leave room for a share icon and can be swiped to reveal delete. A delete
 * or share tap shows a baffle when the context is MessageTemplateListActivity, then starts a
 * server task. A per-request Handler later hides the baffle and updates the list, using the
 * position captured when the row was bound.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.DensityUtil;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.CreateMessageTemplateActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.MessageTemplateListActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageTemplateBean;
import com.cyvonia.ssc.android.phone.messagetemplate.swipelay.adapters.BaseSwipeAdapter;
import com.cyvonia.ssc.android.phone.messagetemplate.task.DeleteFormatTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageModifyFormatTask;

import java.util.ArrayList;

public class TemplateAdapter extends BaseSwipeAdapter{
	/**
	 * The constructor replaces this with the caller's list by reference, so removals change the
	 * caller's list.
	 */
	private ArrayList<MessageTemplateBean> lists = new ArrayList<MessageTemplateBean>();
	private Context mContext;
	/**
	 * The two-argument constructor leaves this null.
	 */
	private Handler mHandler;
	public TemplateAdapter(Context context,Handler handler,ArrayList<MessageTemplateBean> data){
		this.mContext=context;
		this.mHandler = handler;
		this.lists = data;
	}
	
	public TemplateAdapter(Context context,ArrayList<MessageTemplateBean> data){
		this.mContext=context;
		this.lists = data;
	}
	
	public void setNewData(ArrayList<MessageTemplateBean> newList){
		this.lists = newList;
		notifyDataSetChanged();
	}

	@Override
	public int getSwipeLayoutResourceId(int i) {
		return R.id.msg_swipe;
	}

	@Override
	public View generateView(int i, ViewGroup viewGroup) {
		// The view is only inflated here; fillValues sets its contents through the holder it
		// receives.
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_template,null);
		return v;
	}

	@Override
	public void fillValues(final int position, final Holder holder) {
		LayoutProportion lp = SSCApp.getInstance().getProportion();
		final MessageTemplateBean mtBean = lists.get(position);
		// Every template row gets a fixed height of 60 dp.
		holder.msgText.getLayoutParams().height = DensityUtil.dip2px(mContext, 60);
		// Types other than 0 and 2 leave the row's views as the previous binding set them.
		switch (mtBean.getType()) {
		case 0:
			holder.msgText.setText(mtBean.getContent());
			holder.swipeLayout.setSwipeEnabled(false);
			holder.shareIcon.setVisibility(View.GONE);
			holder.msgText.getLayoutParams().width = lp.screenW;
			break;
		case 2:
			// Narrows the text by 50 dp to make room for the share icon: with a screen width of
			// 1080 px and dip2px returning 150, the width is 930.
			holder.msgText.getLayoutParams().width = lp.screenW - DensityUtil.dip2px(mContext, 50);
			holder.shareIcon.setVisibility(View.VISIBLE);
			holder.swipeLayout.setSwipeEnabled(true);
			holder.msgText.setText(mtBean.getContent());
			if(mtBean.isShare()){
				holder.shareIcon.setBackgroundResource(R.drawable.icon_share);
			}else{
				holder.shareIcon.setBackgroundResource(R.drawable.icon_noshare);
			}
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (mContext instanceof MessageTemplateListActivity) {
						((MessageTemplateListActivity) mContext).isShowBaffle(true);
					}
					// The handler carries the template id and the bound position, so it can remove
					// the row once the server confirms.
					DeleteFormatTask dfTask = new DeleteFormatTask(mContext, new DelUserRecentItem(mtBean.getId(),position), null);
					dfTask.deleteFormatById(mtBean.getId());
				}
			});
			
			holder.rl_share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (mContext instanceof MessageTemplateListActivity) {
						((MessageTemplateListActivity) mContext).isShowBaffle(true);
					}
					// The requested state is the opposite of the current one. The list entry is
					// changed only when the task reports success.
					boolean share = mtBean.isShare()?false:true;
					MessageModifyFormatTask mmfTask = new MessageModifyFormatTask(mContext, new ShareTemplateHandler(share, position), null);
					mmfTask.modifyFormat(mtBean.getId(), null, share);
				 }
			});
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	
	/**
     * remove an item from list.
     */
    public void remove(int position) {
        // Positions at or beyond the list size are ignored.
        if (position < lists.size()) {
            lists.remove(position);
            notifyDataSetChanged();
            closeAllExcept(null);
        }
    }

    /**
     * remove an item from list.
     */
    public void remove(MessageTemplateBean item) {
        // Removes the first element equal to item, using equals.
        if (lists.contains(item)) {
            lists.remove(item);
            notifyDataSetChanged();
            closeAllExcept(null);
        }
    }
	
	/**
	 * 模板详情
	 * */
	private Intent gotoFormatDetail(MessageTemplateBean bean){
		// Builds an intent for the template screen with type 1, input turned off and the
		// template's content.
		Intent gotoFormat = new Intent();
		gotoFormat.setClass(mContext, CreateMessageTemplateActivity.class);
		gotoFormat.putExtra("type", 1);
		gotoFormat.putExtra("isinput", false);
		gotoFormat.putExtra("content", bean.getContent());
		return gotoFormat;
	}
	
	/**
	 * On what 0, removes the row at the captured position and shows a success toast. Any other
	 * code shows a failure toast.
	 */
	private class DelUserRecentItem extends Handler
	{
		private int position;
		private String userId;

		public DelUserRecentItem(String userId,int i)
		{
			super();
			this.userId = userId;
			this.position=i;
		}

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The baffle is hidden whatever the result, so the screen is not left blocked.
			if (mContext instanceof MessageTemplateListActivity) {
				((MessageTemplateListActivity) mContext).isShowBaffle(false);
			}
			if (msg.what == 0)
			{
				MessageTemplateBean mtBean = new MessageTemplateBean();
				mtBean.setId(this.userId);
				remove(position);
				T.showShort(mContext, "删除成功");
				notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * On what 0, removes the row at the captured position. On what 2, shows obj as a String
	 * message.
	 */
	private class DeTemplateHandler extends Handler{
		private int position;
		public DeTemplateHandler(int num){
			this.position = num;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				remove(position);
				T.showShort(mContext, "删除成功");
				break;
			case 2:
				T.showShort(mContext, (String)msg.obj);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * isShare holds the requested new state. On success it is written into the list entry at the
	 * captured position and the list redraws.
	 */
	private class ShareTemplateHandler extends Handler{
		private boolean isShare;
		private int position;
		public ShareTemplateHandler(boolean share,int num){
			this.isShare  = share;
			this.position = num;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mContext instanceof MessageTemplateListActivity) {
				((MessageTemplateListActivity) mContext).isShowBaffle(false);
			}
			switch (msg.what) {
			case 0:
				if(isShare){
					T.showShort(mContext, "分享成功");
				}else{
					T.showShort(mContext, "取消分享成功");
				}
				lists.get(position).setShare(isShare);
				notifyDataSetChanged();
				break;
			case 2:
				// On failure, obj is cast to a String and shown as the message; the share flag
				// stays unchanged.
				T.showShort(mContext, (String)msg.obj);
				break;
			default:
				break;
			}
		}
	}
}

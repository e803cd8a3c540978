/*
 * Binds message records to list rows, where audit mode and each record's state decide which labels
 * and buttons appear. getView reuses a row through a tagged view holder, and fillView sets its
 * content and rebinds its click listeners. Tapping a row opens the detail screen for a result.
 * Tapping send on a state-0 record starts a confirm-send task. The task's reply arrives on an
 * inner Handler, which re-posts it to the owner's Handler under a new what code. The list is the
 * caller's own object, so removeMsg and setNewDatas change what the caller holds as well.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.RejectOpinionActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageDetailActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageAuditTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageConfirmSendTask;

import java.util.ArrayList;

public class MessageRecordAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * When true, each row shows the sender and hides the send and cancel buttons. The same flag is
	 * passed to the detail screen as "isaudit".
	 */
	private boolean isAudit;
	private ArrayList<MessageBean> list = new ArrayList<MessageBean>();
	/**
	 * Receives the re-coded task results: 0 or 1 for send success or failure, and 2 or 3 for audit
	 * success or failure.
	 */
	private Handler mHandler;
	public MessageRecordAdapter(Context context,Handler handler,ArrayList<MessageBean> datas,boolean isaudit){
		this.mHandler = handler;
		this.mContext = context;
		this.list = datas;
		this.isAudit =isaudit;
	}
	
	/**
	 * Removes only the first record whose id matches, then refreshes the list. It returns straight
	 * away, so the loop never continues over shifted indices. An id that StringUtil.isEmpty
	 * rejects, or one with no match, leaves the list as it is.
	 */
	public void removeMsg(String id){
		if(!StringUtil.isEmpty(id)){
			for(int i=0; i<this.list.size();i++){
				if(id.equals(list.get(i).getId())){
					list.remove(i);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * Keeps the given list by reference rather than copying it, then redraws.
	 */
	public void setNewDatas(ArrayList<MessageBean> newDatas){
		this.list = newDatas;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return (list != null && list.size()>0) ? list.size():0;
	}

	@Override
	public Object getItem(int i) {
		// Rows read the list directly by position, so getItem and getItemId are not used to find
		// data.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(mContext);
		// This fresh holder is used only when a new row is inflated. A recycled row swaps it for
		// the holder stored in its tag.
		MessageRecordHolder messageRecordHolder = new MessageRecordHolder();
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_messagerecord,null);
			messageRecordHolder.rl_item =(RelativeLayout)convertView.findViewById(R.id.rl_item);
			messageRecordHolder.rl_right =(RelativeLayout)convertView.findViewById(R.id.rl_right);
			messageRecordHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			messageRecordHolder.tv_recipients= (TextView)convertView.findViewById(R.id.tv_recipients_text);
			messageRecordHolder.tv_submittime= (TextView)convertView.findViewById(R.id.tv_submittime);
			messageRecordHolder.tv_opinion= (TextView)convertView.findViewById(R.id.tv_opinion);
			messageRecordHolder.tv_delivered= (TextView)convertView.findViewById(R.id.tv_delivered);
			messageRecordHolder.tv_auditer= (TextView)convertView.findViewById(R.id.tv_auditer);
			messageRecordHolder.btn_send= (Button)convertView.findViewById(R.id.btn_send);
			messageRecordHolder.btn_cancel = (Button)convertView.findViewById(R.id.btn_cancel);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(messageRecordHolder);
		}else{
			messageRecordHolder =(MessageRecordHolder) convertView.getTag();
		}
		fillView(messageRecordHolder,list.get(position));
		return convertView;
	}
	
	private void fillView(MessageRecordHolder messageRecordHolder,final MessageBean bean){
		// 填充相应的根据状态变换UI
		messageRecordHolder.tv_content.setText(bean.getContent());
		bean.getRecipients();
		// The recipients label is hidden when the string is null or empty, and shows the text
		// otherwise.
		if(bean.getRecipientsStr() != null){
			if(StringUtil.isEmpty(bean.getRecipientsStr())) messageRecordHolder.tv_recipients.setVisibility(View.GONE);
			else{
				messageRecordHolder.tv_recipients.setVisibility(View.VISIBLE);
				messageRecordHolder.tv_recipients.setText(bean.getRecipientsStr());
			}
		}else messageRecordHolder.tv_recipients.setVisibility(View.GONE);
		// Shows the submit time as year-month-day hour:minute.
		messageRecordHolder.tv_submittime.setText(Helper.formatTime(bean.getSubmitTime(), "yyyy-MM-dd HH:mm"));
		if(isAudit){
			messageRecordHolder.btn_send.setVisibility(View.GONE);
			messageRecordHolder.btn_cancel.setVisibility(View.GONE);
			// In audit mode the sender's name goes into the auditor label, which is hidden when
			// the name is empty.
			if(!StringUtil.isEmpty(bean.getSender())){
				messageRecordHolder.tv_auditer.setVisibility(View.VISIBLE);
				messageRecordHolder.tv_auditer.setText(bean.getSender());
			}else messageRecordHolder.tv_auditer.setVisibility(View.GONE);

		}else{
			// State 0 offers a send button, 1 shows the auditor name, 2 shows the delivered text,
			// and 3 shows only the opinion. A recycled row starts with all of them hidden.
			messageRecordHolder.btn_send.setVisibility(View.GONE);
			messageRecordHolder.tv_auditer.setVisibility(View.GONE);
			messageRecordHolder.tv_delivered.setVisibility(View.GONE);
			messageRecordHolder.tv_opinion.setVisibility(View.GONE);
			// Any state other than 0 to 3 leaves all four reset views hidden.
			switch (bean.getState()) {
			case 0:
				messageRecordHolder.btn_send.setVisibility(View.VISIBLE);
				// The listener is rebound on each bind so that it captures this row's bean,
				// because a recycled button still holds the previous row's listener.
				messageRecordHolder.btn_send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sendMessageById(bean);
					}
				});
				messageRecordHolder.btn_cancel.setVisibility(View.GONE);
				messageRecordHolder.tv_auditer.setVisibility(View.GONE);
				messageRecordHolder.tv_delivered.setVisibility(View.GONE);
				break;
			case 1:
				messageRecordHolder.tv_auditer.setVisibility(View.VISIBLE);
				messageRecordHolder.tv_auditer.setText(bean.getAuditName());
				break;
			case 2:
				messageRecordHolder.tv_delivered.setVisibility(View.VISIBLE);
				messageRecordHolder.tv_delivered.setText(bean.getDelivered());
				break;
			case 3:
				messageRecordHolder.btn_send.setVisibility(View.GONE);
				messageRecordHolder.btn_cancel.setVisibility(View.GONE);
				messageRecordHolder.tv_auditer.setVisibility(View.GONE);
				messageRecordHolder.tv_delivered.setVisibility(View.GONE);
				messageRecordHolder.tv_opinion.setVisibility(View.VISIBLE);
				messageRecordHolder.tv_opinion.setText(bean.getOpinion());
				break;
			default:
				break;
			}
		}
		// Opens the detail screen with the audit flag and the bean, using request code 1004 so the
		// hosting activity can match the result. This cast needs mContext to be an Activity.
		messageRecordHolder.rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MessageRecordAdapter.this.mContext, SendMessageDetailActivity.class);
				intent.putExtra("isaudit", isAudit);
				intent.putExtra("messagebean", bean);
				((Activity)mContext).startActivityForResult(intent, 1004);
			}
		});
	}
	
	/**
	 * The confirm-send result returns on a new SendMessageHandler, which maps it onto mHandler's
	 * codes 0 and 1.
	 */
	private void sendMessageById(MessageBean bean){
		MessageConfirmSendTask msTask = new MessageConfirmSendTask(mContext, new SendMessageHandler(), null);
		msTask.confirmSend(bean.getId());
		msTask.setSendMessage(bean);
	}
	
	/**
	 * Starts an audit task for the record's id with null and 0 as its other arguments. The reply
	 * goes to AuditMessageHandler.
	 */
	private void auditMessage(MessageBean bean){
		MessageAuditTask maTask = new MessageAuditTask(mContext,new AuditMessageHandler(),null);
		maTask.auditMessage(bean.getId(), null, 0);
	}
	
	/**
	 * Builds an intent for the reject-opinion screen carrying the id and type. It does not start
	 * the screen; the caller does.
	 */
	public static Intent gotoRejectOpinion(String id,Context context,int type){
		Intent gotoRejectOpninionIntent = new Intent();
		gotoRejectOpninionIntent.setClass(context, RejectOpinionActivity.class);
		gotoRejectOpninionIntent.putExtra("id", id);
		gotoRejectOpninionIntent.putExtra("type", type);
		return gotoRejectOpninionIntent;
	}
	
	/**
	 * Maps the audit task's codes onto the owner's codes, 0 to 2 and 2 to 3, and passes obj
	 * through. Any other code is dropped.
	 */
	private class AuditMessageHandler extends Handler
	{

		public AuditMessageHandler()
		{
			super();
		}

		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:// 成功
					// A new Message is built rather than re-sending msg, because the Looper
					// recycles msg once handleMessage returns.
					Message idmsg = new Message();
					idmsg.what = 2;
					idmsg.obj = msg.obj;
					mHandler.sendMessage(idmsg);
					break;
				case 2:// 失败
					Message faild = new Message();
					faild.what = 3;
					faild.obj = msg.obj;
					mHandler.sendMessage(faild);
					break;
			}
		}
	}
	
	/**
	 * Maps the send task's codes onto the owner's codes, 0 to 0 and 2 to 1, and passes obj through
	 * unchanged.
	 */
	private class SendMessageHandler extends Handler
	{

		public SendMessageHandler()
		{
			super();
		}

		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:// 成功
					Message idmsg = new Message();
					idmsg.what = 0;
					idmsg.obj = msg.obj;
					mHandler.sendMessage(idmsg);
					break;
				case 2:// 失败
					Message faild = new Message();
					faild.what = 1;
					faild.obj = msg.obj;
					mHandler.sendMessage(faild);
					break;
			}
		}
	}
	
	private class MessageRecordHolder{
		private Button btn_send,btn_cancel;
		private RelativeLayout rl_item,rl_right;
		private TextView tv_content,tv_recipients,tv_submittime,tv_opinion,tv_delivered,tv_auditer;
	}

}

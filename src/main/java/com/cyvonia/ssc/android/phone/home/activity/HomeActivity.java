/*
 * Home screen that, unless launched with FLAG_ACTIVITY_CLEAR_TOP, lays out the feature buttons and
 * starts background syncs of departments, staff, SMS variables and filter options. It may also
 * show an update dialog for a version brought from the splash screen. The department sync reports
 * through queryDeptHandler, which then starts the staff query. The update dialog starts
 * UpdateService, and UpdateReceiver, registered in onResume and unregistered in onDestroy, feeds
 * the service's progress broadcasts back into that dialog.
 */
package com.cyvonia.ssc.android.phone.home.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.activity.AddressBookActivity;
import com.cyvonia.ssc.android.phone.addressbook.task.QueryDeptTask;
import com.cyvonia.ssc.android.phone.addressbook.task.QueryEnableDeptTask;
import com.cyvonia.ssc.android.phone.addressbook.task.QueryStaffTask;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.ServiceUtil;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CornerDialog;
import com.cyvonia.ssc.android.phone.home.bean.Version;
import com.cyvonia.ssc.android.phone.home.service.UpdateService;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.MessageAuditListActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.MessageRecordListActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.MessageTemplateListActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageVariableTask;
import com.cyvonia.ssc.android.phone.utils.choosemember.task.QueryFilterTask;

/**
 * 首页：登录后同步通讯录，并进入各功能页面。
 * 注销或设备失效后以 CLEAR_TOP 回到这里时，转到绑定页面。
 */
public class HomeActivity extends Activity
{
	/**
	 * Created only in showUpdateDialog; it stays null when no update prompt was shown, and
	 * UpdateReceiver checks for that.
	 */
	private CornerDialog updateDialog;
	/**
	 * Created and registered at most once, on the first onResume.
	 */
	private UpdateReceiver updateReceiver;

	/**
	 * 部门同步结束(成功或失败)后同步员工，员工同步完成后会接着同步群组
	 */
	private Handler queryDeptHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any what value other than 1 or 101 starts nothing; the staff task is given no
			// handler and no callback of its own.
			switch(msg.what){
			case 1:
			case 101:
				new QueryStaffTask(HomeActivity.this,null,null).query();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Runs before the redirect check, so the window is colored on every launch path.
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// The check uses the launching intent. In the redirect case, finish and return skip the
		// layout, the syncs and the update prompt.
		if((intent.getFlags()&Intent.FLAG_ACTIVITY_CLEAR_TOP)!=0){
			//注销或设备失效，重新绑定
			startActivity(new Intent(this,BindActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_home);
		initEvent();

		//同步通讯录：可管理部门、部门，然后员工
		new QueryEnableDeptTask(this,null,null).query();
		// Only this query gets queryDeptHandler, which chains the staff query after it; the other
		// tasks are started with null arguments.
		new QueryDeptTask(this,queryDeptHandler,null).query();
		//短信变量：短信输入框创建时即读取
		new MessageVariableTask(this,null,null).getVariable();
		//选人界面的筛选条件
		new QueryFilterTask(this,null,null).query();

		//启动页带来的版本更新
		Version version=(Version)intent.getSerializableExtra("version");
		// The prompt needs all three conditions: launched from the ad splash, a Version extra
		// present, and immediate below 2. Otherwise no dialog is created and updateDialog stays
		// null.
		if(intent.getBooleanExtra("from_adsplash",false)&&version!=null&&version.immediate<2){
			showUpdateDialog(version);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops repeated onResume calls from registering a second receiver on the
		// same filter.
		if (updateReceiver == null){
			updateReceiver = new UpdateReceiver();
			registerReceiver(updateReceiver,new IntentFilter("update_filter"));
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Unregisters only if onResume has run, since that is where the receiver is created.
		if (updateReceiver != null){
			unregisterReceiver(updateReceiver);
		}
	}

	private void initEvent(){
		SSCApp app=SSCApp.getInstance();
		// The send button and both audit buttons are hidden with GONE unless the app's config
		// flags allow them; their click listeners are still set below.
		findViewById(R.id.btn_sendmessage).setVisibility(app.getIsSendSmsInConfigAndApp()?View.VISIBLE:View.GONE);
		findViewById(R.id.btn_audit_wait).setVisibility(app.getIsAuditSmsInConfigAndApp()?View.VISIBLE:View.GONE);
		findViewById(R.id.btn_audit_done).setVisibility(app.getIsAuditSmsInConfigAndApp()?View.VISIBLE:View.GONE);

		OnClickListener listener=new ButtonListener();
		// Each id must exist in activity_home, because the result of findViewById is used without
		// a null check.
		int[] ids={R.id.btn_addressbook,R.id.btn_sendmessage,R.id.btn_template,R.id.btn_record_waitsend,
				R.id.btn_record_waitaudit,R.id.btn_record_sent,R.id.btn_record_modify,R.id.btn_audit_wait,
				R.id.btn_audit_done,R.id.btn_my};
		for(int id:ids){
			findViewById(id).setOnClickListener(listener);
		}
	}

	private class ButtonListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.btn_addressbook:
				intent=new Intent(HomeActivity.this,AddressBookActivity.class);
				break;
			case R.id.btn_sendmessage:
				intent=new Intent(HomeActivity.this,SendMessageActivity.class);
				break;
			case R.id.btn_template:
				intent=new Intent(HomeActivity.this,MessageTemplateListActivity.class);
				break;
			case R.id.btn_record_waitsend:
				intent=recordIntent(MessageRecordListActivity.class,false,0);
				break;
			case R.id.btn_record_waitaudit:
				intent=recordIntent(MessageRecordListActivity.class,false,1);
				break;
			case R.id.btn_record_sent:
				intent=recordIntent(MessageRecordListActivity.class,false,2);
				break;
			case R.id.btn_record_modify:
				intent=recordIntent(MessageRecordListActivity.class,false,3);
				break;
			case R.id.btn_audit_wait:
				intent=recordIntent(MessageAuditListActivity.class,true,1);
				break;
			case R.id.btn_audit_done:
				intent=recordIntent(MessageAuditListActivity.class,true,0);
				break;
			// Among the ids wired in initEvent, only btn_my reaches this branch, which opens
			// MyActivity.
			default:
				intent=new Intent(HomeActivity.this,MyActivity.class);
				break;
			}
			startActivity(intent);
		}
	}

	/**
	 * Builds an intent to cls carrying the isaudit and state extras. The record buttons pass false
	 * with states 0 to 3; btn_audit_wait passes true with 1, and btn_audit_done passes true with
	 * 0.
	 */
	private Intent recordIntent(Class<?> cls,boolean isaudit,int state){
		Intent intent=new Intent(this,cls);
		intent.putExtra("isaudit",isaudit);
		intent.putExtra("state",state);
		return intent;
	}

	private class UpdateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (updateDialog!=null) {
				// Progress defaults to 0 when the extra is missing, and broadcasts that arrive
				// before any dialog exists are dropped.
				updateDialog.setProgress(intent.getIntExtra("progress", 0));
			}
		}
	}

	/**
	 * 与“我的”页面检查更新相同的更新对话框
	 */
	private void showUpdateDialog(final Version version){
		updateDialog=new CornerDialog(this);
		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// The dialog is not cancelable, so back is handled here: it sends UpdateService the
			// stop extra, closes the dialog and cancels notification id 0. Returning false leaves
			// the key unconsumed.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				if (keyCode == KeyEvent.KEYCODE_BACK){
					Intent updateIntent = new Intent(HomeActivity.this,UpdateService.class);
					updateIntent.putExtra("extra_is_stop",true);
					startService(updateIntent);
					dialog.dismiss();
					((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(0);
				}
				return false;
			}
		});
		updateDialog.setTitle("提示");
		// Content priority: the description list if it is not empty, then the version name, then a
		// generic line.
		if (version.des!=null && version.des.size() > 0){
			updateDialog.showDesText(version.des);
		}else if(!StringUtil.isEmpty(version.versionname)){
			updateDialog.setTextContent("有新版本可供更新\n版本号："+version.versionname);
		}else{
			updateDialog.setTextContent("有新版本可供更新");
		}
		updateDialog.showSelectLay(false);
		updateDialog.setCancelable(false);
		updateDialog.setPositiveButton("立即更新",new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the download service is already running, the service's alive-thread check
				// would ignore another start, so this only shows a toast and closes the dialog.
				if(ServiceUtil.isServiceRunning(HomeActivity.this,UpdateService.class.getName())){
					T.showShort(HomeActivity.this, "正在下载更新...");
					updateDialog.dismiss();
				}else{
					// Otherwise the dialog switches to its progress view, which UpdateReceiver
					// then advances from the service's broadcasts.
					updateDialog.showProgress();
					Intent intent = new Intent(HomeActivity.this, UpdateService.class);
					intent.putExtra("apkurl",version.updateurl);
					startService(intent);
				}
			}
		});
		updateDialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		updateDialog.showDialog();
	}

	/**
	 * 恢复屏幕亮度(图片对话框关闭时调用)
	 */
	public void setScreenBgLight() {
		// Sets this window's alpha and dimAmount both to 1 and applies the attributes back to the
		// window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}
}

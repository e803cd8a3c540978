/*
 * Shows the signed-in user's profile (name, avatar initials, phone, department path) and rows
 * leading to the profile, update check, account management, about, feedback and logout. Background
 * tasks report back through Handlers, where what 0 carries the result and what 2 carries a message
 * string. The bafferLay overlay is shown before the update check or logout task starts, and its
 * handler hides it again on any message. While UpdateService downloads, a broadcast receiver
 * registered in onResume passes each "progress" value to the current update dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.StaffInfoActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.ServiceUtil;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.base.view.CornerDialog;
import com.cyvonia.ssc.android.phone.home.bean.Version;
import com.cyvonia.ssc.android.phone.home.service.UpdateService;
import com.cyvonia.ssc.android.phone.home.task.CheckVerTask;
import com.cyvonia.ssc.android.phone.home.task.CleanDataAsyncTask;
import com.cyvonia.ssc.android.phone.home.task.GetDeptPathTask;
import com.cyvonia.ssc.android.phone.home.task.LogoutTask;
import com.cyvonia.ssc.android.phone.home.task.QuerySingleStaffTask;

import java.util.ArrayList;

public class MyActivity extends Activity
{
	private ImageView gobackImg;
	private RelativeLayout backlay;
	private RelativeLayout titlelay;
	private RelativeLayout myprofileLay;
	private RelativeLayout checkUpdateLay;
	private RelativeLayout accountLay;
	private RelativeLayout aboutLay;
	private RelativeLayout feedbackLay;
	/**
	 * Overlay covering the screen while a logout or update check is in flight; shown by the click
	 * handlers and hidden at the top of logoutHandler and checkverHandler.
	 */
	private RelativeLayout bafferLay;
	private Button logoffbtn;
	/**
	 * Replaced by each showDialog call; showConfirmDialog uses a local variable of the same name
	 * that shadows this field.
	 */
	private CornerDialog tipDialog;
	/**
	 * Null until showUpdateDialog first runs; UpdateReceiver writes download progress to whichever
	 * update dialog was created last.
	 */
	private CornerDialog updateDialog;
	private UpdateReceiver updateReceiver;
	private CircleTextImageView headView;
	private TextView usernameTv;
	private TextView userphoneTv;
	private TextView userdeptTv;
	private NotificationManager updateNotificationManager = null;
	/**
	 * Current user's staff record, filled from the cache in initData or later by getSelfHandler;
	 * ProfileListener does nothing while it is null.
	 */
	private Staff self;
	
	/**
	 * Receives the QuerySingleStaffTask result when the cache had no entry. On what 0 it repeats
	 * the cached path in initData: it sets the phone and chains a department path lookup. Any
	 * other what value is ignored.
	 */
	private Handler getSelfHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				self=(Staff)msg.obj;
				if(self!=null){
					String phone=self.getPhone();
					String deptid=self.getDeptid();
					if(!StringUtil.isEmpty(phone)){
						userphoneTv.setText(phone);
					}
					if(!StringUtil.isEmpty(deptid)){
						GetDeptPathTask getDeptPathTask=new GetDeptPathTask(getDeptPathHandler);
						getDeptPathTask.exe(deptid);
					}
				}
				break;
			}
		}
		
	};
	
	/**
	 * An empty or null path leaves the department text as laid out; only what 0 is handled.
	 */
	private Handler getDeptPathHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				String deptpath=(String)msg.obj;
				if(!StringUtil.isEmpty(deptpath)){
					userdeptTv.setText(deptpath);
				}
				break;
			}
		}		
	};
	
	/**
	 * Receives the LogoutTask result. On success it clears local data and cached departments, then
	 * returns to HomeActivity.
	 */
	private Handler logoutHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(bafferLay!=null){
				bafferLay.setVisibility(View.GONE);
			}
			switch(msg.what){
			case 0:
				//注销成功，到登录界面
				//清除财务云数据
				new CleanDataAsyncTask(MyActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
				
				//清除缓存员工与部门
				SSCApp.getInstance().setLastParentDeptOfStaff(null);
				SSCApp.getInstance().setLastParentDeptOfDept(null);
				
				Intent bindIntent=new Intent(MyActivity.this,HomeActivity.class);
				// CLEAR_TOP brings an existing HomeActivity to the front and removes the
				// activities stacked above it, this one included.
				bindIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bindIntent.putExtra("from_adsplash", true);
				MyActivity.this.startActivity(bindIntent);
				
				MyActivity.this.finish();
				break;
			// The failure message is toasted with the application context, because the activity
			// may be finishing by then.
			case 2:
				String resultDescription1=(String)msg.obj;
				T.showLong(SSCApp.getInstance(), resultDescription1);
				break;
			}
		}
	};
	
	/**
	 * Handles the CheckVerTask result. The Version object is read from the bundle under "version".
	 * An immediate value below 2 (for example 0 or 1) offers the update. A value of 2 or more, or
	 * a missing version, shows the update_last string instead. A null bundle shows nothing.
	 */
	private Handler checkverHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(bafferLay!=null) bafferLay.setVisibility(View.GONE);
			switch(msg.what){
			case 0:
				Bundle bundle=msg.getData();
				if(bundle!=null){
					Version version=(Version)bundle.getSerializable("version");
					if(version!=null){
						int immediate=version.immediate;
						String versionName=version.versionname;
						String url=version.updateurl;
						ArrayList<String> desList=version.des;
						if(immediate<2){
							showUpdateDialog(versionName, url, desList);
						}else{
							showDialog(getResources().getString(R.string.update_last));
						}
					}else{
						showDialog(getResources().getString(R.string.update_last));
					}
				}
				break;
			// The error text arrives in msg.obj; showDialog ignores it when it is empty.
			case 2:
				showDialog((String)msg.obj);
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		
		// Must run first, because initEvent and initData use the view fields it assigns.
		initView();
		initEvent();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops a second receiver from being registered on every resume. The
		// receiver stays registered through pauses until onDestroy.
		if (updateReceiver == null){
			IntentFilter filter = new IntentFilter("update_filter");
			updateReceiver = new UpdateReceiver();
			registerReceiver(updateReceiver,filter);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (updateReceiver != null){
			// Any Throwable from unregistering is swallowed so that onDestroy always completes.
			try
			{
				unregisterReceiver(updateReceiver);
			}catch (Throwable e){

			}
		}
	}
	
	private void initView(){
		LayoutProportion proportion=SSCApp.getInstance().getProportion();
			
		titlelay=(RelativeLayout)this.findViewById(R.id.my_title_lay);
		myprofileLay=(RelativeLayout)this.findViewById(R.id.my_profile_lay);
		checkUpdateLay=(RelativeLayout)this.findViewById(R.id.check_update_lay);
		accountLay=(RelativeLayout)this.findViewById(R.id.account_lay);
		aboutLay=(RelativeLayout)this.findViewById(R.id.about_lay);
		feedbackLay=(RelativeLayout)this.findViewById(R.id.feedback_lay);
		backlay=(RelativeLayout)this.findViewById(R.id.my_goback_lay);
		bafferLay=(RelativeLayout)this.findViewById(R.id.my_baffle_layer);
		gobackImg=(ImageView)this.findViewById(R.id.my_goback_icon);
		logoffbtn=(Button)this.findViewById(R.id.logout_btn);
		headView=(CircleTextImageView)this.findViewById(R.id.user_face);
		usernameTv=(TextView)this.findViewById(R.id.username_tv);
		userphoneTv=(TextView)this.findViewById(R.id.phone_tv);
		userdeptTv=(TextView)this.findViewById(R.id.dept_tv);
		
		// Title height and back icon size come from the app-wide proportion values, not from the
		// layout XML.
		titlelay.getLayoutParams().height=proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		//是否显示账号管理入口
		if(SSCApp.getInstance().getIsAdministatorInConfigAndApp()){
			accountLay.setVisibility(View.VISIBLE);
		}else{
			accountLay.setVisibility(View.GONE);
		}
	}
	
	private void initEvent(){
		//初始化通知管理器
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		myprofileLay.setOnClickListener(new ProfileListener());
		checkUpdateLay.setOnClickListener(new CheckUpdateListener());
		accountLay.setOnClickListener(new AccountListener());
		aboutLay.setOnClickListener(new AboutListener());
		feedbackLay.setOnClickListener(new FeedbackListener());
		logoffbtn.setOnClickListener(new LogoutListener());
		backlay.setOnClickListener(new GobackListener());
	}
	
	private void initData(){
		//设置当前人
		String username=SSCApp.getInstance().staffname;
		if(!StringUtil.isEmpty(username)){
			usernameTv.setText(StringUtil.sub5String(username));
			String headerName;
			if(username.length()>2){
				headerName = username.substring(username.length() - 2);
			}else{
				headerName =username;
			}	
			headView.setFillColorResource(SSCApp.osFaceImg[SSCApp.getInstance().headcolor]);
			headView.setImageDrawable(null);
			headView.setText(headerName);
		}else{
			username=SSCApp.getInstance().getStaffnameInConfigAndApp();
			if(!StringUtil.isEmpty(username)){
				usernameTv.setText(StringUtil.sub5String(username));
				String headerName;
				if(username.length()>2){
					headerName = username.substring(username.length() - 2);
				}else{
					headerName =username;
				}	
				headView.setFillColorResource(SSCApp.osFaceImg[SSCApp.getInstance().getHeadcolorInConfigAndApp()]);
				headView.setImageDrawable(null);
				headView.setText(headerName);
			}
		}
		//员工数据
		self=(Staff)SSCApp.getInstance().getStaffMap(SSCApp.getInstance().getTenant()).get(SSCApp.getInstance().getSelfId());
		if(self!=null){
			String phone=self.getPhone();
			if(!StringUtil.isEmpty(phone)){
				userphoneTv.setText(phone);
			}
			String deptid=self.getDeptid();
			if(!StringUtil.isEmpty(deptid)){
				GetDeptPathTask getDeptPathTask=new GetDeptPathTask(getDeptPathHandler);
				getDeptPathTask.exe(deptid);
			}
		}else{
			//查找本人
			QuerySingleStaffTask getSelfTask=new QuerySingleStaffTask(this,getSelfHandler,null);
			getSelfTask.exe(SSCApp.getInstance().getSelfId());
		}
	}
	
	/**
	 * Reads the "progress" extra (default 0) from "update_filter" broadcasts and forwards it to
	 * the update dialog, if one exists.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			int progerss = intent.getIntExtra("progress", 0);
			if (updateDialog!=null) {
				updateDialog.setProgress(progerss);
			}
		}
	}
	
	/**
	 * On the back key it asks UpdateService to stop by sending extra_is_stop, then dismisses the
	 * dialog. After 1500 ms it cancels notification id 0, so a notification posted late by the
	 * service is removed too. Errors are swallowed, and it returns false, so the key is never
	 * marked as handled.
	 */
	private class DialogOnKeyListener implements DialogInterface.OnKeyListener{

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event){
			if (keyCode == KeyEvent.KEYCODE_BACK){
				try{
					Intent updateIntent = new Intent(MyActivity.this,UpdateService.class);
					updateIntent.putExtra("extra_is_stop",true);
					MyActivity.this.startService(updateIntent);
					dialog.dismiss();

					Handler mhandler=new Handler();
					mhandler.postDelayed(new Runnable()
					{

						public void run()
						{
							updateNotificationManager.cancel(0);
						}
					}, 1500);
				}
				catch (Throwable e){

				}
			}
			return false;
		}
	}
	
	private class ProfileListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(self!=null){
				Intent intent = new Intent(MyActivity.this, StaffInfoActivity.class);
				intent.putExtra("staff",self);
				MyActivity.this.startActivity(intent);
				MyActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	private class CheckUpdateListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Shown before the task starts; checkverHandler hides it whatever the result.
			bafferLay.setVisibility(View.VISIBLE);
			CheckVerTask checkTask=new CheckVerTask(MyActivity.this,checkverHandler,null);
			checkTask.exe();
		}
	}
	
	private class AccountListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyActivity.this, MyAccountActivity.class);
			MyActivity.this.startActivity(intent);
		}
	}
	
	private class AboutListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(MyActivity.this, AboutActivity.class);
			MyActivity.this.startActivity(intent);
		}
	}
	
	private class FeedbackListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(MyActivity.this, FeedbackActivity.class);
			MyActivity.this.startActivity(intent);
		}
	}
	
	private class LogoutListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			showConfirmDialog();
		}
	}
	
	/**
	 * Asks for confirmation before logging out. Only the confirm button shows the overlay and
	 * starts LogoutTask, whose result goes to logoutHandler.
	 */
	private void showConfirmDialog(){
		final CornerDialog tipDialog=new CornerDialog(this);
		tipDialog.setTitle("提示");
		tipDialog.setPositiveButton("注销",new OnClickListener() {			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				bafferLay.setVisibility(View.VISIBLE);
				LogoutTask logoutTask=new LogoutTask(MyActivity.this,logoutHandler,null);
				logoutTask.exe();
			}
		});
		tipDialog.setNegativeButton("取消", new OnClickListener() {			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		tipDialog.setTextContent("确定要注销此账号?");
		tipDialog.showDialog();
	}
	
	/**
	 * A null or empty tip shows no dialog. Otherwise the dialog has a single OK button that
	 * dismisses it.
	 */
	private void showDialog(String tip){
		if(StringUtil.isEmpty(tip)) return;
		tipDialog=new CornerDialog(this);
		tipDialog.setTitle("提示");
		tipDialog.setPositiveButton("确定",new OnClickListener() {		
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		tipDialog.hideNegativeButton();
		tipDialog.setTextContent(tip);
		tipDialog.showDialog();
	}
	
	/**
	 * Builds a non-cancelable update prompt. It shows the description lines when there are any, or
	 * else a generic text with the version name if known. Download progress later reaches this
	 * dialog through UpdateReceiver.
	 */
	private void showUpdateDialog(final String versionName, final String updateUrl, ArrayList<String> des){
		updateDialog=new CornerDialog(this);
        updateDialog.setOnKeyListener(new DialogOnKeyListener());
        updateDialog.setTitle("提示");

        if (des!=null && des.size() > 0){
        	updateDialog.showDesText(des);
        }else{
        	if(!StringUtil.isEmpty(versionName)){
        		updateDialog.setTextContent("有新版本可供更新\n版本号："+versionName);
        	}else{
        		updateDialog.setTextContent("有新版本可供更新");
        	}
        }
        
        updateDialog.showSelectLay(false);
        updateDialog.setCancelable(false);
        updateDialog.setPositiveButton("立即更新",new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The service is matched by its fully qualified class name as a string, so this
				// must change if UpdateService is renamed or moved. If it is already running, the
				// dialog only shows a toast and closes, and no second download is started.
				if(ServiceUtil.isServiceRunning(MyActivity.this,"com.cyvonia.ssc.android.phone.home.service.UpdateService")){
	        		T.showShort(MyActivity.this, "正在下载更新...");
	        		updateDialog.dismiss();
	        	}else{
	        		// Switches the dialog to its progress view before the service starts, so the
	        		// first progress broadcast has somewhere to go.
	        		updateDialog.showProgress();
	        		Intent intent = new Intent(MyActivity.this, UpdateService.class);
		    		intent.putExtra("apkurl",updateUrl);
		    		MyActivity.this.startService(intent);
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
	
	private class GobackListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			MyActivity.this.finish();
		}
	}
}

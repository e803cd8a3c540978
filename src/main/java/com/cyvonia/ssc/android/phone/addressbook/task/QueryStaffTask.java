/*
 * Asks the server for staff changes since a stored version number, then updates the tenant's staff
 * data in one of two ways. If the reply carries a url, a zipped staff database is downloaded,
 * unpacked and loaded. Otherwise the reply's change list and delete list are applied to the
 * in-memory staff map at once, and to the local staff.db on background threads. Callers start it
 * with query(). Progress and errors are broadcast under the action "filter_query_staff" and also
 * sent to the handlers, and SetDeptMapTask is then started to rebuild the department maps.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.db.StaffInfoDbHelper;
import com.cyvonia.ssc.android.phone.addressbook.db.VersionDbHelper;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.utils.transfer.FileUtils;
import com.cyvonia.ssc.android.phone.utils.transfer.bean.Heads;
import com.cyvonia.ssc.android.phone.utils.transfer.listener.FileListener;
import com.cyvonia.ssc.android.phone.utils.transfer.util.DownFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工接口
 */
public class QueryStaffTask extends BaseAsyncTask {
	public static final String TAG = "respone querystafftask";
	private Handler mhandler;
	/**
	 * Set by setStaff from the reply's "changelist" and "dellist"; either one is null when its key
	 * is missing.
	 */
	private JSONArray arry, delStaffArray;
	/**
	 * Filled only with the staff changed in this reply, then sent to the handler as the obj of
	 * message 0.
	 */
	private ArrayList<Staff> staffList;
	private ArrayList<String> delStaffList;
	/**
	 * Taken from the app in doInBackground; an empty map decides how a reply without a url is
	 * handled.
	 */
	private HashMap<String, Staff> staffMap;
	private SSCApp app;
	/**
	 * Picked for the tenant current at construction; every later read and reset of the staff
	 * version goes through it.
	 */
	private VersionDbHelper versionHelper;

	public QueryStaffTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mhandler=handler;//传进来的handler
		staffList = new ArrayList<Staff>();
		delStaffList = new ArrayList<String>();
		app = SSCApp.getInstance();//获取程序的实例
		versionHelper = app.getVersionDbHelper(app.getTenant());//获取版本信息数据库
	}
	
	public static final String STAFF_CHANGE_INTENT_FILTER = "staff_change_intent_filter";//意图的过滤
	/**
	 * The request body is {"version": n}; if building it throws, the exception is printed and the
	 * task never runs, so no handler is told.
	 */
	public void query(){
		try {
			HttpPost httpPost = new HttpPost(app.getReqUrl().req(ReqUrl.Path.QueryStaff));//httppost、路径
			JSONObject jsonObject = new JSONObject();//json对象
			
			//通过判断，如果是从注册页面的话，
			if(app.isFromRegisterView()){
				jsonObject.put("version", 1);//从注册页面
			}else{
				jsonObject.put("version", versionHelper.getStaffVersion());//否则获取员工页面版本号，存于数据库中的
			}
			StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
			httpPost.setEntity(entity);
			// The HttpJson wrapping the post is the single parameter passed to doInBackground.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(httpPost));//参数是httppost
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set only after a downloaded zip has been unpacked, to staff.db in the tenant's download
	 * directory.
	 */
	private String path = "";//文件路径
	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		staffMap = app.getStaffMap(app.getTenant());
		return super.doInBackground(params);
	}
	
	/**
	 * Kept as a field because the download listener's onSuccess runs later and stores this version
	 * only once loading succeeds.
	 */
	private long version;//查询员工版本
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends only 9702 through mHandler; nothing is broadcast.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(9702);
			}
		} else if (Helper.check(result)) {
			String url = result.optString("url");//路径
			version = result.optLong("version");
			//如果路径不为空(进入这个路径直接下载数据库)
			if(!StringUtil.isEmpty(url)) {
				fileDownloadStart(url, null, "staff.zip");//开始下载所有用户
			}else {
				/*
				 * 路径为空的时候
				 * staffMap员工集合
				 * app.isFromRegisterView() 是否从注册页面
				 */
				if(staffMap.size() <= 0 && !app.isFromRegisterView()) {					
					versionHelper.replaceStaffVersion(0L);//重置员工版本号
					pudateProgress(99, null);//有错误，后一个参数就不等于空（即错误响应）
				}else{
					app.setFromRegisterView(false);//清除从注册页面进入的标记
					// Stored before the lists are parsed; if parsing fails, setStaff resets it to
					// 0.
					versionHelper.replaceStaffVersion(version);//更新员工版本信息
					setStaff(result);
					pudateProgress(99, null);//有错误，后一个参数就不等于空（即错误响应）
					// The in-memory map is already updated by setStaff at this point, so the
					// department maps see the new staff even while the database write is still
					// running.
					new SetDeptMapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
					if (mhandler != null) {
						Message message = new Message();
						message.what = 0;
						message.obj = staffList;
						mhandler.sendMessage(message);
					}
				}
			}
		} else {
			// Error text comes from "explanation" and falls back to "message".
			String message = result.optString("explanation", "");
			if(message.equals("")){
				message=result.optString("message","");
			}
			this.pudateProgress(99,message);//有错误，后一个参数就不等于空（即错误响应）
			if (mhandler != null) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = message;
				mhandler.sendMessage(msg);
			}
			// Department maps are rebuilt even after a failed reply, from whatever staff and
			// departments are in memory.
			new SetDeptMapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
		}
	}
	/**第一个参数是下载地址，第二个参数是请求头，第三个是保存的文件名*/
	private void fileDownloadStart(String path,ArrayList<Heads> heads,String fileName){
		/**创建下载任务，交给下载控制器执行*/
		DownFile down = new DownFile(path,fileName, heads, new FileListener(){
			
			// Per-download state used to send progress at most once a second.
			int progress = 0;
			long startSec = System.currentTimeMillis();
			
			@Override
			public void onFailure(Exception ossException, String fail) {
				Message message = new Message();
				pudateProgress(99, fail);//下载失败，发出错误信息
				message.what = 101;
				message.obj = fail;
				if (mHandler != null) {
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onProgress(int currentSize, int totalSize) {
				if((System.currentTimeMillis() - startSec) > 1000){
					// The download is scaled to 0–90, leaving 99 for after loading; e.g. 3000 of
					// 10000 gives 27. The long cast keeps currentSize*90 from overflowing int
					// above about 23.8 million.
					progress = (int) ((long) currentSize * 90 / totalSize);
					startSec = System.currentTimeMillis();
					pudateProgress(progress, null);//发送下载进度
					if (mHandler != null) {
						Message message = new Message();
						message.what = 1;// 下载进度（0为完成）
						message.obj = progress+"%";
						mHandler.sendMessage(message);
					}
				}
			}

			@Override
			public void onSuccess(String response, byte[] result) {
				// The listener's arguments are not used; the zip is read from the tenant's
				// download directory.
				String mPath = FileUtils.getDownPathDir(app.getTenant())+File.separator + "staff.zip";//获取路径
				File file = new File(mPath);//新建文件
				if(file.exists()){//如果文件存在
					try {//解压文件
						// The zip is unpacked into the same directory, and staff.db is then
						// expected there.
						StaffInfoDbHelper.UnZipFolder(mPath, FileUtils.getDownPathDir(app.getTenant()));
						QueryStaffTask.this.path = FileUtils.getDownPathDir(app.getTenant())+File.separator +"staff.db";
						// An already open staff database held by the app is reused; otherwise the
						// unpacked file is opened and stored on the app, so setStaffList and
						// delStaffList use the same handle.
						SQLiteDatabase db=SSCApp.getInstance().getStaffDbHelper();
						if (db==null) {//打开员工db文件
							db=SQLiteDatabase.openDatabase(QueryStaffTask.this.path, null, SQLiteDatabase.OPEN_READWRITE);
							SSCApp.getInstance().setStaffDbHelper(db);//设置db
						}
						// The tenant's whole staff map is replaced with what is read from the
						// database.
						SSCApp.getInstance().setStaffMap(app.getTenant(),StaffInfoDbHelper.getStaffs(db, versionHelper));//设置
						versionHelper.replaceStaffVersion(version);//员工版本信息
						pudateProgress(99, null);//读取进度信息
						new SetDeptMapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
						//查群组信息
						 new QueryGroupTask(mContext, null, null).query();
						if(mHandler != null){//handler不为空，发送完成信息
							Message message = new Message();
							message.what = 0;
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
						if(mHandler != null){//获取过程中出错（获取系统数据库db部分出错）
							Message message = new Message();
							message.obj = "获取本地数据库时发生错误";
							message.what = 101;
							mHandler.sendMessage(message);
						}
					}
				}else{//文件路径不存在
					if(mHandler != null){
						Message message = new Message();
						message.obj = "文件存储路径错误";
						message.what = 101;
						mHandler.sendMessage(message);
					}
				}
			}});
		// The same millisecond id is used to register the download and to start it.
		String id = ""+System.currentTimeMillis();//当前时间毫秒值
		down.setThreadID(id);
		//添加任务并开始
		SSCApp.getInstance().getDownFileRunnableControlInst().addTask(down);
		SSCApp.getInstance().getDownFileRunnableControlInst().start(id);
	}
	

	/**解析变化和删除的员工*/
	private void setStaff(final JSONObject result){
		arry = result.optJSONArray("changelist");//员工变化集合
		delStaffArray = result.optJSONArray("dellist");//删除员工集合
		
		if(arry != null){
			try {
				// Missing fields come back from optString as empty text and from optInt/optLong as
				// 0; mobiles is kept as its JSON array text.
				for (int i = 0; i < arry.length(); i++) {
					JSONObject obj = arry.optJSONObject(i);
					Staff staff = new Staff();
					staff.setId(obj.optString("staffid"));
					staff.setDeptid(obj.optString("deptid"));
					staff.setCode(obj.optString("code"));
					staff.setWholeSpell(obj.optString("wholespell"));
					staff.setSimpleSpell(obj.optString("simplespell"));
					staff.setAppellation(obj.optString("appellation"));
					staff.setName(obj.optString("name"),false);
					staff.setPhone(obj.optString("phone"));
					staff.setPost(obj.optString("post"));
					staff.setBirthday(obj.optLong("birthday"));
					staff.setPolitics(obj.optString("politics"));
					staff.setEducation(obj.optString("education"));
					staff.setColor(obj.optInt("headcolor"));
					JSONArray mobiles = obj.optJSONArray("mobiles");
					if(mobiles != null){
						staff.setMobiles(mobiles.toString());
					}
					staff.setAddress(obj.optString("address"));
					staff.setNativeplace(obj.optString("nativeplace"));
					staff.setFamily(obj.optString("family"));
					staff.setGender(obj.optInt("gender"));
					staff.setMemo(obj.optString("memo"));
					staffList.add(staff);
				}
				// The memory update is synchronous, and the database write runs on a plain thread,
				// so onPostExecute does not wait for it.
				app.setStaffMap(app.getTenant(),staffList);
				
				// 将读出来的员工添加到数据库中保存
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						setStaffList(staffList);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse error the version is reset to 0 and the method returns, so the delete
				// list is not applied.
				versionHelper.replaceStaffVersion(0L);
				if (mhandler != null) {
					Message msg = new Message();
					msg.what = 101;
					msg.obj = "员工信息有误";
					mhandler.sendMessage(msg);
				}
				return;
			}
		}
		if (delStaffArray != null) {// 删除的员工
			// Each "dellist" entry is taken as a staff id string.
			for (int i = 0; i < delStaffArray.length(); i++) {
				delStaffList.add(delStaffArray.optString(i));
			}
			// 从内存中的员工集合里删除
			app.delStaffMap(app.getTenant(), delStaffList);

			// 将需要删除的人从本地数据库中删除
			new Thread(new Runnable() {

				@Override
				public void run() {
					delStaffList(delStaffList);
				}
			}).start();
		}
	}
	
	
	/**
	 * Writes changed staff to staff.db only if the file exists; if it is missing or the write
	 * throws, the version is reset to 0, so the next query sends 0.
	 */
	private void setStaffList(ArrayList<Staff> staffList){
		String staffdbPath = FileUtils.getDownPathDir(app.getTenant())+File.separator +"staff.db";
		File staffdb = new File(staffdbPath);
		
		if(staffdb.exists()){//staffdb
			SQLiteDatabase db = null;
			try {
				db = SSCApp.getInstance().getStaffDbHelper();//获取员工信息数据库
				if(db == null){
					db = SQLiteDatabase.openDatabase(staffdbPath, null, SQLiteDatabase.OPEN_READWRITE);
					SSCApp.getInstance().setStaffDbHelper(db);
				}
				StaffInfoDbHelper.replaceStaff(db, staffList);
				
			} catch (Exception e) {
				versionHelper.replaceStaffVersion(0L);
			}
		}else {
			//数据库文件不存在
			versionHelper.replaceStaffVersion(0L);
		}
	}
	
	/**
	 * Deletes by id with the same rules as setStaffList: the shared database handle, and a version
	 * reset to 0 when the file is missing or the delete throws.
	 */
	private void delStaffList(ArrayList<String> staffList){
		String directory = FileUtils.getDownPathDir(app.getTenant());
		String staffdbPath = directory+File.separator +"staff.db";//查找db库
		File staffdb = new File(staffdbPath);
		
		if(staffdb.exists()){
			SQLiteDatabase db = null;
			try {
				db = SSCApp.getInstance().getStaffDbHelper();//获取员工信息数据库
				if(db == null){
					db = SQLiteDatabase.openDatabase(staffdbPath, null, SQLiteDatabase.OPEN_READWRITE);
					SSCApp.getInstance().setStaffDbHelper(db);
				}
				StaffInfoDbHelper.delStaffs(db, staffList);
			} catch (Exception e) {
				versionHelper.replaceStaffVersion(0L);
			}
		}else {
			//数据库文件不存在
			versionHelper.replaceStaffVersion(0L);
		}
	}
	
	/**
	 * 广播查询员工的进度，出错时附带错误信息
	 */
	private void pudateProgress(int percent,String error){
		String msg = "filter_query_staff";
		Intent intent = new Intent(msg);
		intent.putExtra("progress", percent);
		// The "error" extra is added only for a non-empty error, so receivers can tell failure by
		// its presence.
		if(!StringUtil.isEmpty(error)){
			intent.putExtra("error", error);
		}
		SSCApp.getInstance().sendBroadcast(intent);
	}
	
}

/*
 * Sends a create-staff request and, when the reply passes Helper.check, builds a Staff from its
 * "staff" object, writes it into the tenant's staff.db and starts an UpdateStaffTask for it.
 * addStaff must be called first; it posts the name, phone and department id as UTF-8 JSON through
 * execute. The staff database handle is shared through SSCApp and opened here on first use. A
 * failed check becomes a logic-error message to the handler.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.db.StaffInfoDbHelper;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.utils.transfer.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 添加员工
 */
public class AddStaffTask extends BaseAsyncTask{

	public AddStaffTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mHandler = handler;
		mContext = context;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(Helper.check(result)) {
			JSONObject staffJson = result.optJSONObject("staff");

			
			Staff staff = new Staff();
			staff.setId(staffJson.optString("staffid"));
			staff.setDeptid(staffJson.optString("deptid"));
			staff.setCode(staffJson.optString("code"));
			staff.setName(staffJson.optString("name"));
			staff.setWholeSpell(staffJson.optString("wholespell"));
			staff.setSimpleSpell(staffJson.optString("simplespell"));
			staff.setPhone(staffJson.optString("phone"));
			// The head colour is read as an int; optInt gives 0 when the key is missing.
			staff.setColor(staffJson.optInt("headcolor"));

			// The database file is staff.db inside the tenant's download directory.
			String path = FileUtils.getDownPathDir(mApp.getTenant()) + File.separator + "staff.db";
			try {
				// The handle cached on SSCApp is reused; only when none is cached is the file
				// opened read-write and stored back, so later calls share one connection.
				SQLiteDatabase db = SSCApp.getInstance().getStaffDbHelper();
				if( db == null) {
					db = SQLiteDatabase.openDatabase(path,null,SQLiteDatabase.OPEN_READWRITE);
					SSCApp.getInstance().setStaffDbHelper(db);
				}
				
				StaffInfoDbHelper.replaceStaff(db, staff);
				
			} catch(Exception e) {
				// local cache failure is ignored; the update task still runs
			}		
			// Started after the local write attempt, whether or not that attempt threw.
			new UpdateStaffTask(mContext, mHandler, staff).execute("");
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}


	public void addStaff(String name, String phone,String parentId) {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("name", name);
			obj.put("phone", phone);
			// The department id argument is sent under the key "deptid".
			obj.put("deptid", parentId);
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.AddStaff));
			StringEntity entity = new StringEntity(obj.toString(), "utf-8");
			post.setEntity(entity);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

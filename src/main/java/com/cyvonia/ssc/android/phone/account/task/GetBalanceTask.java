/*
 * Fetches the account balance: getBalance posts an empty JSON object to the CheckBalance path, and
 * onPostExecute hands the parsed figure to the caller's Handler as message what 0, or sends the
 * message built by createLogicErrorMsg when Helper.check rejects the reply.
 */
package com.cyvonia.ssc.android.phone.account.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 获取账户余额
 *
 */
public class GetBalanceTask extends BaseAsyncTask{

    public GetBalanceTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
		super(context, handler, asyncTasks);
		mHandler = handler;
		mContext = context;
	}
    
    @Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// If the reply has no balance field, org.json's optDouble returns NaN, so the Handler can
		// receive NaN on the success path rather than an error message.
		if(Helper.check(result)){
			double balance = result.optDouble("balance");
			if(mHandler != null){
				Message msg = new Message();
				msg.what = 0;
				msg.obj = balance;
				mHandler.sendMessage(msg);
			}
		}else{
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
    
    public void getBalance() {
		try{
			JSONObject object = new JSONObject();
			// No fields are sent; the body is just {} encoded as UTF-8.
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.CheckBalance));
			post.setEntity(entity);
			execute(new HttpJson[]{ new HttpJson(post) });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}

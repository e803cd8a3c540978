/*
 * Loads the list of transaction types: dealTypeList posts an empty JSON object to the DealTypeList
 * path, and onPostExecute turns each reply entry into a DealTypeModel holding name and typeid. The
 * models are stored app-wide through SSCApp before the Handler is told, so code reacting to
 * message what 0 can read them from there. The message itself carries the raw JSONArray, not the
 * models.
 */
package com.cyvonia.ssc.android.phone.account.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.account.model.DealTypeModel;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDealTypeListTask extends BaseAsyncTask {
	/**
	 * Filled by onPostExecute and then handed to SSCApp as the shared type list.
	 */
	private ArrayList<DealTypeModel> dealTypeModels;
	
	public GetDealTypeListTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
		super(context, handler, asyncTasks);
		dealTypeModels = new ArrayList<DealTypeModel>();
		mHandler = handler;
		mContext = context;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(Helper.check(result)){
			JSONArray dealList = result.optJSONArray("list");
			// An empty reply list still succeeds and stores an empty model list in SSCApp.
			int dealCount = dealList.length();
			for(int i = 0;i<dealCount ; i++){
				JSONObject dealJson = dealList.optJSONObject(i);
				DealTypeModel dealTypeModel  = new DealTypeModel();
				dealTypeModel.setName(dealJson.optString("name"));
				dealTypeModel.setTypeId(dealJson.optString("typeid"));
				dealTypeModels.add(dealTypeModel);
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj= dealList;
			SSCApp.getInstance().setDealTypeModels(dealTypeModels);
			mHandler.sendMessage(msg);
		}else{
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
	
	public void dealTypeList(){
		try {
			JSONObject  object = new JSONObject();
			// No fields are sent; the body is just {} encoded as UTF-8.
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.DealTypeList));
            post.setEntity(entity);
            execute(new HttpJson[]{ new HttpJson(post) });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}

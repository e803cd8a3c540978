/*
 * Loads transaction records for the account screen. Either billList overload posts a JSON body to
 * the BillList path. onPostExecute then turns each entry of the reply's list into a BillModel and
 * shows or hides the no-data view when the hosting Context is a MyAccountActivity. It sends the
 * Handler one message carrying the bills twice: as a JSONArray in obj, and as a serializable list
 * plus the hasmore flag in the data bundle.
 */
package com.cyvonia.ssc.android.phone.account.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.account.model.BillModel;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 *获取交易记录
 * 参数  offset 偏移值
 *	limit 限制数据
 */
public class GetBillListTask extends BaseAsyncTask {
	/**
	 * Bills parsed from the reply. The list is created once per task and only appended to, so the
	 * message carries everything this task has parsed.
	 */
	private ArrayList<BillModel> billList;
	
	public GetBillListTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
		super(context, handler, asyncTasks);
		billList = new ArrayList<BillModel>();
		mHandler = handler;
		mContext = context;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends nothing to the Handler, not even an error message.
		if(isCancelled()) return;
		if(Helper.check(result)){
			boolean hasMore = result.optBoolean("hasmore");
			JSONArray billListArr = result.optJSONArray("list");
			int billCount = billListArr.length();
			// An empty list still takes the success path: the no-data view is shown and a message
			// with zero bills and the server's hasmore flag is sent.
			if (billCount > 0) {
				if (mContext instanceof MyAccountActivity) {
					((MyAccountActivity) mContext).hiadNoDataView();
				}
			} else {
				if (mContext instanceof MyAccountActivity) {
					((MyAccountActivity) mContext).showNoDataView();
				}
			}
			for(int i = 0;i<billCount ; i++){
				JSONObject billJson = billListArr.optJSONObject(i);
				BillModel billModel  = new BillModel();
				billModel.setId(billJson.optString("id"));
				billModel.setState(billJson.optInt("state"));
				billModel.setPayType(billJson.optInt("paytype"));
				billModel.setAmount(billJson.optDouble("amount"));
				billModel.setTime(billJson.optLong("time"));
				billModel.setDescribe(billJson.optString("describe"));
				billModel.setTitle(billJson.optString("title"));
				billModel.setBillCode(billJson.optString("billcode"));
				billModel.setThirdCode(billJson.optString("thirdcode"));
				billModel.setMark(billJson.optString("mark"));
				billModel.setRemainingTime(billJson.optLong("remainingtime"));
				billModel.setTypeId(billJson.optString("typeid"));
				billList.add(billModel);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = 0;
			// obj and the bundle describe the same bills in two shapes; the JSON form adds derived
			// fields such as friendlytime and amountstr.
			msg.obj= getJSBillArray(billList);
			bundle.putSerializable("list", billList);
			bundle.putBoolean("hasmore", hasMore);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}else{
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
	
	/**
	 * @param filtrates 查询条件
	 */
	
	public void billList(int offset,int limit,JSONArray filtrates){
		// Paged query: offset 20 with limit 10 sends {"offset":20,"limit":10,"filtrates":[...]}.
		// Any exception while building or starting the request is only printed, so the Handler
		// then gets no message.
		try {
			JSONObject  object = new JSONObject();
			object.put("offset", offset);
			object.put("limit", limit);
			object.put("filtrates", filtrates);
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.BillList));
            post.setEntity(entity);
            execute(new HttpJson[]{ new HttpJson(post) });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void billList(String id){
		try {
			JSONObject  object = new JSONObject();
			// Single-record lookup on the same BillList path, with only the order id in the body.
			object.put("orderid", id);
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.BillList));
            post.setEntity(entity);
            execute(new HttpJson[]{ new HttpJson(post) });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
    /**
     * Rebuilds each BillModel as JSON, renaming id to orderid and adding values computed by the
     * model's getters (friendlytime, imgUrl, amountstr).
     */
    private  JSONArray getJSBillArray(ArrayList<BillModel> billList){
    	JSONArray array =new JSONArray();
    	int count = billList.size();
    	for(int i=0;i<count ;i++){
    		JSONObject object = new JSONObject();
    		try {
				object.put("orderid", billList.get(i).getId());
				object.put("state", billList.get(i).getState());
				object.put("paytype", billList.get(i).getPayType());
				object.put("amount", billList.get(i).getAmount());
				object.put("time", billList.get(i).getTime());
				object.put("friendlytime", billList.get(i).getBillTimeStr());
				object.put("describe", billList.get(i).getDescribe());
				object.put("title", billList.get(i).getTitle());
				object.put("billcode", billList.get(i).getBillCode());
				object.put("thirdcode", billList.get(i).getThirdCode());
				object.put("mark", billList.get(i).getMark());
				object.put("remainingtime", billList.get(i).getRemainingTime());
				object.put("typeid", billList.get(i).getTypeId());
				object.put("imgUrl", billList.get(i).getImgUrl());
				object.put("amountstr", billList.get(i).getAmountStr());
				// Writes at index i, so if an entry's put throws, that slot stays unset and a
				// later put at a higher index fills it with null.
				array.put(i, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return array;
    }

}

/*
 * Turns a JSON array of objects with "k" and "v" into Heads, skipping any entry where either value
 * is empty or missing; a null array yields an empty list.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.util;

import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.utils.transfer.bean.Heads;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件传输时解析json辅助类
 */
public class JSONParseHelper {
	public static ArrayList<Heads> getHeads(JSONArray heads) {
		ArrayList<Heads> headList = new ArrayList<Heads>();
		if (heads != null) {
			for (int i = 0; i < heads.length(); ++i) {
				// A JSONException skips only that element, and the loop continues with the next
				// one.
				try {
					String k = ((JSONObject) heads.get(i))
							.optString(Heads.K);
					String v = ((JSONObject) heads.get(i))
							.optString(Heads.V);
					if (StringUtil.isEmpty(k) || StringUtil.isEmpty(v))
					    continue;
					headList.add(new Heads(k, v));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return headList;
	}
}

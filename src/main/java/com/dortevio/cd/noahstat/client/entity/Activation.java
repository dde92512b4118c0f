/*
 * Fills the inherited Counter fields from a JSON object: one overload reads lowercase keys, the
 * other uppercase keys plus the last date and last count; missing keys give empty or zero.
 */
package com.dortevio.cd.noahstat.client.entity;

import org.json.JSONObject;

public class Activation extends Counter{
	public void parseJson(JSONObject object)
	{
		tag = object.optString("date", "");
		value = object.optInt("count", 0);
		fValue = (float)object.optDouble("percent", 0);
	}
	
	/**
	 * 分析截止和昨日激活数据
	 */
	public void parseJson(JSONObject object,int i)
	{
		tag = object.optString("DATE", "");
		sValue=object.optString("LAST_DATE", "");
		value = object.optInt("COUNT", 0);
		value2= object.optInt("LAST_COUNT", 0);
		fValue = (float)object.optDouble("PERCENT", 0);
	}
}

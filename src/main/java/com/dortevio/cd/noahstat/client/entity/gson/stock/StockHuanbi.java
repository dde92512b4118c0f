/*
 * Fills Counter's inherited tag, value and fValue from one JSON object.
 */
package com.dortevio.cd.noahstat.client.entity.gson.stock;

import com.dortevio.cd.noahstat.client.entity.Counter;

import org.json.JSONObject;

/**
 * 机型占比
 * 
 */

public class StockHuanbi extends Counter{

	
    public StockHuanbi(){
		
	}
	
	

	/**
	 * The opt calls never throw: a missing name gives an empty tag, and a missing total or percent
	 * gives 0.
	 */
	public void parseJson(JSONObject jo) {
		this.tag = jo.optString("name", "");
		this.value = jo.optInt("total", 0);
		this.fValue = (float)jo.optDouble("percent", 0);
	}
}

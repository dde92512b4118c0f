/*
 * Parses a JSON string with org.json into msgCode, message and a GData list of StockTongBi
 * year-over-year rows; each level catches and prints JSONException, so a failure leaves later
 * fields at their defaults.
 */
package com.dortevio.cd.noahstat.client.entity.gson.stock;

import com.dortevio.cd.noahstat.client.entity.Counter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  机型同比
 */
public class StockTongBiResponse implements Serializable {

	public int msgCode;
	public String message;
	public GData data;



	/**
	 * This field is used by the java serialize mechanism, Override this id if you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;

	public StockTongBiResponse(String res){

		try {

			JSONObject jo = new JSONObject(res);
			msgCode = jo.getInt("msgCode");
			message = jo.getString("message");
			data = new GData(jo.getJSONObject("data"));

		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}


	public class GData{

		public int total;		 
		public ArrayList<StockTongBi> list;	

		private GData(){}

		/**
		 * total is optional, but the rows must sit under the key array: if it is missing, the
		 * exception fires before list is created, so list stays null.
		 */
		private GData(JSONObject jsonObject){

			try {
				
				if(!jsonObject.isNull("total")){
					this.total = jsonObject.getInt("total");
				}

				JSONArray array = jsonObject.getJSONArray("array");
				this.list = new ArrayList<StockTongBi>();
				for(int i = 0; i < array.length(); i++){
					this.list.add(new StockTongBi(array.getJSONObject(i)));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}
	}

	public class StockTongBi extends Counter{

		/**
		 * Builds a row directly from given values, with no JSON involved.
		 */
		public StockTongBi(int mValue, int mValue2, String mTag) {
			this.value = mValue;
			this.value2 = mValue2;
			this.tag = mTag;
		}

		public StockTongBi(){
			
		}
		
		/**
		 * Example: {this_year_total:120, last_year_total:100, percent:0.2, time_type_index:3}
		 * gives value 120, value2 100, fValue 0.2 and tag "3", since optString turns a number into
		 * text.
		 */
		public StockTongBi(JSONObject jsonObject){

			try {
				if(!jsonObject.isNull("this_year_total")){
					value = jsonObject.getInt("this_year_total");
				}
				
				if(!jsonObject.isNull("last_year_total")){
					value2 = jsonObject.getInt("last_year_total");	//对比
				}

				if(!jsonObject.isNull("percent")){
					fValue = (float) jsonObject.getDouble("percent");
				}
				
				if(!jsonObject.isNull("time_type_index")){
					tag = jsonObject.optString("time_type_index", "对比/当前");
					
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}
	}

}

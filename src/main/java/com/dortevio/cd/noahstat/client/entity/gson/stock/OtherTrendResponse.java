/*
 * Parses a JSON string with org.json: the constructor reads msgCode, message and data, and data
 * builds up to four DataTend series, each a total and a list of OtherTrend points. Every level
 * catches JSONException and only prints it, so a failure leaves that level's later fields at their
 * defaults.
 */
package com.dortevio.cd.noahstat.client.entity.gson.stock;

import com.dortevio.cd.noahstat.client.entity.TrendCounter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  供货、激活 
 */
public class OtherTrendResponse implements Serializable {
	
	public int msgCode;
	public String message;
	public GData data;



	/**
	 * Steps run in order, so if message is missing, msgCode is already set but message and data
	 * stay null.
	 */
	public OtherTrendResponse(String res){

		try {

			JSONObject jo = new JSONObject(res);
			msgCode = jo.getInt("msgCode");
			message = jo.getString("message");
			data = new GData(jo.getJSONObject("data"));

		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}


	/**
	 * This field is used by the java serialize mechanism, Override this id if you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;

	public class GData{

		public DataTend ship_list;
		public DataTend sale_list;
		public DataTend acvt_list;
		public DataTend acvadd_list;


		private GData(){}

		/**
		 * isNull is true for a missing key and for JSON null, so an absent series stays null; a
		 * non-object value throws and skips every later series.
		 */
		private GData(JSONObject jsonObject){

			try {

				if(!jsonObject.isNull("ship_list")){
					ship_list = new DataTend(jsonObject.getJSONObject("ship_list"));
				}
				if(!jsonObject.isNull("sale_list")){
					sale_list = new DataTend(jsonObject.getJSONObject("sale_list"));
				}
				if(!jsonObject.isNull("acvt_list")){
					acvt_list = new DataTend(jsonObject.getJSONObject("acvt_list"));
				}
				if(!jsonObject.isNull("acvadd_list")){
					acvadd_list = new DataTend(jsonObject.getJSONObject("acvadd_list"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}

		public class DataTend{

			public int total;
			public ArrayList<OtherTrend> list;


			private DataTend(){}

			/**
			 * total is required: if missing, the exception also skips the list, leaving it null.
			 * Example: {"total":5,"list":[{"name":"A","total":3}]} gives total 5 and one point.
			 */
			private DataTend(JSONObject jsonObject){

				try {
					this.total = jsonObject.getInt("total");

					if(!jsonObject.isNull("list")){

						JSONArray array = jsonObject.getJSONArray("list");
						this.list = new ArrayList<OtherTrend>();
						for(int i = 0; i < array.length(); i++){
							this.list.add(new OtherTrend(array.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			}
		}


		public class OtherTrend extends TrendCounter{

			/**
			 * Maps total to value and name to tag; a missing key leaves the inherited default.
			 */
			public OtherTrend(JSONObject jsonObject){

				try {

					if(!jsonObject.isNull("total")){
						value = jsonObject.getInt("total");
					}
					if(!jsonObject.isNull("name")){
						tag = jsonObject.getString("name");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			}
		}

	}




}

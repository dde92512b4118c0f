/*
 * Status code, message and a payload that is itself an EbagArea and also holds a list of EbagArea
 * rows, one per area.
 */
package com.dortevio.cd.noahstat.client.entity.gson.ebag;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 地区活跃量
 *
 */
public class EbagAreaResponse {
	
	public int msgCode;
	public String message;
	public GData data;


	public class GData extends EbagArea{
		
		public ArrayList<EbagArea> areaCountList;
		
	}

	public class EbagArea{
		
		public int area_id;
		public String area_name;
		public int level;
		public int total;
		public float percent;
		
		/**
		 * Gson fills this field from either the active_total or the his_total key.
		 */
		@SerializedName(value="active_total",alternate={"his_total"})
		public int active_total;
		
	}
	

}

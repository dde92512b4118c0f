/*
 * Reply for area comparison data: data carries the same fields as one area, plus areaCountList
 * with one AreaTongbi per area.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AreaTongbiResponse {
	public int msgCode;
	public String message;
	public GData data;
	
	public class AreaTongbi
	{
		public int area_id;
		public String area_name;
		/**
		 * Each of these fields accepts either its snake-case key or an alternate camel-case key
		 * such as hisTotalSales.
		 */
		@SerializedName(value="his_total", alternate = {"hisTotalSales"})
		public int his_total;
		@SerializedName(value="total", alternate = {"totalSales"})
		public int total;
		@SerializedName(value="percent", alternate = {"salesPercent"})
		public float percent;
		public int level;
	}
	
	public class GData extends AreaTongbi
	{
		public ArrayList<AreaTongbi> areaCountList;
	}
}

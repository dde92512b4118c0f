/*
 * Reply for sales per product category: an overall long total in data and a categoryRate list with
 * each category's name, total and percent, each also readable from the totalSales and salesPercent
 * keys.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GCategorySalesResponse
{
	public static class GCategoryRate
	{
		public String p_category_name;
		@SerializedName(value="total", alternate = {"totalSales"})
		public long total;
		@SerializedName(value="percent", alternate = {"salesPercent"})
		public float percent;
	}
	
	public static class GData
	{
		@SerializedName(value="total", alternate = {"totalSales"})
		public long total;
		public ArrayList<GCategoryRate> categoryRate;
	}
	
	public int msgCode;
	public String message;
	public GData data;
}

/*
 * Reply holding an int total and a lowerRanking list of network entries, each with id, address,
 * name, manager name, status, total and growth rate.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GLowerNetworkRankResponse
{

	public static class GData
    {
        @SerializedName(value="total", alternate = {"totalSales"})
        public int total;
		public ArrayList<GNetworkSales> lowerRanking;
	}
	public static class GNetworkSales
	{
	    public int id;
	    public String networkAddress;
	    public String networkname;
	    public String manager_name;
	    public int status;
		@SerializedName(value="total", alternate = {"totalSales"})
		public int total;
		/**
		 * growthRate also reads "salesPercent" and total also reads "totalSales", so either key
		 * naming fills the same fields.
		 */
		@SerializedName(value="growthRate", alternate = {"salesPercent"})
		public float growthRate;
	}
	
	public String message;
	public GData data;
	public int msgCode;
}

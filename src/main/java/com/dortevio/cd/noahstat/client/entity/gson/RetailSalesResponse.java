/*
 * Reply where data is itself a RetailSale with id, name, channel sums and percent, plus a list of
 * RetailSale rows.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import java.util.ArrayList;

public class RetailSalesResponse
{
	public class RetailSale
	{
		public String id;
		public String name;
		public int channelSum;
		public int allChannelSum;
		public float percent;
	}
	
	public class GData extends RetailSale
	{
		public ArrayList<RetailSale> list;
	}
	
	public int msgCode;
	public String message;
	public GData data;
}

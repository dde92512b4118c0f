/*
 * Status code, message and a payload of two EbagIncrease lists, growth_active and growth_sale,
 * each row a time label, total and percent.
 */
package com.dortevio.cd.noahstat.client.entity.gson.ebag;

import com.dortevio.cd.noahstat.client.entity.Counter;

import java.util.ArrayList;

/**
 * ebag|代激活量走势
 *
 */
public class EbagIncreaseResponse {

	
	public int msgCode;
	public String message;
	public GData data;
	
	
	public class EbagIncrease extends Counter{

		
		public int total;
		public String time;
		public float percent;

	}


	public static class  GData{
		public ArrayList<EbagIncrease> growth_active;

		public ArrayList<EbagIncrease> growth_sale;
		
	}
}

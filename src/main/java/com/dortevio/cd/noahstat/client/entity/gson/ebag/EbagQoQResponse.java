/*
 * Status code, message and a list of growth rows, each a time label, total and percent.
 */
package com.dortevio.cd.noahstat.client.entity.gson.ebag;

import java.util.ArrayList;

/**
 * 环比增长列表
 *
 */
public class EbagQoQResponse {
	
	public int msgCode;
	public String message;
	public ArrayList<GGrowth> data;

	
	public static class GGrowth{
		
		public String time;
		public int total;
		public float percent;

	}

}

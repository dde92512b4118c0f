/*
 * Status code, message and growth rows pairing time and total with preTime and pretotal, plus a
 * growth rate.
 */
package com.dortevio.cd.noahstat.client.entity.gson.activation;

import java.util.ArrayList;

/**
 * 激活同比
 *
 */
public class ShengDaiYoYResponse {

    public int msgCode;
    public String message;
	public ArrayList<GGrowth> data;


	public static class GGrowth{
		
		public String preTime;
		public String time;
		public int total;
		public int pretotal;
		public float growthRate;

	}

}

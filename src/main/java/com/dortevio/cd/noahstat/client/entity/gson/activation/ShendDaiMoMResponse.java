/*
 * Holds a status code, message and a list of growth rows, each pairing a period label with its
 * total and growth rate.
 */
package com.dortevio.cd.noahstat.client.entity.gson.activation;

import java.util.ArrayList;

/**
 *  激活环比增长
 */
public class ShendDaiMoMResponse {

    public int msgCode;
    public String message;
	public ArrayList<GGrowth> data;


	public static class GGrowth{
		
		public String time;
		public int total;
		public float growthRate;

	}
}

/*
 * Status code, message and a payload of two ShengDaiIncrease lists, one for sales and one for
 * activations.
 */
package com.dortevio.cd.noahstat.client.entity.gson.activation;

import com.dortevio.cd.noahstat.client.entity.Counter;

import java.util.ArrayList;

public class ShengDaiIncreaseResponse {

    public int msgCode;
    public String message;
	public GData data;
	
	
	public static class  GData{
		
		public ArrayList<ShengDaiIncrease> sale_trueinfo;
		public ArrayList<ShengDaiIncrease> activa_trueinfo;
		
	}

	
	/**
	 * Inner rather than static, so each instance needs an enclosing ShengDaiIncreaseResponse.
	 */
	public class ShengDaiIncrease extends Counter{

		public String time;
		public int total;
		public float percent;
	}
	
	
}

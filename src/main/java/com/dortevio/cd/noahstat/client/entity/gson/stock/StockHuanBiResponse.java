/*
 * Status code, message and a payload with an overall total and a list of rows, each a name, total
 * and percent.
 */
package com.dortevio.cd.noahstat.client.entity.gson.stock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 机型占比排名
 *
 */
public class StockHuanBiResponse implements Serializable{

	private static final long serialVersionUID = -650697237753017733L;
	public int msgCode;
	public String message;
	public GData data;


	public static class GData{
		public int total;
		public ArrayList<HuanBi> list;
	
	}


	public static class HuanBi{


		public int total;
		public String name;
		public float percent;
	}

}

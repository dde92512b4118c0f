package com.dortevio.cd.noahstat.client.entity.gson.stock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 代理商列表 
 */
public class AgentStockResponse implements Serializable {

	/**
	 * This field is used by the java serialize mechanism, Override this id if you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;

	public int msgCode;
	/**
	 * total sits beside data at the top level, not inside GData.
	 */
	public int total;
	public String message;
	public GData data;



	public static class GData extends AgentStock {

		public ArrayList<AgentStock> list;

	}

	/**
	 * company_id starts as "0" and selected as 0; a row without those keys keeps these values.
	 */
	public static class AgentStock {


		//编ID
		public String company_id = "0";
		//公司名称
		public String company_name;

		public int sale_day;

		public int invadd_count;
		public int invsal_count;
		public double dev_count;
		public int ship_count;
		public int activa_count;

		public int type_id;
		public int invact_count;

		public int sale_count;
		public int selected = 0;



	}

}

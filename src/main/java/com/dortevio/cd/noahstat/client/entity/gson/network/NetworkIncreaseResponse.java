package com.dortevio.cd.noahstat.client.entity.gson.network;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 网络激活增量
 *
 */
public class NetworkIncreaseResponse implements Serializable {

	/**
	 * This field is used by the java serialize mechanism, Override this id if you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;

	public int msgCode;
	public String message;
	public ArrayList<NetworkIncrease> data;

	/**
	 * Each current figure has a contrast counterpart and a percent; totals are int, sales are
	 * long.
	 */
	public static class NetworkIncrease {

		public String areaName;
		public int   areaId;
		public int   status;
		public int   networkNum;
		public int   normalNetworkNum;
		public int   currentTotal;
		public int   contrastTotal;

		public float totalPercent;
		/**
		 * Sales sums are long, so amounts beyond the int range still parse.
		 */
		public long  currentTotalSales;
		public long  contrastTotalSales;
		public float totalSalesPercent;
		public String netAreaName;
		public String netConcatName;

	}

}

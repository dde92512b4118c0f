package com.dortevio.cd.noahstat.client.entity.gson.stock;

import com.dortevio.cd.noahstat.client.entity.TrendCounter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 销售收入备货走势 & 代销激活量走势
 *
 */
public class StockTrendResponse implements Serializable {

	/**
	 * This field is used by the java serialize mechanism, Override this id if you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;

	public int msgCode;
	public String message;
	public GData data;
	/**
	 * These sums are also declared in GData; Gson fills whichever level carries the keys.
	 */
	public long sum_invsal;
	public long sum_invact;
	public long sale_day;

	public static class GData {

		public long sum_invsal;
		public long sum_invact;
		public long sale_day;

		/**
		 * Five series, each a list of StockTrend; a series absent from the JSON stays null.
		 */
		public ArrayList<StockTrend> sum_sale;
		public ArrayList<StockTrend> sum_ship;
		public ArrayList<StockTrend> invsal_count;
		public ArrayList<StockTrend> invact_count;
		public ArrayList<StockTrend> sum_acti;

	}

	public static class StockTrend extends TrendCounter{

		public StockTrend(int mvalue, int mvalue2, String mtag) {
			this.value = mvalue;
			this.value2 = mvalue2;
			this.tag = mtag;
		}

	}
}

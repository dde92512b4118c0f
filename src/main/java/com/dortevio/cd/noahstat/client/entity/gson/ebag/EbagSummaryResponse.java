/*
 * Status code, message and a summary payload: an active total, a flag, order and sale task
 * percents, and order and sale totals with per-id breakdowns.
 */
package com.dortevio.cd.noahstat.client.entity.gson.ebag;

import java.util.List;

/**
 * eBag 销售&订单总量 总额概述
 */
public class EbagSummaryResponse {
	
	public int msgCode;
	public String message;
	public GData data;

	public static class GData {
		
		public long active_total;
		public int flag;

		public TaskPercent order_percent; 
		public TaskPercent sale_percent;

		public TotalPrice order_total;
		public TotalPrice sale_total;
		
		
	}
	
	
	public static class TaskPercent{

		public float percent;
		public float month_percent;
		public float year_percent;
		
	}
	
	
	public static class TotalPrice{

		public long total;//总数
		public long price;//总价
		
		/**
		 * total_list and price_list break total and price down by id, each entry with its own
		 * count and percent.
		 */
		public List<TotalPercent> total_list;
		public List<TotalPercent> price_list;
		
	}
	

	public static class TotalPercent{

		public int id;
		public long total;//总数
		public float percent;

	}

}

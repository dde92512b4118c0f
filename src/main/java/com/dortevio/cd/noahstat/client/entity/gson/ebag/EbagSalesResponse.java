/*
 * Status code, message and a payload of area, company and type rows, all of them EbagSales.
 */
package com.dortevio.cd.noahstat.client.entity.gson.ebag;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 销售区域排名 & 公司排名 & 产品类型 分布
 *
 */
public class EbagSalesResponse {
	
	public int msgCode;
	public String message;
	public GData data;

	public static class GData extends EbagSales{
		
		public ArrayList<EbagSales> areaCountList;
		public ArrayList<EbagSales> comList;
		public ArrayList<EbagSales> typeCountList;
		
	}
	
	public static class EbagSales{

		public int total;
		public float percent;
		public int level;
		
		//region com_id 
		@SerializedName(value="id",alternate={"company_id","area_id"})
		public String id;
		

		/**
		 * Gson reads name or area_name here, and id, company_id or area_id above, so one class
		 * fits every list.
		 */
		@SerializedName(value="name", alternate={"area_name"} )
		public String name;
		
	}

}

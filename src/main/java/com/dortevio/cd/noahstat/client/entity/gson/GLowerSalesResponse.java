/*
 * Reply with a total and a peopleCountList, one GLowerSales per person with user id, name, role
 * id, total, percent and remark.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 所有下属销售信息
 */
public class GLowerSalesResponse {
	/**
	 * 销售数据项
	 */
	public static class GLowerSales {
		public String userid; // 用户ID
		public String username; // 用户名
		public int roleid; // 角色ID
		/**
		 * Both total fields are long and also read the "totalSales" key; percent also reads
		 * "salesPercent".
		 */
		@SerializedName(value="total", alternate = {"totalSales"})
		public long total;
		@SerializedName(value="percent", alternate = {"salesPercent"})
		public float percent; // 在某角色中的占比
		public String remark;
	}

	public static class GData {
		@SerializedName(value="total", alternate = {"totalSales"})
		public long total; 
		public ArrayList<GLowerSales> peopleCountList; // 销售列表
	}

	public int msgCode;
	public String message;
	public GData data;
}

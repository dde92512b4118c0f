/*
 * Reply for task progress: GTask holds task, total and percent, extended by company and network
 * entries. data is itself a company-level entry carrying comList and netList, so the top-level
 * figures and both lists arrive in one object.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import java.util.ArrayList;

public class GTaskResponse
{
	public static class GTask
	{
		public long task;
		public long total;
		public float percent;
	}
	
	public static class GCompanyTask extends GTask
	{
		public int company_id;
		public String company_name;
		public String business_scope;
		public int leader_id;
		public String leader_name;
		public int channelFlag;
	}
	
	public static class GNetworkTask extends GTask
	{
		public int network_id;
		public String network_name;
		public String network_address;
		public int company_id;
		public String company_name;
		public int channelFlag;
	}
	
	public static class GData extends GCompanyTask
	{
		public ArrayList<GCompanyTask> comList;
		public ArrayList<GNetworkTask> netList;
	}
	
	public int msgCode;
	public String message;
	public GData data;
}

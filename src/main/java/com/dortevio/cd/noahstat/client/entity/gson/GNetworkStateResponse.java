/*
 * Reply with a list of network states plus an overall growth_rate; each state pairs now_desk with
 * old_desk and now_ranking with old_ranking, along with ranking_change.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import java.util.ArrayList;

public class GNetworkStateResponse
{
	public static class GNetworkState
	{
		public int status;
		public String net_concat_name;
		public String net_area_name;
		public int area_id;
		public String area_name;
		public int now_desk;
		public int old_desk;
		public int now_ranking;
		public int old_ranking;
		public int ranking_change;
		public int normal_count;
		public float growth_rate;
		public float percent;
	}
	
	public static class GData
	{
		public ArrayList<GNetworkState> list;
		public float growth_rate;
	}
	
	public String message;
	public int msgCode;
	public GData data;
}

package com.dortevio.cd.noahstat.client.entity.gson.network;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新建网络环境的或活动的数量
 *
 */
public class NetworkCreateOrLogout implements Serializable {

	/**
	 * This field is used by the java serialize mechanism, Override this id if you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;

	public int msgCode;
	public String message;
	public ArrayList<CreateOrLogout> data;

	/**
	 * Same row layout as NetworkNosales.Nosales, plus company_name and create_time.
	 */
	public static class CreateOrLogout {

		public int id;
		public String name;
		public String area_name;
		public String true_name;
		public String company_name;
		public String business_scope;
		public String create_time;

		/**
		 * Counts are int, so an absent key leaves 0 rather than null.
		 */
		public int count;
		public int sale_count;
		public int mark;



	}

}

package com.dortevio.cd.noahstat.client.entity.gson.network;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 对接且启用销售
 *
 */
public class NetworkNosales implements Serializable {

	/**
	 * This field is used by the java serialize mechanism, Override this id if you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;

	public int msgCode;
	public String message;
	public ArrayList<Nosales> data;


	/**
	 * Same row layout as NetworkCreateOrLogout.CreateOrLogout, without company_name and
	 * create_time.
	 */
	public static class Nosales {

		public int id;
		//网络环境
		public String name;
		//区域
		public String area_name;
		public String true_name;
		public String business_scope;
		//实施总数
		public int count;
		/**
		 * Absent counts parse as 0, not null.
		 */
		public int sale_count;
		public int mark;


	}

}

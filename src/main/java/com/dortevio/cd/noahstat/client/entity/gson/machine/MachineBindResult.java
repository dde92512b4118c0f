package com.dortevio.cd.noahstat.client.entity.gson.machine;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 机器使用用户绑定比例
 * 
 *
 */
public class MachineBindResult implements Serializable{

	/**
	 * This field is used by the java serialize mechanism, Override this id if
	 * you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;
	public int msgCode;
	public String message;
	public GData data;
	
	
	public static class GData extends MachineBind {
		/**
		 * One field takes whichever list is sent: peopleStatistics, productStatistics or
		 * areaCountList.
		 */
		@SerializedName(value="peopleStatistics",alternate={"productStatistics","areaCountList"})
		public ArrayList<MachineBind> machineBindList;
		
	}
	
	public static class MachineBind implements Serializable{

		/**
		 * name and id each accept several keys, so user, area and product rows parse into one
		 * type.
		 */
		@SerializedName(value="username", alternate={"areaname","product_name"})
		public String name;

		@SerializedName(value="areaid", alternate={"userid","networkid"})
		public int id;
		
		public int productTotal;//产品数量
		public int networkTotal;//网络激活总数 已绑定
		public int networkTrueTotal;//网络实际激活总数
		
		public float percent;//绑定比例
		public String remark;//备注
		
		public int flag;
		
		public String full_version;
		public int roleid;
		
	
	}
}

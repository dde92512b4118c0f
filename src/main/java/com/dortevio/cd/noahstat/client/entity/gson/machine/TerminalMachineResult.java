package com.dortevio.cd.noahstat.client.entity.gson.machine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 终端用户参与机型
 * 
 *
 */
public class TerminalMachineResult implements Serializable{

	/**
	 * This field is used by the java serialize mechanism, Override this id if
	 * you change the definition of this class
	 */
	private static final long serialVersionUID = -650697237753017733L;
	public int msgCode;
	public String message;
	public GData data;
	
	
	/**
	 * Two separate lists of MachineInfo; either stays null when its key is absent.
	 */
	public static class GData {
		public ArrayList<MachineInfo> preschool;
		public ArrayList<MachineInfo> all;
	}
	
	/**
	 * Product and user group each come as an id and name pair.
	 */
	public static class MachineInfo{

		public int product_id;//产品类型
		public String product_name;//产品名字
		public int user_group_id;//用户组
		public String user_group_name;//用户组名
		public int flag;//flag 对应小学 幼儿园状态
		
	}
	

}

package com.dortevio.cd.noahstat.client.entity;

/**
 * 节假日信息
 */
public class holidayInfo {
	
	/**
	 * Plain strings; nothing here checks the date format.
	 */
	public String holidayName; // 节假日名称
	public String holidayDate; // 节假日日期
	public String holidayStartDate; //节前一天的日期
	public String holidayEndDate; //节后一天的日期
	
	
}

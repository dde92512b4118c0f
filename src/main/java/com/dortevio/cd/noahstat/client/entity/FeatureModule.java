/*
 * Describes one feature entry: an int icon, title, description, whether it is shown, and a target
 * Class, all set by the single constructor.
 */
package com.dortevio.cd.noahstat.client.entity;

/**
 * 功能模块
 */
public class FeatureModule {

	public int icon; // 图标
	public String title; // 标题
	public String description; // 描述
	public boolean bShow; // 是否显示出来
	public Class<?> cls;

	public FeatureModule(int pIcon, String pTitle, String pDescription, boolean pShow, Class<?> pCls) {
		icon = pIcon;
		title = pTitle;
		description = pDescription;
		bShow = pShow;
		cls = pCls;
	}
}

/*
 * Holds a status code, message and list of per-company rows, each giving an activation count, sale
 * count, a percent and status flags.
 */
package com.dortevio.cd.noahstat.client.entity.gson.activation;

import java.util.ArrayList;

/**
 * Activation 各省代激活量
 *
 */
public class ActivationShengDaiResponse {

    public int msgCode;
    public String message;
	public ArrayList<ShengDaiCompangy> data;


	public static class ShengDaiCompangy{

		public String company_name;
		public String company_id;
		public int activa_count;
		public int sale_count;
		public float percent;
		public int status;
		public int channelFlag;

		
	}



}

/*
 * Lookup result: status code, message and id/value pairs.
 */
package com.dortevio.cd.noahstat.client.entity.gson.activation;

import java.util.ArrayList;

/**
 * 产品类型查找 结果对象
 */
public class ModelQuickListResrult {

	public int msgCode;
	public String message;
	public ArrayList<ModelQuick> data;
    /**
     * Inner, not static, so a ModelQuick can only be built through an enclosing result instance.
     */
    public class ModelQuick{
    	
    	public ModelQuick(String id, String value) {
			super();
			this.id = id;
			this.value = value;
		}
		public String id;
    	public String value;
    	
    }

 
    
}

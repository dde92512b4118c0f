/*
 * Holder for a reply with an error code, message and one data record; id and type are boxed, so
 * they can be null rather than 0.
 */
package com.dortevio.cd.noahstat.client.entity;

/**
 * bean类，用于存放隐私协议信息
 */

public class PrivacyEntity {

    public int errcode;
    public String errmsg;
    public DataBean data;


    public static class DataBean {

        public String createTime;
        public String agreementAddress;
        public Integer id;
        public String version;
        public Integer type;

    }
}

/*
 * Reply where data is itself a SalesGradeContrast summary plus a list of them; msgCode is a boxed
 * Integer, so it can be null.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import java.util.List;

/**
 * 销量评级对比
 */
public class SalesGradeContrastResponse {

    public DataBean data;
    public String message;
    public Integer msgCode;
    public String field;


    public static class DataBean extends SalesGradeContrast{

        public List<SalesGradeContrast> list;

    }

    public static class SalesGradeContrast{

        public int id;
        public String name;
        public int total;
        public float percent;
        public int contrastTotal;
    }
}

/*
 * Reply holding an int total and a lowerRanking list of guide entries, each with name, network
 * address, total and growth rate.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GLowerGuideRankResponse
{

    public static class GData
    {
        @SerializedName(value = "total", alternate = {"totalSales"})
        public int total;
        public ArrayList<GGuideSales> lowerRanking;
    }

    public static class GGuideSales
    {
        public String guideName;
        public String networkAddress;
        @SerializedName(value = "total", alternate = {"totalSales"})
        public int total;
        /**
         * growthRate is also filled from the "salesPercent" key, and total from "totalSales", so
         * replies using either key naming land in the same fields.
         */
        @SerializedName(value = "growthRate", alternate = {"salesPercent"})
        public float growthRate;

    }

    public String message;
    public GData data;
    public int msgCode;
}

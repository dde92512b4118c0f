package com.dortevio.cd.noahstat.client.entity.gson.stock;

/**
 * 进销存: material (PCB / PCBA) and stock-out figures of one product at one update time.
 */
public class InvoicingResponse {

    public int msgCode;
    public String message;
    public GData data;

    public static class GData {

        public int pcb_count;
        public int pcba_count;
        public int out_pcb_count;
        public int out_pcba_count;
        public int out_count;
    }
}

/*
 * Receives each Y grid line's position together with its label text, for one or two axes.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import java.util.ArrayList;

public interface IYDatumChangeListener {
    void onChange(ArrayList<Float> y, ArrayList<String> text);
    void onChange(ArrayList<Float> y1, ArrayList<String> text1, ArrayList<Float> y2, ArrayList<String> text2);
}

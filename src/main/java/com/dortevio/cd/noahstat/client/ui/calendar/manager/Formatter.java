package com.dortevio.cd.noahstat.client.ui.calendar.manager;

import org.joda.time.LocalDate;

/**
 * 工具类 格式化标题
 */
public interface Formatter {
    /**
     * 方法功能  得到日期名称格式化
     *
     * @param date 日期
     * @return java.lang.String  格式化结果
     */
    String getDayName(LocalDate date);

    /**
     * 方法功能  格式化标题
     *
     * @param mode     模式
     * @param start    开始日期
     * @param end      结束日期
     * @param selected 选择日期
     * @return java.lang.String  格式化结果
     */
    String getHeaderText(int mode, LocalDate start, LocalDate end, LocalDate selected);
}

/*
 * cn2py maps each char through firstLetter, so the output keeps the input's length, and null input
 * gives an empty string. ASCII and any char outside the table's ranges pass through unchanged.
 */
package com.dortevio.cd.noahstat.client.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母（小写）。按 GB2312 一级汉字（按拼音排序）的区位码范围查找首字母；
 * 其他字符（字母、数字、二级汉字等）原样保留。
 */
public class PinYin2Abbreviation {

    private static final Charset GBK = Charset.forName("GBK");

    /** 各首字母在 GB2312 中的起始区位码，最后一项为一级汉字的结束位置。 */
    private static final int[] SEC_POS_VALUE = {
            1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
            3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
    };

    /**
     * Holds 23 letters for the 24 boundaries of SEC_POS_VALUE, so entry i covers codes from
     * SEC_POS_VALUE[i] up to, but not including, SEC_POS_VALUE[i + 1].
     */
    private static final char[] FIRST_LETTER = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'
    };

    public static String cn2py(String chinese) {
        if (chinese == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(chinese.length());
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            sb.append(firstLetter(c));
        }
        return sb.toString();
    }

    private static char firstLetter(char c) {
        if (c < 0x80) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(GBK);
        if (bytes.length != 2) {
            return c;
        }
        // Subtracting 160 from each GBK byte gives zone and position; bytes 0xB0 0xA1 give 16 and
        // 1, so code 1601, the first boundary, which maps to 'a'.
        int hi = (bytes[0] & 0xff) - 160;
        int lo = (bytes[1] & 0xff) - 160;
        int code = hi * 100 + lo;
        if (code < SEC_POS_VALUE[0] || code >= SEC_POS_VALUE[SEC_POS_VALUE.length - 1]) {
            return c;
        }
        for (int i = 0; i < FIRST_LETTER.length; i++) {
            if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
                return FIRST_LETTER[i];
            }
        }
        return c;
    }
}

/*
 * Provides character escaping, character-set scanning, DIDL-Lite header extraction and date
 * parsing as static helpers. findFirstNotOf is the forward, not-in-set case of the general findOf
 * scanner, and both report -1 when no position qualifies.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 字符串操作类 */
public final class StringUtil
{
    /** 将字符过滤
     * 
     * @param ch 操作的字符
     * @return String 操作后的结果 */
    public static String filterChar(char ch)
    {
        String resp = "";
        // Each listed character gets a '/' prefix, so '%' becomes "/%", and a single quote is
        // doubled to "''"; any other character comes back alone as a one-character string.
        switch (ch)
        {
            case '_':
            case '[':
            case ']':
            case '%':
            case '&':
            case '/':
            case '(':
            case ')':
                resp += "/" + ch;
                break;
            case '\'':
                resp += "''";
                break;
            default:
                resp += ch;
        }
        return resp;
    }

    /** @param in ：被搜索的字符串. <br>
     * @param notOf ：不需要搜索的字符串.
     * @return int 从左到右查找的结果 */
    public static final int findFirstNotOf(String in, String notOf)
    {
        // Scans the whole string forward. An empty or null string yields -1, as does one made only
        // of characters from notOf: ("007", "0") gives 2 and ("00", "0") gives -1.
        return findOf(in, notOf, 0, in == null ? -1 : in.length() - 1, 1,
            false);
    }

    /** findOf .
     * 
     * @param in 被搜索的字符串
     * @param notOf 字符集合
     * @param pos 起始位置
     * @param len 结束位置(包含)
     * @param incr 步长
     * @param flag true时查找第一个在集合中的字符;false时查找第一个不在集合中的字符
     * @return : 本套方法如果没有找到合适的元素就返回-1 .<br> */
    public static final int findOf(String in, String notOf, int pos, int len,
        int incr, boolean flag)
    {
        // A zero step would never move, so the method returns -1 at once.
        if (incr == 0)
        {
            return -1;
        }
        if (notOf == null || in == null)
        {
            return -1;
        }

        int num = notOf.length();

        // A negative step walks backward while j >= len, a positive one forward while j <= len.
        // pos and len must be valid indexes of in, or charAt throws.
        for (int j = pos; (incr <= 0) ? j >= len : j <= len; j += incr)
        {
            char ch2 = in.charAt(j);
            int ii = 0;

            for (int uu = 0; uu < num; ++uu)
            {
                char ch1 = notOf.charAt(uu);
                if (flag)
                {
                    if (ch2 == ch1)
                    {
                        return j;
                    }
                }
                else
                {
                    // ii counts set characters that differ from ch2, and only when it reaches num
                    // does ch2 match none of them. With an empty set the inner loop never runs, so
                    // the not-in-set search returns -1.
                    if (ch2 != ch1)
                    {
                        ++ii;
                    }
                    if (ii == num)
                    {
                        return j;
                    }
                }
            }
        }
        return -1;
    }
    
    public static final String getDIDLITEHeader(String metaData)
    {
        String result = null;
        if (!TextUtils.isEmpty(metaData))
        {
            int startIndex = metaData.indexOf("<DIDL-Lite");
            if (startIndex != -1)
            {
                String temp = metaData.substring(startIndex,
                    metaData.length());
                if (temp != null)
                {
                    // indexOf gives -1 when no '>' follows, which makes indexTemp 0 and leaves the
                    // result null. For "<?xml version='1.0'?><DIDL-Lite xmlns='x'><item/>" the
                    // result is "<DIDL-Lite xmlns='x'>".
                    int indexTemp = temp.indexOf(">" )+1 ;
                    if (indexTemp != 0)
                    {
                        result = temp.substring(0, indexTemp);
                    }
                }
            }
        }
        return result;
    }

    /** 将日期的字符串转换为日期类型
     * 
     * @param dateStr 输入值
     * @return Date 返回转换后的值
     * @throws ParseException 转换异常 */
    public static Date convertStringToDate(String dateStr)
        throws ParseException
    {
        SimpleDateFormat formateTemp = null;
        Date myDate = null;

        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads. Text that does not start with a yyyy-MM-dd date throws ParseException.
        formateTemp = new SimpleDateFormat("yyyy-MM-dd");
        myDate = formateTemp.parse(dateStr);

        return myDate;
    }
}

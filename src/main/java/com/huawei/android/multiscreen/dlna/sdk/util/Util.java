/*
 * Gathers static helpers for three jobs: reading scale and translation out of an Android graphics
 * Matrix, turning entity-escaped and time strings back into plain values, and building a media
 * record from XML metadata. parseMediaInfoFromXml drives the metadata path: it parses the XML and
 * takes the first item element. It then passes the item's res text through escapeString for the
 * URL, and its upnp:class value through getMediaTypeFromUpnpClass for the media type.
 * timeMs2TimeStr and timeStr2TimeSecond convert between milliseconds and an hh:mm:ss form; the
 * latter uses StringUtil.findFirstNotOf to spot fields made only of zeros or dashes. No method
 * keeps state between calls.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import android.graphics.Matrix;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.constant.DLNAXMLConst;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Util
{
    private static final String TAG = "Util";

    public static float getScale(Matrix m)
    {
        // Matrix.getValues fills the nine entries in row-major order, so index 0 is the X scale
        // entry; the Y scale is not read.
        float[] values = new float[9];
        m.getValues(values);
        float scale = values[0];
        return scale;
    }

    public static float getX(Matrix m)
    {
        float[] values = new float[9];
        m.getValues(values);
        // Index 2 of the row-major 3x3 matrix is the X translation.
        float x = values[2];
        return x;
    }

    public static float getY(Matrix m)
    {
        float[] values = new float[9];
        m.getValues(values);
        // Index 5 of the row-major 3x3 matrix is the Y translation.
        float y = values[5];
        return y;
    }

    /**
     * 将文本中一些特殊的XML字符转换回来
     * @param xmlText
     * @return text
     */
    public static String escapeString(String xmlText)
    {
        String text = xmlText;
        // Null or empty input gives null, not an empty string.
        if (text != null && text.length() > 0)
        {
            // Repeats until no entity is left, so nested escaping is undone fully. For example,
            // "&amp;lt;" becomes "&lt;" on the first pass and "<" on the second.
            while (isNeedEscape(text))
            {
                text = text.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&apos;", "'").replaceAll("&quot;", "\"").replaceAll("&amp;", "&");
            }
            return text;
        }
        return null;
    }

    /**
     * 若包含XML特殊字符，则要转换
     * @param text
     * @return isNeedEscape
     */
    public static boolean isNeedEscape(String text)
    {
        if (text != null && text.length() > 0)
        {
            // True when any of the five entities handled by escapeString appears. Null or empty
            // text gives false, which is what ends that method's loop.
            return (text.contains("&lt;") | text.contains("&gt;") | text.contains("&apos;") | text.contains("&quot;") | text.contains("&amp;"));
        }
        return false;
    }

    /** 当前时间 (单位毫秒) 转为 时间格式的字符串
     * 
     * @param ms 时间值
     * @return String 返回形如 00:00:00.000 的时间字符串. */
    public static String timeMs2TimeStr(int ms)
    {

        // Integer division drops the milliseconds, so the suffix is always ".000". For example,
        // 3723500 ms gives 3723 s, hour 1, min 2, sec 3 and "01:02:03.000". Hours are not wrapped
        // at 24 and take more than two digits above 99.
        int intDuration = ms / 1000;
        int hour = intDuration / 3600;
        int min = ((intDuration % 3600) / 60);
        int sec = (intDuration % 3600) % 60;
        String hourStr = String.format("%02d", hour);
        String minStr = String.format("%02d", min);
        String secStr = String.format("%02d", sec);
        String durationStr = hourStr + ":" + minStr + ":" + secStr + ".000";
        return durationStr;
    }

    /** 返回xml中信息
     * @param xmlstr xml 文档
     * @return 返回一个MediaInfo类。*/
    public static MediaInfo parseMediaInfoFromXml(String xmlstr)
    {
        // Returns null for null or empty input, when no item element exists, and when parsing
        // fails, since info is only created after a successful parse.
        if (xmlstr == null || xmlstr.length() == 0)
        {
            return null;
        }
        ByteArrayInputStream stream = null;
        try
        {
            // The string is encoded as UTF-8 bytes so the parser reads it as a byte stream.
            stream = new ByteArrayInputStream(xmlstr.getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        DmsMediaInfo info = null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder domBuilder = factory.newDocumentBuilder();
            // 不解析外部实体
            domBuilder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // Every external entity resolves to empty input, so nothing outside the string
                    // is loaded during parsing.
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = domBuilder.parse(stream);
            if (doc == null)
            {
                return null;
            }
            // Only the first item element anywhere under the root is used; any further items are
            // ignored.
            NodeList list = doc.getDocumentElement().getElementsByTagName("item");
            Element item = null;
            if (list != null && list.getLength() > 0)
            {
                item = (Element)list.item(0);
                info = new DmsMediaInfo();
            }
            else
            {
                return null;
            }
            // The whole input XML is kept as the metadata, not just the item element.
            info.setMetaData(xmlstr);
            info.setItemId(item.getAttribute("id"));
            info.setItemParentId(item.getAttribute("parentID"));
            // Only direct children of the item are checked. They are matched by qualified name,
            // prefix included, because the factory is left non-namespace-aware. A repeated element
            // overwrites the earlier value, so with two res children the last one's protocolInfo
            // and URL win.
            NodeList itemList = item.getChildNodes();
            for (int i = 0; i < itemList.getLength(); i++)
            {
                Node itemNode = itemList.item(i);
                if ("dc:title".equals(itemNode.getNodeName()))
                {
                    info.setTitle(itemNode.getTextContent());
                }
                else if ("upnp:class".equals(itemNode.getNodeName()))
                {
                    info.setUpnpClass(itemNode.getTextContent());
                    info.setMediaInfoType(getMediaTypeFromUpnpClass(info.getUpnpClass()));
                }
                else if ("res".equals(itemNode.getNodeName()))
                {
                    Element e = (Element)itemNode;
                    // The whole protocolInfo attribute is stored as the mime type; getAttribute
                    // gives an empty string when it is absent.
                    info.setMimeType(e.getAttribute("protocolInfo"));
                    // The DOM already decodes one level of entities, and escapeString removes any
                    // further levels, so a raw "&amp;amp;" in the XML ends as "&".
                    info.setUrl(Util.escapeString(itemNode.getTextContent()));
                }
            }
        }
        catch (SAXException e)
        {
            // Parse errors are only logged; info is still null at this point, so the method
            // returns null.
            DebugLog.e(TAG, "parseMediaInfoFromXml hanppened SAXException");
        }
        catch (IOException e)
        {
            DebugLog.e(TAG, "parseMediaInfoFromXml hanppened IOException");
        }
        catch (ParserConfigurationException e)
        {
            DebugLog.e(TAG, "parseMediaInfoFromXml hanppened ParserConfigurationException");
        }
        finally
        {
            // The stream is closed on every path, including the early null returns inside the try.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    DebugLog.e(TAG, "parseMediaInfoFromXml hanppened IOException");
                }
            }
        }

        return info;

    }

    public static EMediaInfoType getMediaTypeFromUpnpClass(String upnpClass)
    {
        // Checks the image, then audio, then video constants, so the first whose contains accepts
        // the class decides; a class matching none is treated as FOLDER.
        if (DLNAXMLConst.IMAGE_CLASS.contains(upnpClass))
        {
            return EMediaInfoType.IMAGE;
        }
        else if (DLNAXMLConst.AUDIO_CLASS.contains(upnpClass))
        {
            return EMediaInfoType.AUDIO;
        }
        else if (DLNAXMLConst.VIDEO_CLASS.contains(upnpClass))
        {
            return EMediaInfoType.VIDEO;
        }
        else
        {
            return EMediaInfoType.FOLDER;
        }
    }

    /** 将时间格式的字符串转换为秒数
     * 
     * @param timeStr
     * @return 返回整数。 */
    public static long timeStr2TimeSecond(String timeStr)
    {
        // Null or blank input counts as zero seconds.
        if (timeStr == null || "".equals(timeStr.trim()))
        {
            return 0;
        }

        // 去除".000"
        if (timeStr.contains("."))
        {
            // Everything from the first dot on is dropped, so fractional seconds are ignored.
            timeStr = timeStr.substring(0, timeStr.indexOf("."));
        }

        // 分割出hh、mm、ss
        String[] timeStrs = (timeStr).split(":");
        int jLength = timeStrs.length;
        for (int j = 0; j < jLength; j++)
        {
            // 全为'0'或全为'-'的字段按0处理
            if (StringUtil.findFirstNotOf(timeStrs[j], "0") == -1)
            {
                // findFirstNotOf also returns -1 for an empty field, so empty fields are cleared
                // here as well and end up as "0".
                timeStrs[j] = "";
            }
            if (!"".equals(timeStrs[j].trim()) && StringUtil.findFirstNotOf(timeStrs[j], "-") == -1)
            {
                timeStrs[j] = "";
            }
            if ("".equals(timeStrs[j].trim()))
            {
                timeStrs[j] = "0";
            }
        }

        // A field that is still not an integer after the cleanup makes Integer.valueOf throw
        // NumberFormatException.
        int result = 0;
        // Only the last three fields are used, as seconds, minutes and hours, and any earlier
        // field is ignored. For example, "01:02:03.000" gives 3 + 2*60 + 1*3600 = 3723, and
        // "05:07" gives 7 + 5*60 = 307.
        if (jLength > 2)
        {
            result = Integer.valueOf(timeStrs[jLength - 1]) + Integer.valueOf(timeStrs[jLength - 1 - 1]) * 60 + (Integer.valueOf(timeStrs[jLength - 1 - 1 - 1])) * 60 * 60;
        }
        else if (jLength == 2)
        {
            result = Integer.valueOf(timeStrs[jLength - 1]) + Integer.valueOf(timeStrs[jLength - 1 - 1]) * 60;
        }
        else if (jLength == 1)
        {
            // A single field is taken as plain seconds.
            result = Integer.valueOf(timeStrs[jLength - 1]);
        }
        return result;
    }
}

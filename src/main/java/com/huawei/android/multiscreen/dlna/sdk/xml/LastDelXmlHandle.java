/*
 * Reads a change notification with SAX and keeps four results. These are the SystemUpdateID value,
 * the objID of every objDel element, whether a LastDel element appeared, and the media types named
 * in objClass class attributes. The constructor maps known tag names to small indices.
 * startElement handles the attribute-driven cases and opens the SystemUpdateID buffer at
 * e:propertyset. characters fills that buffer and endElement parses it. The getters are read after
 * parsing.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * LastDel通知XML解析句柄.
 */
public class LastDelXmlHandle extends DefaultHandler
{
    /** Constant:SystemUpdateID */
    private static final String SYSTEMUPDATEID = "SystemUpdateID";

    private static final String LASTDEL = "LastDel";

    private static final String OBJDEL = "objDel";

    private static final String PROPERTYSET = "e:propertyset";

    private static final String OBJCLASS = "objClass";

    /**设置map*/
    private Map<String, Integer> map = new HashMap<String, Integer>();

    /**
     * Index of the known tag just opened, or -1. Every end tag resets it, so only text directly
     * inside SystemUpdateID is collected.
     */
    private int currentIndex = -1;

    /**
     * Stays 0 when no SystemUpdateID is parsed or its text is not an integer.
     */
    private int systemUpdateID = 0;

    /**删除项目列表*/
    private List<String> delList = null;

    private boolean isFromHuawei = false;

    /**
     * Created only when e:propertyset starts, so a SystemUpdateID outside such an element is
     * ignored and systemUpdateID stays 0.
     */
    private StringBuilder updateIdStr;

    /**类文字类型*/
    private StringBuffer changedType = new StringBuffer();

    public LastDelXmlHandle()
    {
        // These indices are the case labels used in the three callbacks.
        map.put(PROPERTYSET, 0);
        map.put(SYSTEMUPDATEID, 1);
        map.put(OBJDEL, 2);
        map.put(LASTDEL, 3);
        map.put(OBJCLASS, 4);
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        switch (currentIndex)
        {
            case 1:
                if (updateIdStr != null)
                {
                    // Each text chunk is trimmed before appending, so whitespace around the number
                    // does not break parsing.
                    String content = new String(ch, start, length).trim();
                    updateIdStr.append(content);
                }
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        Integer i = map.get(qName);
        // 如果index还是空或者非法，则什么也不做，直接跳出
        if (i != null)
        {
            switch (i)
            {
                case 1:
                    if (null != updateIdStr)
                    {
                        try
                        {
                            // Text 42 gives 42, and text abc gives 0. The buffer is then renewed,
                            // so a second SystemUpdateID is parsed on its own and replaces the
                            // first.
                            systemUpdateID = Integer.valueOf(updateIdStr.toString());
                        }
                        catch (NumberFormatException e)
                        {
                            systemUpdateID = 0;
                        }
                        updateIdStr = new StringBuilder();
                    }
                    break;
            }
        }

        // Ends text collection so characters after this tag are not appended.
        currentIndex = -1;
    }

    public String getChangedClass()
    {
        return changedType.toString();
    }

    public List<String> getDelList()
    {
        return delList;
    }

    public boolean getIsFromHuawei()
    {
        return isFromHuawei;
    }

    public int getSystemUpdateId()
    {
        return systemUpdateID;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        Integer i = map.get(qName);
        if (i == null)
        {
            currentIndex = -1;
        }
        else
        {

            currentIndex = i;
            switch (i)
            {
                case 0:
                    updateIdStr = new StringBuilder();
                    break;
                case 2:
                    // An objDel without an objID attribute is skipped.
                    String temp = attributes.getValue("objID");
                    if (null != temp)
                    {
                        if (delList == null)
                        {
                            delList = new ArrayList<String>();
                        }

                        delList.add(temp);
                    }
                    break;
                case 3: // 判断是否为华为协议
                    // Only the presence of the element matters; its contents are not read.
                    isFromHuawei = true;
                    break;
                case 4:
                    temp = attributes.getValue("class");
                    if (null != temp)
                    {
                        // The checks are independent, so one class value can add more than one
                        // name; object.item.audioItem adds AUDIO.
                        if (temp.contains("audioItem"))
                        {
                            changedType.append(EMediaInfoType.AUDIO.name());
                        }

                        if (temp.contains("imageItem"))
                        {
                            changedType.append(EMediaInfoType.IMAGE.name());
                        }

                        if (temp.contains("epgItem"))
                        {
                            changedType.append(EMediaInfoType.EPG.name());
                        }

                        // videoBroadcast gives TUNER only, because the video check below excludes
                        // it; object.item.videoItem gives VIDEO.
                        if (temp.contains("videoBroadcast"))
                        {
                            changedType.append(EMediaInfoType.TUNER.name());
                        }

                        if (temp.contains("video") && !temp.contains("videoBroadcast"))
                        {
                            changedType.append(EMediaInfoType.VIDEO.name());
                        }
                    }
                    break;
            }
        }
    }
}

/*
 * Parses an EPG search result with SAX into EPGMediaInfo objects, one per item element.
 * startElement copies every attribute into a shared map under its qualified name, and characters
 * buffers text. endElement stores the trimmed text under the element's qualified name. When item
 * closes, the map is read into a new EPGMediaInfo, which is appended to the result list, and the
 * map is cleared. Attributes and element texts share one map, so a later value with the same key
 * replaces an earlier one within an item. Read the result with getEPGSearchlist after parsing.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * EPG结果XML控制句柄.
 */
public class EPGResultXmlHandle extends DefaultHandler
{

    /**
     * These keys are looked up exactly as qualified names, prefix included, so dc:title only
     * matches an element written with the dc prefix.
     */
    public static final String ACTOR = "upnp:actor";

    public static final String CHANNELID = "upnp:channelID";

    public static final String CHANNELNAME = "upnp:channelName";

    public static final String CHANNELNR = "upnp:channelNr";

    public static final String CLASS = "upnp:class";

    public static final String CONTENTSOURCE = "contentSource";

    public static final String DESCRIPTION = "dc:description";

    public static final String DIRECTOR = "upnp:director";

    public static final String EPGPROVIDERNAME = "upnp:epgProviderName";

    public static final String GENRE = "upnp:genre";

    public static final String ID = "id";

    public static final String IPTVCONTENTID = "iptvContentID";

    public static final String IPTVUSERID = "iptvUserID";

    public static final String LANGUAGE = "dc:language";

    public static final String PARENTID = "parentID";

    public static final String PLAYSTATE = "playstate";

    public static final String PRIC = "upnp:price";

    public static final String PROGRAMID = "upnp:programID";

    public static final String PROGRAMRATING = "programRating";

    public static final String PROGRAMTITLE = "upnp:programTitle";

    public static final String PROTOCOLINFO = "protocolInfo";

    public static final String PUBLISHER = "dc:publisher";

    public static final String RECORDABLE = "upnp:recordable";

    /** Constant:res */
    public static final String RES = "res";

    public static final String SCHEDULEDENDTIME = "upnp:scheduledEndTime";

    public static final String SCHEDULEDSTARTTIME = "upnp:scheduledStartTime";

    public static final String TITLE = "dc:title";

    public static final String TYPE = "type";

    /**epg查询列表*/
    private List<EPGMediaInfo> epgSearchResultlist = new ArrayList<EPGMediaInfo>();

    /**
     * Text of the element being read; endElement replaces it with an empty builder at every end
     * tag.
     */
    private StringBuilder temp = new StringBuilder(0);

    /**设置map*/
    private Map<String, String> map = new HashMap<String, String>();

    /**设置tagname*/
    private String tagName;// 标签的名字

    /**
     * @param ch ch
     * @param start start
     * @param length length
     */
    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (null != tagName)
        {
            String content = new String(ch, start, length);
            temp.append(content);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // Computed for every end tag but used only for elements other than item.
        String content = temp.toString().trim();
        if (qName.equals("item"))
        {
            EPGMediaInfo epgMediaInfo = new EPGMediaInfo();
            epgMediaInfo.setActor(map.get(ACTOR));
            epgMediaInfo.setChannelId(map.get(CHANNELID));
            epgMediaInfo.setChannelIdType(map.get(TYPE));
            epgMediaInfo.setChannelName(map.get(CHANNELNAME));
            // A missing channelNr leaves the field unset; a value that is not an integer, such as
            // 12a, becomes -1. contentSource below follows the same rule.
            if (null != map.get(CHANNELNR))
            {
                try
                {
                    epgMediaInfo.setChannelNr(Integer.parseInt(map.get(CHANNELNR)));
                }
                catch (NumberFormatException e)
                {
                    DebugLog.e("EPGResultXmlHandle", "endElement() happened NumberFormatException at setChannelNr()");
                    epgMediaInfo.setChannelNr(-1);
                }
            }
            if (null != map.get(CONTENTSOURCE))
            {
                try
                {
                    epgMediaInfo.setContentSource(Integer.parseInt(map.get(CONTENTSOURCE)));
                }
                catch (NumberFormatException e)
                {
                    DebugLog.e("EPGResultXmlHandle", "endElement() happened NumberFormatException at setContentSource()");
                    epgMediaInfo.setContentSource(-1);
                }
            }
            epgMediaInfo.setData(map.get(RES));
            epgMediaInfo.setDescription(map.get(DESCRIPTION));
            epgMediaInfo.setDirector(map.get(DIRECTOR));
            epgMediaInfo.setEPGProviderName(map.get(EPGPROVIDERNAME));
            epgMediaInfo.setGenre(map.get(GENRE));
            epgMediaInfo.setItemId(map.get(ID));
            epgMediaInfo.setLanguage(map.get(LANGUAGE));
            epgMediaInfo.setParentId(map.get(PARENTID));
            epgMediaInfo.setPlaystate(map.get(PLAYSTATE));
            epgMediaInfo.setPrice(map.get(PRIC));
            epgMediaInfo.setProgramId(map.get(PROGRAMID));
            epgMediaInfo.setProgramRating(map.get(PROGRAMRATING));
            epgMediaInfo.setProgramTitle(map.get(PROGRAMTITLE));
            epgMediaInfo.setProtocolInfo(map.get(PROTOCOLINFO));
            epgMediaInfo.setPublisher(map.get(PUBLISHER));
            // Only the exact text 1 counts as recordable; true, 0 or a missing value all give
            // false.
            epgMediaInfo.setRecordable("1".equals(map.get(RECORDABLE)));
            epgMediaInfo.setScheduledStartTime(map.get(SCHEDULEDSTARTTIME));
            epgMediaInfo.setScheduledEndTime(map.get(SCHEDULEDENDTIME));
            epgMediaInfo.setTitle(map.get(TITLE));
            epgMediaInfo.setUpnpClass(map.get(CLASS));
            epgMediaInfo.setIPTVContentID(map.get(IPTVCONTENTID));
            epgMediaInfo.setIPTVUserID(map.get(IPTVUSERID));
            epgSearchResultlist.add(epgMediaInfo);
            // Each item starts from an empty map, so it inherits no field of the previous one.
            map.clear();
        }
        else
        {
            // Empty or whitespace-only text is not stored, so it cannot overwrite an attribute of
            // the same name. For example, a dc:title element with text News stores dc:title=News.
            if (!TextUtils.isEmpty(content))
            {
                map.put(qName, content);
            }
        }
        // Resetting here keeps one element's text from running into the next.
        tagName = null;
        temp = new StringBuilder(0);
    }

    public List<EPGMediaInfo> getEPGSearchlist()
    {
        // Returns the live list, which grows with each item this handler parses.
        return epgSearchResultlist;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // An element with no attributes skips the loop but still sets tagName, so its text is
        // buffered.
        if (null != attributes)
        {
            tagName = qName;
            int count = attributes.getLength();

            for (int i = 0; i < count; i++)
            {
                // Attribute values land in the same map as element texts; for example, an
                // attribute id="5" is stored under id and read by setItemId when the item closes.
                map.put(attributes.getQName(i), attributes.getValue(i));
            }
        }
    }
}

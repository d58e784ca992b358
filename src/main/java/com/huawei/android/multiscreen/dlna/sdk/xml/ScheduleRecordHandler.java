/*
 * Fills a caller-supplied ScheduleRecordBrowseResult from a schedule record list parsed with SAX.
 * The constructor maps tag names, and the two accepted class values, to index constants that drive
 * the switches in startElement and endElement. An item start tag saves its id, and the title end
 * tag saves its text. The class text then creates a channel or EPG record carrying that id and
 * title. Later field elements set values on that record, and the item end tag appends it to the
 * result list. The record exists only after the class element has closed, so field elements have
 * to follow it within the item.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ChannelScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.EPGScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseResult;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 预约记录处理程序.
 */
public class ScheduleRecordHandler extends DefaultHandler
{
    /** Constant:TAG */
    public static final String TAG = "ScheduleRecordHandler";

    public static final String STRING_SRS = "srs";

    public static final String STRING_ID = "id";

    public static final String STRING_ITEM = "item";

    public static final String STRING_TITLE = "title";

    public static final String STRING_CLASS = "class";

    public static final String STRING_PRIORITY = "priority";

    public static final String STRING_RECORDDESTINATION = "recordDestination";

    public static final String STRING_RECORDDESTINATION_MEDIATYPE = "mediaType";

    public static final String STRING_RECORDDESTINATION_PREFERENCE = "preference";

    public static final String STRING_SCHEDULEDCHANNELID = "scheduledChannelID";

    public static final String STRING_SCHEDULEDCHANNELID_TYPE = "type";

    public static final String STRING_SCHEDULEDSTARTDATETIME = "scheduledStartDateTime";

    public static final String STRING_SCHEDULEDDURATION = "scheduledDuration";

    public static final String STRING_SCHEDULEDCDSOBJECTID = "scheduledCDSObjectID";

    public static final String STRING_SCHEDULESTATE = "scheduleState";

    public static final String STRING_ABNORMALTASKSEXIST = "abnormalTasksExist";

    public static final String STRING_CURRENTRECORDTASKCOUNT = "currentRecordTaskCount";

    /**
     * Class values are compared with the whole trimmed class text, case included.
     */
    public static final String STRING_CLASS_CHANNEL = "OBJECT.RECORDSCHEDULE.DIRECT.MANUAL";

    public static final String STRING_CLASS_EPG = "OBJECT.RECORDSCHEDULE.DIRECT.CDSEPG";

    public static final int INDEX_INVALID = -1;

    public static final int INDEX_SRS = 0;

    public static final int INDEX_ITEM = 1;

    public static final int INDEX_TITLE = 2;

    public static final int INDEX_CLASS = 3;

    public static final int INDEX_CLASS_CHANNEL = 30;

    public static final int INDEX_CLASS_EPG = 31;

    public static final int INDEX_PRIORITY = 4;

    public static final int INDEX_RECORDDESTINATION = 5;

    public static final int INDEX_SCHEDULEDCHANNELID = 60;

    public static final int INDEX_SCHEDULEDCDSOBJECTID = 61;

    public static final int INDEX_SCHEDULEDSTARTDATETIME = 7;

    public static final int INDEX_SCHEDULEDDURATION = 8;

    public static final int INDEX_SCHEDULESTATE = 9;

    public static final int INDEX_ABNORMALTASKSEXIST = 10;

    public static final int INDEX_CURRENTRECORDTASKCOUNT = 11;

    /**临时项目id*/
    private String temp_item_id;

    /**临时标题*/
    private String temp_title;

    /**第一记录目标*/
    private boolean key_first_recordDestination = true;

    /**tag名字*/
    private String tagName;

    /**
     * An Integer because map.get returns null for unknown names. Both callbacks turn null into
     * INDEX_INVALID before switching, since a switch on a null Integer throws.
     */
    private Integer currentIndex = null;

    /**
     * Accumulates text across characters calls, since a parser may deliver one element's text in
     * several pieces.
     */
    private StringBuilder temp = new StringBuilder(0);

    private Map<String, Integer> map = new HashMap<String, Integer>();

    /**
     * Supplied by the caller; each finished record is added to the list its getListScheduleRecord
     * returns.
     */
    private ScheduleRecordBrowseResult scheduleRecordBrowseResult = null;

    /**
     * Record being built for the current item; null between items.
     */
    private ScheduleRecordBrowseInfo scheduleRecord = null;

    public ScheduleRecordHandler(ScheduleRecordBrowseResult scheduleRecordBrowseResult)
    {
        this.scheduleRecordBrowseResult = scheduleRecordBrowseResult;

        map.put(STRING_SRS, INDEX_SRS);
        map.put(STRING_ITEM, INDEX_ITEM);
        map.put(STRING_TITLE, INDEX_TITLE);
        map.put(STRING_CLASS, INDEX_CLASS);
        // The class values share the map with the tag names; endElement looks the class text up
        // here to choose the record type.
        map.put(STRING_CLASS_CHANNEL, INDEX_CLASS_CHANNEL);
        map.put(STRING_CLASS_EPG, INDEX_CLASS_EPG);
        map.put(STRING_PRIORITY, INDEX_PRIORITY);
        map.put(STRING_RECORDDESTINATION, INDEX_RECORDDESTINATION);
        map.put(STRING_SCHEDULEDCHANNELID, INDEX_SCHEDULEDCHANNELID);
        map.put(STRING_SCHEDULEDCDSOBJECTID, INDEX_SCHEDULEDCDSOBJECTID);
        map.put(STRING_SCHEDULEDSTARTDATETIME, INDEX_SCHEDULEDSTARTDATETIME);
        map.put(STRING_SCHEDULEDDURATION, INDEX_SCHEDULEDDURATION);
        map.put(STRING_SCHEDULESTATE, INDEX_SCHEDULESTATE);
        map.put(STRING_ABNORMALTASKSEXIST, INDEX_ABNORMALTASKSEXIST);
        map.put(STRING_CURRENTRECORDTASKCOUNT, INDEX_CURRENTRECORDTASKCOUNT);
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (tagName != null) // 只在两标签之间取值
        {
            String content = new String(ch, start, length);
            temp.append(content);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // 获取qName对应的索引
        currentIndex = map.get(qName);
        // 未知标签记为非法索引
        if (currentIndex == null)
        {
            currentIndex = INDEX_INVALID;
        }

        // Trimmed so surrounding whitespace does not reach the record fields.
        String content = temp.toString().trim();
        switch (currentIndex)
        {
            case INDEX_SRS:
                return;
            case INDEX_ITEM:
                // Resetting the flag here lets the next item start at slot 1, even after an item
                // with a single destination.
                scheduleRecordBrowseResult.getListScheduleRecord().add(this.scheduleRecord);
                this.scheduleRecord = null;
                key_first_recordDestination = true;
                break;
            case INDEX_TITLE:
                this.temp_title = content;
                break;
            case INDEX_CLASS:
                // For example, OBJECT.RECORDSCHEDULE.DIRECT.CDSEPG maps to INDEX_CLASS_EPG and
                // creates an EPGScheduleRecordBrowseInfo.
                Integer index_class = map.get(content);
                if (null == index_class)
                {
                    DebugLog.e(TAG, "error class: " + content);
                    return;
                }
                else
                {
                    switch (index_class)
                    {
                        case INDEX_CLASS_CHANNEL:
                            scheduleRecord = new ChannelScheduleRecordBrowseInfo();
                            scheduleRecord.setItemId(temp_item_id);
                            scheduleRecord.setTitle(temp_title);
                            scheduleRecord.setClassType(content);
                            // Clearing the held values keeps the next item from picking up this
                            // item's id or title.
                            temp_item_id = null;
                            temp_title = null;
                            break;
                        case INDEX_CLASS_EPG:
                            scheduleRecord = new EPGScheduleRecordBrowseInfo();
                            scheduleRecord.setItemId(temp_item_id);
                            scheduleRecord.setTitle(temp_title);
                            scheduleRecord.setClassType(content);
                            temp_item_id = null;
                            temp_title = null;
                            break;
                        default:
                            DebugLog.e(TAG, "error class");
                            return;
                    }
                }
                break;
            case INDEX_PRIORITY:
                // Set on the record the class element created.
                scheduleRecord.setPriority(content);
                break;
            case INDEX_RECORDDESTINATION:
                // startElement read this same flag for this element's attributes before it flips
                // here. As a result, the mediaType, preference and text of one element all go to
                // the same slot.
                if (key_first_recordDestination)
                {
                    scheduleRecord.setRecordDestination1(content);
                    key_first_recordDestination = false;
                }
                else
                {
                    scheduleRecord.setRecordDestination2(content);
                    key_first_recordDestination = true;
                }
                break;
            case INDEX_SCHEDULEDCHANNELID:
                ((ChannelScheduleRecordBrowseInfo)scheduleRecord).setScheduledChannelID(content);
                break;
            case INDEX_SCHEDULEDCDSOBJECTID:
                ((EPGScheduleRecordBrowseInfo)scheduleRecord).setScheduledCDSObjectID(content);
                break;
            case INDEX_SCHEDULEDSTARTDATETIME:
                ((ChannelScheduleRecordBrowseInfo)scheduleRecord).setScheduledStartDateTime(content);
                break;
            case INDEX_SCHEDULEDDURATION:
                ((ChannelScheduleRecordBrowseInfo)scheduleRecord).setScheduledDuration(content);
                break;
            case INDEX_SCHEDULESTATE:
                scheduleRecord.setScheduleState(content);
                break;
            case INDEX_ABNORMALTASKSEXIST:
                try
                {
                    // Text 2 gives 2, while non-numeric text gives 0 through the catch;
                    // currentRecordTaskCount below works the same way.
                    scheduleRecord.setAbnormalTasksExist(Integer.valueOf(content));
                }
                catch (Exception e)
                {
                    scheduleRecord.setAbnormalTasksExist(0);
                }
                break;
            case INDEX_CURRENTRECORDTASKCOUNT:
                try
                {
                    scheduleRecord.setCurrentRecordTaskCount(Integer.valueOf(content));
                }
                catch (Exception e)
                {
                    scheduleRecord.setCurrentRecordTaskCount(0);
                }
                break;
            default:
                // Unknown tags are logged with their name and text and change nothing.
                DebugLog.e(TAG, "error <" + tagName + ", " + content + ">");
                break;
        }
        // Clears the per-element state so the next element starts with an empty buffer.
        tagName = null;
        currentIndex = INDEX_INVALID;
        temp = new StringBuilder(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // Recorded even for unknown tags, so their text is still collected and can be logged.
        tagName = qName;
        currentIndex = map.get(qName);
        if (currentIndex == null)
        {
            currentIndex = INDEX_INVALID;
        }

        switch (currentIndex)
        {
            case INDEX_ITEM:
                // Null when the item has no id attribute; kept until the class element closes.
                this.temp_item_id = attributes.getValue(STRING_ID);
                break;
            case INDEX_RECORDDESTINATION:
                if (key_first_recordDestination)
                {
                    // Attributes go to the slot the flag names now; endElement flips the flag only
                    // after it stores the same element's text.
                    scheduleRecord.setRecordDestination1mediaType(attributes
                        .getValue(STRING_RECORDDESTINATION_MEDIATYPE));
                    scheduleRecord.setRecordDestination1preference(attributes
                        .getValue(STRING_RECORDDESTINATION_PREFERENCE));
                }
                else
                {
                    scheduleRecord.setRecordDestination2mediaType(attributes
                        .getValue(STRING_RECORDDESTINATION_MEDIATYPE));
                    scheduleRecord.setRecordDestination2preference(attributes
                        .getValue(STRING_RECORDDESTINATION_PREFERENCE));
                }
                break;
            case INDEX_SCHEDULEDCHANNELID:
                ((ChannelScheduleRecordBrowseInfo)scheduleRecord).setScheduledChannelIDType(attributes
                    .getValue(STRING_SCHEDULEDCHANNELID_TYPE));
                break;
            default:
                break;
        }
    }
}

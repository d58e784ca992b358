/*
 * Wraps the native DLNA controller singleton for one target device: each call converts SDK-level
 * TV media and schedule-record objects into their JNI counterparts and forwards them with the
 * stored device id. Create, enable, disable and delete calls return null or false on null input
 * without reaching native code, and otherwise map the native status or string to a Java result.
 * Browsing uses a fixed match-all search and title sort. Each page's XML search result is parsed
 * with SAX into the ScheduleRecordBrowseResult that the caller receives. setDeviceId redirects
 * every later call to another device.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsTVMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ESRDelType;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ChannelScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ECreateScheduleRecordType;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.EPGScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseResult;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNADmsTVMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaBrowseRecordResultInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaChannelScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDiskSpace;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaEPGScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRCapabilities;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRDelInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.xml.ScheduleRecordHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TVManager implements ITVManager
{
    public static final String TAG = "TVManager";
    /**
     * Captured once per object, though queryTuner fetches the singleton again instead of using
     * this field.
     */
    private DlnaUniswitch instance = DlnaUniswitch.getInstance();
    /**
     * The -1 default is always overwritten by the constructor, so the effective id is the
     * constructor argument or the last setDeviceId value.
     */
    private int deviceId = -1;

    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }

    public TVManager(int deviceId)
    {
        super();
        this.deviceId = deviceId;
    }

    @Override
    public DlnaDiskSpace getDiskSpace()
    {
        // The native result is returned unchecked, so callers must handle whatever the JNI layer
        // yields, including null.
        return instance.DlnaApiDmcGetDiskSpace(deviceId);
    }

    @Override
    public int queryTuner(DmsTVMediaInfo dmsTvInfo)
    {
        // There is no null check here: a null dmsTvInfo, or a null media, stream-operation or
        // signal type, throws NullPointerException while the enums are unwrapped to their int
        // values.
        DLNADmsTVMediaInfo dlnaDmsTVInfo = new DLNADmsTVMediaInfo();
        dlnaDmsTVInfo.setMediaId(dmsTvInfo.getMediaId());
        dlnaDmsTVInfo.setMediaType(dmsTvInfo.getMediaType().getValue());
        dlnaDmsTVInfo.setStreamOperationType(dmsTvInfo.getStreamOperationType().getValue());
        dlnaDmsTVInfo.setSignalType(dmsTvInfo.getSignalType().getValue());

        // The native return code is passed through unchanged, and the second argument is always 0.
        return DlnaUniswitch.getInstance().dlnaApiDmcQueryTunerUsability(deviceId, 0, dlnaDmsTVInfo);
    }

    @Override
    public DlnaSRCapabilities getRecordScheduleCapabilities()
    {
        return instance.DlnaApiDmcGetRecordScheduleCapabilities(deviceId);
    }

    @Override
    public String createEPGScheduelRecord(EPGScheduleRecordInfo recordInfo)
    {
        // Only the title is required; the media id is copied without validation.
        if (recordInfo == null || recordInfo.getScheduleRecordTitle() == null)
        {
            return null;
        }

        DlnaEPGScheduleRecordInfo jniRecordInfo = new DlnaEPGScheduleRecordInfo();
        jniRecordInfo.setMediaId(recordInfo.getMediaId());
        jniRecordInfo.setScheduleRecordTitle(recordInfo.getScheduleRecordTitle());

        // EPG, channel and PVR creation share one native entry point, told apart by the
        // ECreateScheduleRecordType value; the native string comes back as is.
        return instance.DlnaApiDmcCreateRecordSchedule(deviceId, ECreateScheduleRecordType.RECORD_EPG.getValue(), jniRecordInfo);
    }
    
    @Override
    public String createChannelScheduelRecord(ChannelScheduleRecordInfo recordInfo)
    {
        // Duration, start time and title must be non-null, while channel id and signal type are
        // copied unchecked.
        if (recordInfo == null || recordInfo.getScheduelRecordDuration() == null 
                || recordInfo.getScheduleRecordStartedTime() == null 
                || recordInfo.getScheduleRecordTitle() == null)
        {
            return null;
        }

        DlnaChannelScheduleRecordInfo jniRecordInfo = new DlnaChannelScheduleRecordInfo();
        jniRecordInfo.setChannleId(recordInfo.getChannleId());
        jniRecordInfo.setScheduelRecordDuration(recordInfo.getScheduelRecordDuration());
        jniRecordInfo.setScheduleRecordStartedTime(recordInfo.getScheduleRecordStartedTime());
        jniRecordInfo.setScheduleRecordTitle(recordInfo.getScheduleRecordTitle());
        jniRecordInfo.setSingalType(recordInfo.getSingalType());
        return instance.DlnaApiDmcCreateRecordSchedule(deviceId, ECreateScheduleRecordType.RECORD_CHANNEL.getValue(),
                jniRecordInfo);
    }
    
    @Override
    public String createPVRScheduelRecord(String strPVRScheduleRecordXml)
    {
        if(strPVRScheduleRecordXml == null)
        {
            return null;
        }
        
        // The caller's XML is forwarded verbatim as the payload, with no parsing or validation on
        // this side.
        return instance.DlnaApiDmcCreateRecordSchedule(deviceId, ECreateScheduleRecordType.RECORD_PVR.getValue(),
                strPVRScheduleRecordXml);
    }
    
    @Override
    public boolean disableRecordSchedule(String id)
    {
        if (id == null)
        {
            return false;
        }
        
        // Only a native status of 0 counts as success; every other code becomes false.
        return instance.DlnaApiDmcDisableRecordSchedule(deviceId, id) == 0;
    }
    
    @Override
    public boolean enableRecordSchedule(String id)
    {
        if (id == null)
        {
            return false;
        }
        
        return instance.DlnaApiDmcEnableRecordSchedule(deviceId, id) == 0;
    }
    
    @Override
    public boolean deleteSchedueRecordById(String id)
    {
        if (id == null)
        {
            return false;
        }
        
        // Deleting by id and by state share one native call, selected by the ESRDelType value; the
        // third argument is either the id string or the DlnaSRDelInfo.
        return instance.DlnaApiDmcDeleteRecordSchedule(deviceId, ESRDelType.DEL_BY_ID.getValue(), id) == 0;
    }
    
    @Override
    public boolean deleteSchedueRecordByState(DlnaSRDelInfo deleteInfo)
    {
        if (deleteInfo == null)
        {
            return false;
        }
        
        return instance.DlnaApiDmcDeleteRecordSchedule(deviceId, ESRDelType.DEL_BY_STATE.getValue(), deleteInfo) == 0;
    }
    
    /**
     * Search criteria that match every schedule record.
     */
    private final static String TVMANAGER_BROWSE_RECORD_SCHEDULES_SEARCHCRITERIA = "*:*";
    /**
     * Page size used only by browseAllScheduleRecord.
     */
    private final static int TVMANAGER_BROWSE_RECORD_SCHEDULES_REQCOUNT = 10;
    /**
     * Sort ascending by the srs:title property.
     */
    private final static String TVMANAGER_BROWSE_RECORD_SCHEDULES_SORTCRITERA = "+srs:title";

    @Override
    public int getScheduleRecordTotalCount()
    {
        // Requests a single item from index 0 only to learn the total; a null reply yields 0.
        DlnaBrowseRecordResultInfo tmpResultInfo = instance.DlnaApiDmcBrowseRecordSchedules(deviceId,
                TVMANAGER_BROWSE_RECORD_SCHEDULES_SEARCHCRITERIA,
                0,
                1,
                TVMANAGER_BROWSE_RECORD_SCHEDULES_SORTCRITERA);
        
        int scheduleRecordTotalCount = 0;
        if (tmpResultInfo != null)
        {
            scheduleRecordTotalCount = tmpResultInfo.getMediaTotalCount();
        }
        return scheduleRecordTotalCount;
    }
    
    @Override
    public ScheduleRecordBrowseResult browseAllScheduleRecord()
    {
        ScheduleRecordBrowseResult result = new ScheduleRecordBrowseResult();
        DlnaBrowseRecordResultInfo tmpResultInfo = null;
        
        int startIndex = 0;
        
        // Pages until the device returns null or an empty page. With 23 records the requests start
        // at 0, 10 and 20, returning 10, 10 and 3. The request at 23 returns 0 and ends the loop,
        // leaving resultCount 23.
        while (true)
        {
            tmpResultInfo = instance.DlnaApiDmcBrowseRecordSchedules(deviceId,
                    TVMANAGER_BROWSE_RECORD_SCHEDULES_SEARCHCRITERIA,
                    startIndex,
                    TVMANAGER_BROWSE_RECORD_SCHEDULES_REQCOUNT,
                    TVMANAGER_BROWSE_RECORD_SCHEDULES_SORTCRITERA);
            
            if (tmpResultInfo == null || tmpResultInfo.getResultCount() == 0)
            {
                break;
            }
            
            // Overwritten on each page, so the last non-empty page's total wins.
            result.setMediaTotalCount(tmpResultInfo.getMediaTotalCount());
            // Counts accumulate across pages, unlike the total, which is replaced.
            result.setResultCount(result.getResultCount() + tmpResultInfo.getResultCount());
            
            // The parse result is ignored, so counts are still added even when a page's XML fails
            // to parse.
            parseXML(tmpResultInfo.getSearchResult(), result);
            
            // The index advances by the number actually returned rather than by the page size, so
            // a short page does not skip records.
            startIndex += tmpResultInfo.getResultCount();
        }
        
        return result;
    }

    @Override
    public ScheduleRecordBrowseResult browseScheduleRecord(int index, int requestTotalCount)
    {
        // Invalid arguments yield null, which callers can tell apart from the empty result
        // returned when the device has no data.
        if (index < 0 || requestTotalCount <= 0)
        {
            return null;
        }
        
        ScheduleRecordBrowseResult result = new ScheduleRecordBrowseResult();
        DlnaBrowseRecordResultInfo tmpResultInfo = null;
        
        tmpResultInfo = instance.DlnaApiDmcBrowseRecordSchedules(deviceId,
                TVMANAGER_BROWSE_RECORD_SCHEDULES_SEARCHCRITERIA,
                index,
                requestTotalCount,
                TVMANAGER_BROWSE_RECORD_SCHEDULES_SORTCRITERA);
        
        if (tmpResultInfo == null || tmpResultInfo.getResultCount() == 0)
        {
            // An empty result object, not null, signals that nothing was returned for a valid
            // request.
            return result;
        }
        
        result.setMediaTotalCount(tmpResultInfo.getMediaTotalCount());
        result.setResultCount(tmpResultInfo.getResultCount());
        
        parseXML(tmpResultInfo.getSearchResult(), result);

        return result;
    }
    
    /**
     * Returns true only when the parse finishes without an exception. Returns false for empty
     * input, a missing parser or reader, or any caught error, each of which is logged. Both browse
     * methods discard this value.
     */
    private boolean parseXML(String str, ScheduleRecordBrowseResult result)
    {
        if (TextUtils.isEmpty(str))
        {
            return false;
        }
    
        ByteArrayInputStream inputStream = null;
        
        try
        {
            // Encoding failure would surface as UnsupportedEncodingException, an IOException
            // subtype handled by the IOException branch below.
            inputStream = new ByteArrayInputStream(str.getBytes("utf-8"));
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser;
            saxParser = factory.newSAXParser();
            if (saxParser == null)
            {
                return false;
            }
            XMLReader xmlReader = saxParser.getXMLReader();
            if (xmlReader == null)
            {
                return false;
            }
            // Never resolve external entities from the remote device's XML
            xmlReader.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // Every external entity is replaced by empty content, so parsing carries on
                    // without opening any outside resource.
                    return new InputSource(new StringReader(""));
                }
            });
            // The handler is given the caller's result object, so parsed records are written
            // straight into it rather than returned.
            ScheduleRecordHandler scheduleRecordHandler = new ScheduleRecordHandler(result);
            xmlReader.setContentHandler(scheduleRecordHandler);
            xmlReader.parse(new InputSource(inputStream));
        }
        catch (FactoryConfigurationError e)
        {
            DebugLog.e(TAG, "XmlSAXParser.parseXml FactoryConfigurationError");
            return false;
        }
        catch (ParserConfigurationException e)
        {
            DebugLog.e(TAG, "XmlSAXParser.parseXml ParserConfigurationException");
            return false;
        }
        catch (SAXException e)
        {
            DebugLog.e(TAG, "XmlSAXParser.parseXml SAXException");
            return false;
        }
        catch (IOException e)
        {
            DebugLog.e(TAG, "XmlSAXParser.parseXml IOException");
            return false;
        }
        finally
        {
            // This runs on every path, including the early false returns inside try; a failure
            // while closing is only logged.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    DebugLog.e(TAG, "parseXML() has IOException");
                }
            }
        }
        
        // Reached only after the parse completes without any caught exception.
        return true;
    }
}

/*
 * Drives a TV server's ITVManager: disk space, schedule capabilities and a tuner query, then three
 * scheduled recordings made three ways, from an EPG item, for a channel, and from raw XML. One is
 * disabled, all are browsed, and they are deleted by id and by state. A
 * ScheduleRecordChangedListener logs each change as recordId/size, and the last assertion checks
 * the whole sequence.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.DmsTVMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ESignalType;
import com.huawei.android.multiscreen.dlna.sdk.common.EStreamOperationType;
import com.huawei.android.multiscreen.dlna.sdk.common.ETVMediaType;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ChannelScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ChannelScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.EPGScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.EPGScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRDelInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tuner, disk and scheduled recordings of a TV server. */
@RunWith(RobolectricTestRunner.class)
public class TVManagerTest
{
    @After
    public void tearDown()
    {
        DlnaManager.getInstance().stop();
    }

    @Test
    public void scheduleBrowseAndDeleteRecordings()
    {
        DmcManager dmc = DlnaTestNetwork.start();
        DlnaTestNetwork.server(1, "STB", "STB");
        dmc.searchDevice();
        final List<String> changes = new ArrayList<String>();
        // Registered before any record exists, so the first create is already logged.
        dmc.addScheduleRecordChangedListener(new ScheduleRecordChangedListener()
        {
            public void onScheduleRecordChanged(int recordId, int size)
            {
                changes.add(recordId + "/" + size);
            }
        });
        ITVManager tv = ((RemoteDmsDevice) dmc.getDeviceById(1)).getTVManager();
        assertTrue(tv.getDiskSpace().getFreeSpace() > 0);
        assertEquals("srs:title", tv.getRecordScheduleCapabilities().getSortCapabilities());
        DmsTVMediaInfo channel = new DmsTVMediaInfo();
        channel.setMediaId("ch5");
        channel.setMediaType(ETVMediaType.CHANNEL);
        channel.setStreamOperationType(EStreamOperationType.RECORD);
        channel.setSignalType(ESignalType.DVB_T);
        // queryTuner returns 0 for this DVB-T channel set up for recording.
        assertEquals(0, tv.queryTuner(channel));

        EPGScheduleRecordInfo epg = new EPGScheduleRecordInfo();
        epg.setMediaId("e7");
        epg.setScheduleRecordTitle("News");
        // Record ids are handed out in creation order as strings: "1", "2", "3".
        assertEquals("1", tv.createEPGScheduelRecord(epg));
        ChannelScheduleRecordInfo manual = new ChannelScheduleRecordInfo();
        manual.setChannleId("ch5");
        manual.setScheduleRecordTitle("Match");
        manual.setScheduleRecordStartedTime("2026-01-01T20:00:00");
        manual.setScheduelRecordDuration("P00:01:30");
        manual.setSingalType("DVB-T");
        assertEquals("2", tv.createChannelScheduelRecord(manual));
        // The raw form takes an srs XML document whose item carries a title and a channel id.
        assertEquals("3", tv.createPVRScheduelRecord("<srs><item><title>Film</title><scheduledChannelID>ch9"
                + "</scheduledChannelID></item></srs>"));
        // Disabling record 2 marks it DISABLED, both for browsing and for the delete by state
        // below.
        assertTrue(tv.disableRecordSchedule("2"));

        // Browsing lists the newest first, Film (3), Match (2), then the EPG record (1), and each
        // entry's class follows how it was created.
        List<ScheduleRecordBrowseInfo> all = tv.browseAllScheduleRecord().getListScheduleRecord();
        assertEquals(3, tv.getScheduleRecordTotalCount());
        assertEquals("Film", all.get(0).getTitle());
        ChannelScheduleRecordBrowseInfo match = (ChannelScheduleRecordBrowseInfo) all.get(1);
        assertEquals("ch5", match.getScheduledChannelID());
        assertEquals("2026-01-01T20:00:00", match.getScheduledStartDateTime());
        assertEquals("DISABLED", match.getScheduleState());
        assertEquals("e7", ((EPGScheduleRecordBrowseInfo) all.get(2)).getScheduledCDSObjectID());
        // The EPG record was created without a priority and browses as "0".
        assertEquals("0", all.get(2).getPriority());
        // Offset 2 with limit 5 over 3 records leaves one.
        assertEquals(1, tv.browseScheduleRecord(2, 5).getResultCount());

        assertTrue(tv.deleteSchedueRecordById("1"));
        DlnaSRDelInfo disabled = new DlnaSRDelInfo();
        disabled.setScheduleState("DISABLED");
        // Deleting by state DISABLED removes record 2, leaving only record 3.
        assertTrue(tv.deleteSchedueRecordByState(disabled));
        assertEquals(1, tv.getScheduleRecordTotalCount());
        // The number after the slash is the record count after each change: three creates give
        // 1/1, 2/2, 3/3; disabling 2 gives 2/3; deleting 1 gives 1/2; deleting the disabled record
        // gives 2/1.
        assertEquals("[1/1, 2/2, 3/3, 2/3, 1/2, 2/1]", changes.toString());
    }
}

/*
 * Checks three parts of player-state sync: how Util parses and formats time strings, how the local
 * renderer maps each ETransportState to the integer the stack stores, and when the sync workers
 * report a failure. The mapping test starts DlnaTestNetwork before it builds the controller, and
 * it stops DlnaManager at the end. The failure test needs no network. Both of its workers share
 * one SyncWorkerManager, so their reports go to the same listener.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import static org.junit.Assert.assertEquals;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmr.DmrTransportController;
import com.huawei.android.multiscreen.dlna.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Player-state sync rules: time strings, transport-state mapping, and when the sync workers report a failure. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest
{
    @Test
    public void timeStringsConvert()
    {
        // 1*3600 + 2*60 + 3 = 3723. The .500 fraction does not raise the result to 3724.
        assertEquals(3723, Util.timeStr2TimeSecond("01:02:03.500"));
        // A field of dashes adds nothing, so only the 7 seconds count.
        assertEquals(7, Util.timeStr2TimeSecond("00:--:07"));
        // With two fields the first is minutes: 2*60 + 5 = 125.
        assertEquals(125, Util.timeStr2TimeSecond("2:05"));
        // Empty input gives 0 rather than an exception.
        assertEquals(0, Util.timeStr2TimeSecond(""));
        // 3723456 ms is 3723 s, or 01:02:03. The expected .000 shows that the 456 ms is not
        // carried into the string.
        assertEquals("01:02:03.000", Util.timeMs2TimeStr(3723456));
    }

    @Test
    public void localRendererStatesMapToStackValues()
    {
        DlnaTestNetwork.start();
        DmrTransportController dmr = new DmrTransportController();
        // Matches states by index. A -1 marks a state the controller refuses (notify returns
        // false), and for that state the stored value is not checked.
        int[] expected = {1, 0, 2, -1, 3};
        ETransportState[] states = {ETransportState.STOPPED, ETransportState.PLAYING, ETransportState.PAUSED_PLAYBACK,
                ETransportState.PAUSED_RECODING, ETransportState.NO_MEDIA_PRESENT};
        for (int i = 0; i < states.length; i++)
        {
            TransportStateInfo s = new TransportStateInfo();
            s.setTransportState(states[i]);
            assertEquals(expected[i] >= 0, dmr.notifyTransportStateChanged(s));
            if (expected[i] >= 0)
            {
                assertEquals(expected[i], DlnaTestNetwork.STACK.getLocalMediaState());
            }
        }
        DlnaManager.getInstance().stop();
    }

    @Test
    public void failureIsReportedOnceOnTheThirdMissInARow()
    {
        SyncWorkerManager manager = new SyncWorkerManager(99);
        final List<String> failures = new ArrayList<String>();
        manager.addFaildListener(new SyncFailedListener()
        {
            public void OnFaild(ESyncFailedType type, SyncFaildMessage message)
            {
                failures.add(message.getMessage());
            }
        });
        PlayerStateSynWorker state = new PlayerStateSynWorker(manager, 99);
        ProgressSyncWorker progress = new ProgressSyncWorker(manager, 99);
        // In this test runSync(0) counts as a miss. Two misses in a row must stay silent.
        state.runSync(0);
        state.runSync(0);
        assertEquals(0, failures.size());
        // Each worker counts its own misses. The state worker reaches its third miss on the first
        // pass and the progress worker on the third pass. The state worker's 4th and 5th misses
        // add nothing, so the list holds one message from each worker, state first.
        for (int i = 0; i < 3; i++)
        {
            state.runSync(0);
            progress.runSync(0);
        }
        assertEquals("[call JNI->getPlayStateInfo faild, call JNI->getPositionInfo faild]", failures.toString());
    }
}

/*
 * Feeds pushed text lines to SyncMessageManager.parseSyncMessage and checks the Message it builds.
 * Sync lines become what 0 with a SyncStateMessage of mode, state, event and elapsed time, and
 * file lines become what 1. Input with no type, or with a non-numeric value, yields null.
 */
package com.selnelor.dv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading the camera's pushed lines. */
@RunWith(RobolectricTestRunner.class)
public class SyncMessageManagerTest {
    @Test
    public void stateEventAndOtherMessages() {
        Message m = SyncMessageManager.parseSyncMessage("type=sync&mode=22&state=8&event=0&time=12");
        assertEquals(0, m.what);
        SyncStateMessage s = (SyncStateMessage) m.obj;
        assertEquals(22, s.mode);
        assertEquals(8, s.state);
        // The time field lands in pasttime.
        assertEquals(12, s.pasttime);

        // an event alone carries no state to sync (pasttime -1, mode -1)
        s = (SyncStateMessage) SyncMessageManager.parseSyncMessage("type=sync&event=5").obj;
        assertEquals(5, s.event);
        assertEquals(-1, s.pasttime);
        assertEquals(-1, s.mode);

        // A file line needs only its type to set what to 1.
        assertEquals(1, SyncMessageManager.parseSyncMessage("type=file&name=IMG_0001.JPG").what);
        assertNull(SyncMessageManager.parseSyncMessage(null));
        assertNull(SyncMessageManager.parseSyncMessage("hello"));
        // Fields without a type= entry are rejected, as are non-numeric values.
        assertNull(SyncMessageManager.parseSyncMessage("mode=20&state=1"));
        assertNull(SyncMessageManager.parseSyncMessage("type=sync&mode=x"));
    }
}

/*
 * Checks that a content-change event from a fully cached server brings the cached audio back in
 * line with the server. syncAfterChange starts the library, discovers one server with four songs,
 * waits for the first-page caching, caches all audio until COMPLETED, then registers a
 * MediaChangedListener and changes the server: one song removed, one retitled, one added. After
 * the event it waits until the listener has heard AUDIO, the titles match and the audio state is
 * COMPLETED again. The two tests run the same scenario with the server's last-change events on and
 * off.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.CdsObject;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server's content-change event updates the cache and tells the media-changed listeners. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest
{
    @After
    public void tearDown()
    {
        DlnaManager.getInstance().stop();
    }

    private void syncAfterChange(boolean lastChangeEvents) throws Exception
    {
        final DmcManager dmc = DlnaTestNetwork.start();
        // lastChangeEvents selects the kind of event the server sends; the test names give the
        // expected handling of each, item by item or the whole type.
        DlnaTestNetwork.server(1, "NAS", "PC").lastChangeEvents = lastChangeEvents;
        // addSongs(1, 0, 4) creates Song 0 to Song 3 with ids a0 to a3, which is why a1 and a2 are
        // the ids changed below.
        DlnaTestNetwork.addSongs(1, 0, 4);
        dmc.searchDevice();
        final DmsDeviceDataStateManager state = dmc.getDmsDeviceDataStateManager();
        // Both first-page states must reach PART_SEARCH before the full audio caching is started.
        assertTrue(await(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return state.getAudioSearchState(1) == ESearchState.PART_SEARCH
                        && state.getImageVideoSearchState(1) == ESearchState.PART_SEARCH;
            }
        }));
        final IMediaManager mm = ((IRemoteDmsDevice) dmc.getDeviceById(1)).getMediaManager();
        // cacheAllMedia returns before the paging ends, so the await below waits for COMPLETED.
        mm.cacheAllMedia(EMediaInfoType.AUDIO);
        assertTrue(await(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return state.getAudioSearchState(1) == ESearchState.COMPLETED;
            }
        }));
        // A concurrent list because the listener may be called off the test thread while the await
        // callable reads it.
        final List<EMediaInfoType> told = new CopyOnWriteArrayList<EMediaInfoType>();
        dmc.addMediaChangedListener(new MediaChangedListener()
        {
            public void onMediaChanged(int deviceId, EMediaInfoType type)
            {
                told.add(type);
            }
        });

        // Three changes in all: a1 removed, a2 replaced by a retitled item with its own resource,
        // and a9 added as Song 9 by addSongs(1, 9, 1).
        STACK.removeObject(1, "a1");
        STACK.addObject(1, new CdsObject("a2", "music", "object.item.audioItem.musicTrack", "Song 2 (live)")
                .res("http://localhost/a2.mp3", "protocolInfo", "http-get:*:audio/mpeg:*"));
        DlnaTestNetwork.addSongs(1, 9, 1);
        STACK.sendContentEvent(1);

        // Song 0 and Song 3 unchanged, Song 1 gone, Song 2 retitled, Song 9 new: four titles,
        // matching the count asserted last.
        final String expected = "[Song 0, Song 2 (live), Song 3, Song 9]";
        assertTrue(await(new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Hearing AUDIO alone is not enough; the titles and the COMPLETED state are
                // awaited together and the titles are checked again after the wait.
                return told.contains(EMediaInfoType.AUDIO) && expected.equals(titles(mm))
                        && state.getAudioSearchState(1) == ESearchState.COMPLETED;
            }
        }));
        assertEquals(expected, titles(mm));
        assertEquals(4, mm.getMediaTotalCount(EMediaInfoType.AUDIO, 1));
    }

    /**
     * Sorting titles in a TreeSet makes cache order irrelevant; the first repeated title returns
     * "duplicate <title>", so a sync that stores an item twice never equals the expected string,
     * and a null list gives "[]".
     */
    private static String titles(IMediaManager mm)
    {
        TreeSet<String> t = new TreeSet<String>();
        List<DmsMediaInfo> list = mm.getMediaInfo(EMediaInfoType.AUDIO);
        for (DmsMediaInfo m : list == null ? new java.util.ArrayList<DmsMediaInfo>() : list)
        {
            if (!t.add(m.getTitle()))
            {
                return "duplicate " + m.getTitle();
            }
        }
        return t.toString();
    }

    @Test
    public void lastChangeEventDeletesRemovedAndFetchesChangedItems() throws Exception
    {
        // true: the server sends last-change events.
        syncAfterChange(true);
    }

    @Test
    public void plainEventRefreshesTheWholeType() throws Exception
    {
        // false: the server sends a plain content event.
        syncAfterChange(false);
    }
}

/*
 * Checks how a media server's content reaches the cache and comes back out through IMediaManager.
 * discover searches and waits until the first pages of audio and of images and videos reach
 * PART_SEARCH; cacheAll then pages the rest and waits for COMPLETED. The tests cover paging to the
 * end and reading the cache by page, folder and title, caching straight after discovery on several
 * servers, image and video handling on a server of unknown product type, and EPG queries by
 * channel, day and play state.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.CdsObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server's content is paged into the cache and read back; the EPG is queried. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest
{
    /**
     * Each test sets this before calling discover or cacheAll, whose await callables read it.
     */
    private DmcManager dmc;

    @After
    public void tearDown()
    {
        DlnaManager.getInstance().stop();
    }

    /**
     * Needs dmc started; returns the server's media manager only after its first pages are cached.
     */
    private IMediaManager discover(final int id) throws Exception
    {
        dmc.searchDevice();
        assertTrue(await(new Callable<Boolean>()
        {
            public Boolean call()
            {
                DmsDeviceDataStateManager s = dmc.getDmsDeviceDataStateManager();
                // Image and video may be tracked under one combined state or under two, so both
                // forms pass; && binds tighter than ||, so the separate form needs image and video
                // both.
                return s.getAudioSearchState(id) == ESearchState.PART_SEARCH
                        && (s.getImageVideoSearchState(id) == ESearchState.PART_SEARCH
                                || s.getImageSearchState(id) == ESearchState.PART_SEARCH
                                        && s.getVideoSearchState(id) == ESearchState.PART_SEARCH);
            }
        }));
        return ((IRemoteDmsDevice) dmc.getDeviceById(id)).getMediaManager();
    }

    /**
     * For AUDIO it waits on the audio state; for any other type it waits on both the image and the
     * video state, which is how IMAGE_VIDEO completes in the test below.
     */
    private void cacheAll(final int id, final IMediaManager mm, final EMediaInfoType type) throws Exception
    {
        mm.cacheAllMedia(type);
        assertTrue(await(new Callable<Boolean>()
        {
            public Boolean call()
            {
                DmsDeviceDataStateManager s = dmc.getDmsDeviceDataStateManager();
                return type == EMediaInfoType.AUDIO ? s.getAudioSearchState(id) == ESearchState.COMPLETED
                        : s.getImageSearchState(id) == ESearchState.COMPLETED
                                && s.getVideoSearchState(id) == ESearchState.COMPLETED;
            }
        }));
    }

    @Test
    public void cacheAllMediaPagesToTheEndAndBrowsesTheCache() throws Exception
    {
        dmc = DlnaTestNetwork.start();
        DlnaTestNetwork.server(1, "NAS", "PC");
        // 60 tracks: two full pages of 30, then an empty page ends the paging.
        DlnaTestNetwork.addSongs(1, 0, 60);
        // r1 refers to a1 through refId; the counts of 60 below show the reference is not cached
        // as a 61st track.
        STACK.addObject(1, new CdsObject("r1", "music", "object.item.audioItem.musicTrack", "Song 1 ref")).refId = "a1";
        // Server 2 is found by the same search as server 1; discover(2) later only waits for its
        // first page.
        DlnaTestNetwork.server(2, "Phone", "PC");
        DlnaTestNetwork.addSongs(2, 100, 2);
        IMediaManager mm = discover(1);

        cacheAll(1, mm, EMediaInfoType.AUDIO);

        assertEquals(60, mm.getMediaInfo(EMediaInfoType.AUDIO).size());
        assertEquals(60, mm.getMediaTotalCount(EMediaInfoType.AUDIO, 1));
        // 30 items from offset 55 of 60 leaves the last 5, starting at Song 55.
        List<DmsMediaInfo> page = mm.getMediaInfoWithPagination(EMediaInfoType.AUDIO, 55, 30);
        assertEquals(5, page.size());
        assertEquals("Song 55", page.get(0).getTitle());
        assertEquals("http://localhost/a55.mp3", page.get(0).getUrl());
        // An offset equal to the count gives null rather than an empty list.
        assertNull(mm.getMediaInfoWithPagination(EMediaInfoType.AUDIO, 60, 30));
        // The root folder id is "0", and all 60 songs sit in folder "music".
        assertEquals("0", mm.getRootFolderId());
        assertEquals(60, mm.getChildren("music").size());
        // "Song 5" matches Song 5 and Song 50 to Song 59: 11 titles.
        assertEquals(11, mm.searchMediaInfo(EMediaInfoType.AUDIO, "Song 5").size());
        // The other server's first page is cached too, and the all-servers view sees both.
        discover(2);
        // 60 from server 1 plus the 2 from server 2 gives 62.
        assertEquals(62, dmc.getDmcMediaManager().getTotalMedia(EMediaInfoType.AUDIO));
    }

    @Test
    public void cachingRightAfterDiscoveryStoresEachItemOnce() throws Exception
    {
        dmc = DlnaTestNetwork.start();
        // Servers 1 to 4 hold 40 to 43 songs, more than one 30-item page, so full caching has
        // items left after discovery's first page.
        for (int id = 1; id <= 4; id++)
        {
            DlnaTestNetwork.server(id, "NAS " + id, "PC");
            DlnaTestNetwork.addSongs(id, 0, 39 + id);
        }
        dmc.searchDevice();
        // No wait for PART_SEARCH here, so full caching can overlap discovery's first page; the
        // exact sizes show nothing is stored twice.
        for (int id = 1; id <= 4; id++)
        {
            // while discovery's first page may still be storing
            IMediaManager mm = ((IRemoteDmsDevice) dmc.getDeviceById(id)).getMediaManager();
            cacheAll(id, mm, EMediaInfoType.AUDIO);
            assertEquals(39 + id, mm.getMediaInfo(EMediaInfoType.AUDIO).size());
        }
    }

    @Test
    public void unknownServerCachesImagesAndVideosSeparately() throws Exception
    {
        dmc = DlnaTestNetwork.start();
        DlnaTestNetwork.server(1, "Camera", "Unknown");
        // p1 has three resources: a JPEG_TN thumbnail, a 640x480 copy and a 1920x1080 copy; the
        // assertion below shows the 1920x1080 URL is the one chosen.
        STACK.addObject(1, new CdsObject("p1", "0", "object.item.imageItem.photo", "Beach")
                .res("http://localhost/p1_tn.jpg", "protocolInfo", "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN;")
                .res("http://localhost/p1_s.jpg", "protocolInfo", "http-get:*:image/jpeg:*", "resolution", "640x480")
                .res("http://localhost/p1.jpg", "protocolInfo", "http-get:*:image/jpeg:*", "resolution", "1920x1080"));
        STACK.addObject(1, new CdsObject("v1", "0", "object.item.videoItem", "Surf")
                .res("http://localhost/v1.mp4", "protocolInfo", "http-get:*:video/mp4:*", "duration", "0:01:00"));
        IMediaManager mm = discover(1);
        // The "Unknown" product string maps to EDlnaProductType.Unknown.
        assertEquals(EDlnaProductType.Unknown, dmc.getDeviceById(1).getProductType());

        cacheAll(1, mm, EMediaInfoType.IMAGE_VIDEO);

        List<DmsMediaInfo> all = mm.getMediaInfo(EMediaInfoType.IMAGE_VIDEO);
        assertEquals(2, all.size());
        // Searching by IMAGE finds the photo, which reports its type as IMAGE, not IMAGE_VIDEO.
        DmsMediaInfo photo = mm.searchMediaInfo(EMediaInfoType.IMAGE, "Beach").get(0);
        assertEquals("http://localhost/p1.jpg", photo.getUrl());
        assertEquals(EMediaInfoType.IMAGE, photo.getMediaInfoType());
        assertEquals(2, mm.getMediaTotalCount(EMediaInfoType.IMAGE_VIDEO, 1));
    }

    /**
     * Builds an EPG item in container "epg" with a channel number, scheduled start and playstate;
     * the title is "Show " plus the id.
     */
    private static CdsObject programme(String id, int channel, String start, String playstate)
    {
        return new CdsObject(id, "epg", "object.item.epgItem", "Show " + id).prop("upnp:channelNr", "" + channel)
                .prop("upnp:scheduledStartTime", start).prop("playstate", playstate);
    }

    @Test
    public void epgQueriesByChannelAndDayAndByPlayState() throws Exception
    {
        dmc = DlnaTestNetwork.start();
        // This server lists EPG as its only feature.
        DlnaTestNetwork.server(1, "STB", "STB").featureList = "EPG";
        STACK.addObject(1, new CdsObject("epg", "0", "object.container", "EPG"));
        STACK.addObject(1, programme("e1", 7, "2026-01-01T09:00:00", "Playing"));
        STACK.addObject(1, programme("e2", 5, "2026-01-01T08:00:00", "Playing").prop("dc:description", "News"));
        STACK.addObject(1, programme("e3", 5, "2026-01-01T20:00:00", "Next"));
        STACK.addObject(1, programme("e4", 5, "2026-01-02T08:00:00", "Next"));
        IMediaManager mm = discover(1);

        // Channel 5 on the first day matches e2 and e3; e4 is on the following day. e2, added
        // first and starting earlier, leads the list.
        EPGSearchResult day = mm.getEPGMediaInfo("5", 0, 10, "2026-01-01", "2026-01-01");
        assertEquals(2, day.getEPGMediaTotalCount());
        assertEquals("e2", day.getEPGMediaInfoList().get(0).getItemId());
        // e1 on channel 7 and e2 on channel 5 are the Playing items.
        EPGSearchResult playing = mm.getPlayingEPGMediaInfo(0, 10);
        List<EPGMediaInfo> list = playing.getEPGMediaInfoList();
        assertEquals(2, playing.getResultCount());
        // Sorted by channel; a field one item lacks is not taken from the item before it.
        assertEquals(5, list.get(0).getChannelNr());
        assertEquals(7, list.get(1).getChannelNr());
        assertEquals("News", list.get(0).getDescription());
        assertNull(list.get(1).getDescription());
        // Offset 1 over the two Next items e3 and e4 returns one item, e4, while the total count
        // stays 2.
        EPGSearchResult next = mm.getNextPlayEPGMediaInfo(1, 10);
        assertEquals(1, next.getResultCount());
        assertEquals(2, next.getEPGMediaTotalCount());
        assertEquals("e4", next.getEPGMediaInfoList().get(0).getItemId());
    }
}

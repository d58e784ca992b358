/*
 * Covers the phone acting as a renderer and as a media server. The renderer test drives
 * STACK.remoteControlLocalRenderer and expects each action to reach the IPlayerController set on
 * the DmrTransportController. It then pushes transport state, volume and an id from the controller
 * back into the stack. The server test shares a folder and a file from the app's files folder
 * through DmsDevice and checks the share states and the path list the stack holds. It then saves
 * favorites in one transaction and reads them with a second MyFavoriteManager. tearDown stops
 * DlnaManager after each test.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmr;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dms.DmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.dms.ShareFileObject;
import com.huawei.android.multiscreen.dlna.sdk.dms.ShareOperationFlagEnum;
import com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.util.favorite.MyFavoriteManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** This phone as a renderer and as a media server, and its favorites. */
@RunWith(RobolectricTestRunner.class)
public class LocalRolesTest
{
    @After
    public void tearDown()
    {
        DlnaManager.getInstance().stop();
    }

    @Test
    public void remoteControllerDrivesTheLocalRenderer()
    {
        DlnaTestNetwork.start();
        final List<String> calls = new ArrayList<String>();
        DmrDevice dmr = DlnaManager.getInstance().getDmrDevice();
        // The controller must be in place before the remote calls below. Each callback records its
        // call and returns List.add, which is always true for an ArrayList, so every action
        // reports success.
        dmr.getDmrTransportController().setPlayerController(new IPlayerController()
        {
            public PositionInfo onGetPositionInfo()
            {
                PositionInfo p = new PositionInfo();
                // This position is what the remote side reads back as the first element of
                // remoteGetLocalRendererPosition().
                p.setRelTime("0:00:10");
                return p;
            }

            public boolean onPause() { return calls.add("pause"); }
            public boolean onPlay() { return calls.add("play"); }
            public boolean onSeek(String t) { return calls.add("seek " + t); }
            public boolean onSetMute(Boolean m) { return calls.add("mute " + m); }
            public boolean onSetNextUri(MediaInfo i) { return calls.add("next " + i.getUrl()); }
            // The media type comes from the metadata's upnp:class object.item.audioItem and is
            // recorded here as AUDIO.
            public boolean onSetUri(MediaInfo i) { return calls.add("uri " + i.getUrl() + " " + i.getMediaInfoType()); }
            public boolean onSetVolume(int v) { return calls.add("volume " + v); }
            public boolean onStop() { return calls.add("stop"); }
        });

        String meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"d\" xmlns:upnp=\"u\">"
                + "<item id=\"1\" parentID=\"0\"><dc:title>Song</dc:title><upnp:class>object.item.audioItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://localhost/s.mp3</res></item></DIDL-Lite>";
        // SetUri takes the URL and the DIDL metadata. Play, below, takes neither.
        assertTrue(STACK.remoteControlLocalRenderer("SetUri", "http://localhost/s.mp3", meta));
        assertTrue(STACK.remoteControlLocalRenderer("Play", null, null));
        assertTrue(STACK.remoteControlLocalRenderer("Seek", "0:00:10", null));
        assertTrue(STACK.remoteControlLocalRenderer("SetVolume", "40", null));
        assertEquals("0:00:10", STACK.remoteGetLocalRendererPosition()[0]);
        // Calls arrive in the order sent, one callback per action. SetVolume's string argument
        // "40" arrives as the int 40.
        assertEquals("[uri http://localhost/s.mp3 AUDIO, play, seek 0:00:10, volume 40]", calls.toString());

        TransportStateInfo playing = new TransportStateInfo();
        playing.setTransportState(ETransportState.PLAYING);
        assertTrue(dmr.getDmrTransportController().notifyTransportStateChanged(playing));
        // PLAYING is stored as 0, the same value SyncRulesTest expects for PLAYING.
        assertEquals(0, STACK.getLocalMediaState());
        VolumeInfo volume = new VolumeInfo();
        volume.setCurrentVolume(40);
        assertTrue(dmr.getDmrTransportController().notifyVolumeChanged(volume));
        assertEquals(40, STACK.getLocalVolume());
        // The id is passed through unchanged and read back from the stack.
        assertTrue(dmr.setHuaweiId("anna"));
        assertEquals("anna", STACK.getLocalHuaweiId());
    }

    @Test
    public void shareFoldersAndFilesAndKeepFavorites() throws Exception
    {
        DlnaTestNetwork.start();
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        File photos = new File(root, "photos");
        // mkdirs returns false when the folder already exists, so an existing folder is accepted
        // too. The same holds for createNewFile below.
        assertTrue(photos.mkdirs() || photos.isDirectory());
        File a = new File(photos, "a.jpg");
        assertTrue(a.createNewFile() || a.isFile());
        DmsDevice dms = DlnaManager.getInstance().getDmsDevice();

        assertTrue(dms.setShareEnable(true));
        assertTrue(STACK.isShareEnabled());
        assertTrue(dms.addShareFilePath(photos.getPath()));
        // A file inside a shared folder counts as fully shared.
        assertEquals(ShareStateEnum.ALL_SHARE_FLAG, dms.getFileShareState(a.getPath()));
        // The root is not shared itself but holds a shared folder, so it reports PART_SHARE_FLAG.
        assertEquals(ShareStateEnum.PART_SHARE_FLAG, dms.getFileShareState(root.getPath()));
        assertEquals(Arrays.asList(photos.getPath()), STACK.getSharedPaths());
        // One update applies both operations. Unsharing the folder and sharing its one file leaves
        // only the file in the stack's list.
        assertTrue(dms.updateShareFilesPath(Arrays.asList(new ShareFileObject(photos.getPath(),
                ShareOperationFlagEnum.REMOVE_SHARE_FLAG), new ShareFileObject(a.getPath(),
                ShareOperationFlagEnum.ADD_SHARE_FLAG))));
        assertEquals(Arrays.asList(a.getPath()), STACK.getSharedPaths());
        // A path whose name starts with a dot is not accepted as a share file.
        assertFalse(dms.isValidShareFile(root.getPath() + "/.hidden"));

        MyFavoriteManager favorites = new MyFavoriteManager();
        // Paths added between startTransaction and endTransaction are written when the transaction
        // ends. endTransaction returns true on success, and the order of addition is kept.
        favorites.startTransaction();
        favorites.addPath(a.getPath());
        favorites.addPath(photos.getPath());
        assertTrue(favorites.endTransaction());
        // Saved to its file, and read back by the next manager.
        assertEquals(Arrays.asList(a.getPath(), photos.getPath()), new MyFavoriteManager().getFavorite());
    }
}

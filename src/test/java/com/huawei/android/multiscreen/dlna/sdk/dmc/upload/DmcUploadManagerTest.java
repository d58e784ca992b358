/*
 * Runs the upload manager against the server that DlnaTestNetwork provides. It uploads a local
 * file with progress callbacks, checks that a listener can remove itself during an upload, and
 * cancels a remote-file upload from its first in-progress callback. It also moves and deletes an
 * object on the server. Each test starts the network, searches devices and registers server 1
 * before uploading a 1000-byte file made in the app's files folder. Results are read both from
 * listener output and by querying STACK directly.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.DlnaUploadTransferProgressInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransferProgressInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSearchResultInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.CdsObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Upload files to a server with progress, cancel, delete and move them. */
@RunWith(RobolectricTestRunner.class)
public class DmcUploadManagerTest
{
    @After
    public void tearDown()
    {
        // Runs after every test, including a failed one, so that the next test's start() begins
        // from a stopped manager.
        DlnaManager.getInstance().stop();
    }

    /** A 1000-byte file in the app's files folder. */
    private static File localFile(String name) throws Exception
    {
        // The content is all zero bytes, and only its length matters: the transfer totals below
        // read 1000.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1000]);
        out.close();
        return file;
    }

    private static DlnaSearchResultInfo find(String title)
    {
        // Searches device 1 under container "0" for objects whose dc:title equals the given title.
        // Callers read either the result count or the returned DIDL text.
        return STACK.dlnaApiDmcSearch(1, "0", 0, 0, "*", "dc:title = \"" + title + "\"", "");
    }

    @Test
    public void listenerThatRemovesItselfDoesNotAbortTheUpload() throws Exception
    {
        DlnaTestNetwork.start().searchDevice();
        DlnaTestNetwork.server(1, "NAS", "PC");
        File file = localFile("once.mp4");
        final DmcUploadManager um = DlnaManager.getInstance().getDmcUploadManager();
        final List<String> progress = new ArrayList<String>();
        um.addUploadTransferProgressListener(new UploadTransferProgressListener()
        {
            public void notifyTransferProgress(DlnaUploadTransferProgressInfo info, int transferId)
            {
                progress.add(info.getTransferLength() + "/" + info.getTransferTotal());
                // The listener unregisters itself inside its own callback. The upload must still
                // finish and return a positive transfer id.
                um.removeUploadTransferProgressListener(this);
            }
        });

        assertTrue(um.uploadLocalFile(1, "0", file.getPath()) > 0);
        // Only the first step, 250 of 1000, is recorded, because the listener is gone before the
        // next callback.
        assertEquals("[250/1000]", progress.toString());
    }

    @Test
    public void uploadCancelDeleteAndMove() throws Exception
    {
        DlnaTestNetwork.start().searchDevice();
        DlnaTestNetwork.server(1, "NAS", "PC");
        DlnaTestNetwork.addSongs(1, 0, 1);
        File file = localFile("clip.mp4");
        final DmcUploadManager um = DlnaManager.getInstance().getDmcUploadManager();
        final List<String> progress = new ArrayList<String>();
        um.addUploadTransferProgressListener(new UploadTransferProgressListener()
        {
            public void notifyTransferProgress(DlnaUploadTransferProgressInfo info, int transferId)
            {
                progress.add(info.getTransferLength() + "/" + info.getTransferTotal() + " " + info.getTransferStatus());
            }
        });

        // By the time the call returns, the whole transfer is done: the assertions below read
        // final progress and server state with no waiting.
        int tid = um.uploadLocalFile(1, "0", file.getPath());

        assertTrue(tid > 0);
        // The 1000-byte file is reported in quarters, and all three callbacks are IN_PROGRESS. No
        // callback is recorded for 1000/1000, so completion is checked through the stack's
        // transfer record instead.
        assertEquals("[250/1000 IN_PROGRESS, 500/1000 IN_PROGRESS, 750/1000 IN_PROGRESS]", progress.toString());
        // The .mp4 upload appears on the server as a videoItem.
        assertTrue(find("clip").getSearchResult().contains("object.item.videoItem"));
        assertEquals("COMPLETED", STACK.dlnaApiDmcGetTransferProgress(1, tid).getTransferStatus());
        // Cancelling a transfer that has already completed returns false.
        assertFalse(um.cancelUpload(1, tid));

        // A remote file: the server creates the object and pulls the file; cancelled at once.
        um.addUploadTransferProgressListener(new UploadTransferProgressListener()
        {
            public void notifyTransferProgress(DlnaUploadTransferProgressInfo info, int transferId)
            {
                // The first listener is still registered. This one cancels through the transferId
                // it receives, because uploadRemoteFile has not yet returned its id to the caller.
                if (info.getTransferStatus() == ETransferProgressInfo.IN_PROGRESS)
                {
                    um.cancelUpload(1, transferId);
                }
            }
        });
        // Server 2 holds the source object, whose res URL matches the song's URL. The upload
        // target is still server 1.
        DlnaTestNetwork.server(2, "Phone", "PC");
        STACK.addObject(2, new CdsObject("s1", "0", "object.item.audioItem.musicTrack", "Remote song")
                .res("http://localhost/other/song.mp3", "protocolInfo", "http-get:*:audio/mpeg:*", "size", "8000"));
        DmsMediaInfo song = new DmsMediaInfo();
        song.setUrl("http://localhost/other/song.mp3");
        song.setTitle("Remote song");
        song.setUpnpClass("object.item.audioItem.musicTrack");
        song.setMimeType("http-get:*:audio/mpeg:*");
        song.setMetaData("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"d\" xmlns:upnp=\"u\"></DIDL-Lite>");
        int remote = um.uploadRemoteFile(1, "music", song);
        // The cancelled transfer stays on record as STOPPED.
        assertEquals("STOPPED", STACK.dlnaApiDmcGetTransferProgress(1, remote).getTransferStatus());
        // The total comes from the size attribute on the source's res (8000), since no local file
        // is involved.
        assertEquals("8000", STACK.dlnaApiDmcGetTransferProgress(1, remote).getTransferTotal());   // the source's size
        // The object made on the target before the pull stays after the cancel, so one search
        // result is found.
        assertEquals(1, find("Remote song").getResultCount());

        // Moves object a0, which the later search finds by the title Song 0, under container 0.
        // The checks use the returned id rather than a0.
        String movedId = um.moveDmsFile(1, "a0", "0");
        assertTrue(find("Song 0").getSearchResult().contains("id=\"" + movedId + "\" parentID=\"0\""));
        // After the delete, a title search finds nothing.
        assertTrue(um.deleteDmsFile(1, movedId));
        assertEquals(0, find("Song 0").getResultCount());
    }
}

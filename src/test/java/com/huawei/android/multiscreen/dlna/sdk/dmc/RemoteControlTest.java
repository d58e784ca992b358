/*
 * Covers a renderer's account id, the remembered last-pushed renderer and the remote-control
 * channel. The first test reads the id set on the stack before the search, changes it and expects
 * exactly one listener call, then checks that GlobalVariables keeps the renderer id when a server
 * id is set after it. The second test sends text and keys to a remote-control device, changes its
 * cursor status on the stack and checks what the text and cursor listeners heard. Both tests
 * record into heard.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.common.ESendTextType;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.NetworkDevice;
import com.huawei.android.multiscreen.dlna.sdk.util.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A renderer's account id, the last renderer, and the TV remote control. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest
{
    /**
     * A plain list: the assertions read it right after the stack calls, so these reports are
     * expected before those calls return.
     */
    private final List<String> heard = new ArrayList<String>();

    @After
    public void tearDown()
    {
        DlnaManager.getInstance().stop();
    }

    @Test
    public void rendererAccountAndLastRenderer()
    {
        DmcManager dmc = DlnaTestNetwork.start();
        STACK.addNetworkDevice(new NetworkDevice(2, DlnaUniswitch.DEVICE_TYPE_DMR, "TV", "uuid:tv-2", "X", "TV"));
        // The id is set before the search, so discovery reads it in and the listener added later
        // hears only the change.
        STACK.setRendererHuaweiId(2, "anna");
        DlnaTestNetwork.server(1, "NAS", "PC");
        dmc.searchDevice();
        dmc.addHuaweiIdListener(new HuaweiIdChangedListener()
        {
            public void onHuaweiIdChanged(IRemoteDmrDevice d, String id)
            {
                heard.add(d.getUDN() + " " + id);
            }
        });
        IRemoteDmrDevice tv = (IRemoteDmrDevice) dmc.getDeviceById(2);
        assertEquals("anna", tv.getHuaweiId());
        STACK.setRendererHuaweiId(2, "ben");
        assertEquals("[uuid:tv-2 ben]", heard.toString());

        GlobalVariables.setLastPushDMR(2);
        // Device 1 is the server, and the value read back stays 2.
        GlobalVariables.setLastPushDMR(1);
        assertEquals(2, GlobalVariables.getLastPushDMR());
    }

    @Test
    public void remoteControlKeysTextAndCursor()
    {
        DmcManager dmc = DlnaTestNetwork.start();
        STACK.addNetworkDevice(new NetworkDevice(3, DlnaUniswitch.DEVICE_TYPE_RCU, "TV", "uuid:rcu-3", "X", "TV"));
        dmc.searchDevice();
        dmc.addTextListener(new TextChangedListener()
        {
            public void onTextChange(int id, String text)
            {
                heard.add("text " + text);
            }
        });
        dmc.addCursorStatusListener(new CursorStatusChangedListener()
        {
            public void onCursorStatusChange(int id, ECursorStatus s)
            {
                heard.add("cursor " + s);
            }
        });
        IRcuController rcu = ((IRemoteRcuDevice) dmc.getDeviceById(3)).getRcuController();

        // The cursor starts as TEXT, the state in which sendText succeeds.
        assertEquals(ECursorStatus.TEXT, rcu.getRemoteCursorStatus());
        assertTrue(rcu.sendText(ESendTextType.TEXT, "hello"));
        assertEquals("hello", rcu.getRemoteText());
        // Empty text succeeds and reads back as "", but the listener hears it as "&nbsp", per the
        // last assertion.
        assertTrue(rcu.sendText(ESendTextType.TEXT, ""));
        assertEquals("", rcu.getRemoteText());
        assertTrue(rcu.sendKey("KEY_OK"));
        // A single-space key is refused and not forwarded; only KEY_OK reaches the stack.
        assertFalse(rcu.sendKey(" "));
        assertEquals("[KEY_OK]", STACK.getReceivedKeys(3).toString());
        // Cursor status 0 maps to NONETEXT and fires the cursor listener.
        STACK.setCursorStatus(3, 0);
        assertEquals(ECursorStatus.NONETEXT, rcu.getRemoteCursorStatus());
        // In NONETEXT, sendText returns false and the text listener hears nothing.
        assertFalse(rcu.sendText(ESendTextType.TEXT, "late"));
        assertEquals("[text hello, text &nbsp, cursor NONETEXT]", heard.toString());
    }
}

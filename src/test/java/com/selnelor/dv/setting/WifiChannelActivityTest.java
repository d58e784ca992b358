/*
 * Opens WifiChannelActivity and waits for the camera's channel 6 to show. It then sets 11 through
 * the edit field and button, checking the shown text and getWifiChannel. Last, it tries 14 and
 * expects the operation_failed toast while the shown channel stays 11.
 */
package com.selnelor.dv.setting;

import static com.selnelor.dv.CameraRule.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.G;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera's Wi-Fi channel: shown, set, a refused one reported. */
@RunWith(RobolectricTestRunner.class)
public class WifiChannelActivityTest {
    @Rule public CameraRule camera = new CameraRule();

    @Test
    public void showsAndSetsTheChannel() throws Exception {
        WifiChannelActivity a = Robolectric.setupActivity(WifiChannelActivity.class);
        final TextView shown = (TextView) a.findViewById(AppResource.Id.textWifiChannel);
        EditText edit = (EditText) a.findViewById(AppResource.Id.editWifiChannel);
        // getText returns a CharSequence, so contentEquals compares by content instead of String
        // equality.
        idleUntil(() -> "6".contentEquals(shown.getText()));

        edit.setText("11");
        a.findViewById(AppResource.Id.btnSetWifiChannel).performClick();
        idleUntil(() -> "11".contentEquals(shown.getText()));
        assertEquals(11, G.dv.getWifiChannel());

        edit.setText("14"); // not a channel the camera has
        a.findViewById(AppResource.Id.btnSetWifiChannel).performClick();
        idleUntil(() -> a.getString(AppResource.IdRes.operation_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused channel must leave the shown value at the last one the camera accepted.
        assertEquals("11", shown.getText().toString());
    }
}

/*
 * Checks CustomDialog.Builder and the Wifipasswdinputfrag password fragment, using a bare Activity
 * as their window owner. Each dialog test builds and shows a dialog and finds views by resource
 * id. It checks which parts of the shared layout each mode hides (list or message, one button or
 * two) and that clicks reach the given listeners. The password test records messages through a
 * main-looper Handler and idles the looper so the fragment's message arrives before the checks.
 */
package com.selnelor.dv.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.res.AppResource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialog builders of the action-camera module over their layouts. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * JUnit creates a new test-class instance for each test, so every test gets its own set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void singleChoiceListMarksCurrentEntryAndReturnsThePickedOne() {
        // A one-element array lets the lambda store the position, since a captured local must be
        // effectively final.
        final int[] picked = {-1};
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle("Resolution")
                .setEntres(new CharSequence[] {"4K", "1080P", "720P"}, (parent, view, position, id) -> picked[0] = position)
                .setCurSelected(1)
                .setNegativeButton(AppResource.IdRes.cancel, null)
                .create();
        dialog.show();
        ListView list = (ListView) dialog.findViewById(AppResource.Id.ListView01);
        // The list is measured and laid out by hand at 480 by 800, so its rows exist as children;
        // without this, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);

        // In list mode the message and the two-button row are hidden, and the single cancel button
        // is btnCancel01.
        assertEquals(View.GONE, dialog.findViewById(AppResource.Id.tvDialogMessage).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(AppResource.Id.twobutton).getVisibility());
        assertEquals("Cancel", ((Button) dialog.findViewById(AppResource.Id.btnCancel01)).getText().toString());
        assertEquals(3, list.getCount());
        assertEquals("1080P", ((TextView) list.getChildAt(1).findViewById(AppResource.Id.ItemTitle)).getText().toString());
        // Only the current entry set with setCurSelected(1) shows a mark: row 0 has no drawable
        // and row 1 ("1080P") has one.
        assertNull(((ImageView) list.getChildAt(0).findViewById(AppResource.Id.imagelast)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(AppResource.Id.imagelast)).getDrawable());

        // Clicking row 2 passes position 2 to the listener and also dismisses the dialog.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageWithTwoButtonsPutsNegativeBesidePositive() {
        final List<Integer> clicks = new ArrayList<>();
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle(AppResource.IdRes.format_sd_card)
                .setMessage(AppResource.IdRes.format_tip)
                .setPositiveButton(AppResource.IdRes.ok, (d, which) -> clicks.add(which))
                .setNegativeButton(AppResource.IdRes.cancel, (d, which) -> clicks.add(which))
                .create();
        dialog.show();

        assertEquals(activity.getString(AppResource.IdRes.format_tip),
                ((TextView) dialog.findViewById(AppResource.Id.tvDialogMessage)).getText().toString());
        // In message mode the list and the single-button row are hidden.
        assertEquals(View.GONE, dialog.findViewById(AppResource.Id.ListView01).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(AppResource.Id.onlyonebutton).getVisibility());
        // Clicking negative before positive, and getting BUTTON_NEGATIVE then BUTTON_POSITIVE,
        // shows that each button reports its own DialogInterface constant.
        dialog.findViewById(AppResource.Id.btnCancel02).performClick();
        dialog.findViewById(AppResource.Id.btnDialogOK01).performClick();
        assertEquals(2, clicks.size());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(1));
    }

    @Test
    public void passwordDialogSendsPasswordOfEightOrMoreCharacters() {
        final List<Message> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                sent.add(Message.obtain(msg));
            }
        };
        Wifipasswdinputfrag frag = Wifipasswdinputfrag.newInstance("HomeNet");
        frag.setHandler(handler);
        frag.show(activity.getFragmentManager(), null);
        // Running the pending transactions now completes the show, so getView() is non-null on the
        // next line.
        activity.getFragmentManager().executePendingTransactions();
        View v = frag.getView();

        assertEquals("HomeNet", ((TextView) v.findViewById(AppResource.Id.tvDialogTitle)).getText().toString());
        EditText passwd = (EditText) v.findViewById(AppResource.Id.etPasswd);
        Button connect = (Button) v.findViewById(AppResource.Id.ibConnect);
        // "short" has 5 characters, under the minimum of 8, so connect stays disabled;
        // "longenough" has 10 and enables it.
        passwd.setText("short");
        assertFalse(connect.isEnabled());
        passwd.setText("longenough");
        assertTrue(connect.isEnabled());
        connect.performClick();
        // Idling delivers the message the click sent to the handler.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sent.size());
        // The fragment's message carries what 2, arg1 2 and the typed password as obj.
        assertEquals(2, sent.get(0).what);
        assertEquals(2, sent.get(0).arg1);
        assertEquals("longenough", sent.get(0).obj);
    }
}

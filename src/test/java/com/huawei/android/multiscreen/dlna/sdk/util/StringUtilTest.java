/*
 * Pins three StringUtil helpers: escaping characters for search criteria, skipping a leading run
 * of characters, and pulling out the opening DIDL-Lite tag.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void searchCriteriaCharactersAreEscaped() {
        // % is escaped with a preceding slash and a single quote is doubled. Other characters pass
        // through as they are.
        assertEquals("/%", StringUtil.filterChar('%'));
        assertEquals("''", StringUtil.filterChar('\''));
        assertEquals("a", StringUtil.filterChar('a'));
    }

    @Test
    public void findFirstNotOfSkipsLeadingCharacters() {
        assertEquals(2, StringUtil.findFirstNotOf("0012", "0"));
        // Returns -1 both when every character is skipped and when the input is null.
        assertEquals(-1, StringUtil.findFirstNotOf("000", "0"));
        assertEquals(-1, StringUtil.findFirstNotOf(null, "0"));
    }

    @Test
    public void didlHeaderIsTheOpeningTag() {
        String didl = "<?xml version=\"1.0\"?><DIDL-Lite xmlns=\"urn:x\"><item/></DIDL-Lite>";
        // The XML declaration before the tag is skipped, and the tag comes back whole with its
        // attributes. Input that is empty or has no DIDL-Lite tag gives null.
        assertEquals("<DIDL-Lite xmlns=\"urn:x\">", StringUtil.getDIDLITEHeader(didl));
        assertNull(StringUtil.getDIDLITEHeader(""));
        assertNull(StringUtil.getDIDLITEHeader("<item/>"));
    }
}

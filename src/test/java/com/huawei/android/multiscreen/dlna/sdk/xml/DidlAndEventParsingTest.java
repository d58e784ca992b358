/*
 * Tests the rules the sync jobs rely on: picking a search criterion for a device and media type,
 * turning DIDL-Lite into SQL statements with bound values, and reading a content-change event.
 * XmlSAXParser.parseXML takes the DIDL text, a device id that becomes the last bound value of each
 * row, and a flag that puts a delete before each item insert. The statements and their value
 * arrays share indices in the ParseResult. The event is run through the platform SAX parser into a
 * LastDelXmlHandle, whose getters are read after parsing.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.BaseRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.MediaManager;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** The rules the jobs rest on: criteria per device, DIDL-Lite into rows, change events. */
@RunWith(RobolectricTestRunner.class)
public class DidlAndEventParsingTest
{
    private static BaseRemoteDevice device(String name, String maker)
    {
        // Device id 1 and product type Phone are fixed, so only the name and maker vary between
        // cases.
        BaseRemoteDevice d = new BaseRemoteDevice();
        d.init(1, name, "uuid:1", maker, EDlnaProductType.Phone);
        return d;
    }

    @Test
    public void searchCriteriaDependOnTheDevice()
    {
        // For images, a plain name yields the criterion without refID and a [PC]-prefixed name
        // yields the full one.
        String phone = MediaManager.getSearchCriteriaByDevice(device("Galaxy", "samsung electronics"),
                EMediaInfoType.IMAGE);
        String pc = MediaManager.getSearchCriteriaByDevice(device("[PC]Galaxy", "SAMSUNG Electronics"),
                EMediaInfoType.IMAGE);
        assertEquals(MediaManager.imageSearchCriteria_without_refID, phone);
        assertEquals(MediaManager.imageSearchCriteria, pc);
        // A null device is accepted for AUDIO and gives the general audio criterion.
        assertEquals(MediaManager.audioSearchCriteria, MediaManager.getSearchCriteriaByDevice(null, EMediaInfoType.AUDIO));
        assertEquals(MediaManager.tunerSearchCriteria,
                MediaManager.getSearchCriteriaByDevice(device("Galaxy", "SAMSUNG Electronics"), EMediaInfoType.TUNER));
        // EPG has no criterion, so the result is null.
        assertEquals(null, MediaManager.getSearchCriteriaByDevice(null, EMediaInfoType.EPG));
    }

    @Test
    public void didlItemsBecomeInsertRows()
    {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"d\" xmlns:upnp=\"u\">"
                + "<container id=\"f1\" parentID=\"0\"><dc:title>Photos</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>"
                + "<item id=\"p1\" parentID=\"f1\"><dc:title>Beach</dc:title><upnp:class>object.item.imageItem.photo</upnp:class>"
                + "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN;\">http://h/tn.jpg</res>"
                + "<res protocolInfo=\"http-get:*:image/jpeg:*\" resolution=\"1920x1080\">http://h/big.jpg</res>"
                + "<res protocolInfo=\"http-get:*:image/jpeg:*\" resolution=\"640x480\">http://h/small.jpg</res></item>"
                + "<item id=\"r1\" parentID=\"f1\" refID=\"p1\"><dc:title>Beach</dc:title><upnp:class>object.item.imageItem</upnp:class></item>"
                + "</DIDL-Lite>";

        // Device 7, with inserts only and no deletes.
        ParseResult r = XmlSAXParser.parseXML(didl, 7, false);

        // Three entries give two statements: the container becomes a Folder row and the photo an
        // Image row. The refID item r1 produces none.
        assertEquals(2, r.getSqls().size());
        // The Folder insert binds five values, with the device id last.
        assertEquals("insert into Folder (folder_id,parent_id,_display_name,upnp_class,device_id) values(?,?,?,?,? )",
                r.getSqls().get(0));
        assertTrue(r.getSqls().get(1).startsWith("insert into Image ("));
        String row = Arrays.toString(r.getValues().get(1));
        // The one Image row carries both the JPEG_TN thumbnail URL and the 1920x1080 URL, and it
        // ends with device id 7. The assertion message prints the row when this fails.
        assertTrue(row, row.contains("http://h/big.jpg") && row.contains("http://h/tn.jpg") && row.endsWith(", 7]"));
        assertEquals(0x03, r.getEvent());
        // With isNeedUpdate each item row is preceded by the delete of its old version.
        ParseResult update = XmlSAXParser.parseXML(didl, 7, true);
        // The Image delete sits at index 1 with device id and item id bound, so the container
        // insert at index 0 has no delete before it.
        assertEquals("delete from Image where device_id = ? and item_id = ?", update.getSqls().get(1));
    }

    @Test
    public void tunerItemWithoutResStillBecomesARow()
    {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"d\" xmlns:upnp=\"u\">"
                + "<item id=\"t1\" parentID=\"0\"><dc:title>News</dc:title>"
                + "<upnp:class>object.item.videoItem.videoBroadcast</upnp:class></item></DIDL-Lite>";

        ParseResult r = XmlSAXParser.parseXML(didl, 7, false);

        // An item with a videoBroadcast class and no res still gives one Tuner insert.
        assertEquals(1, r.getSqls().size());
        assertTrue(r.getSqls().get(0).startsWith("insert into Tuner ("));
    }

    @Test
    public void changeEventGivesDeletedIdsAndChangedTypes() throws Exception
    {
        String event = "<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property>"
                + "<SystemUpdateID>42</SystemUpdateID></e:property><e:property><LastChange><LastDel>"
                + "<objDel objID=\"a1\"/><objDel objID=\"a7\"/></LastDel><objClass class=\"object.item.audioItem.musicTrack\"/>"
                + "<objClass class=\"object.item.videoItem.videoBroadcast\"/></LastChange></e:property></e:propertyset>";
        LastDelXmlHandle h = new LastDelXmlHandle();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(event)), h);

        // Read from the SystemUpdateID element.
        assertEquals(42, h.getSystemUpdateId());
        // The deleted ids come from the objDel objID attributes, in document order.
        assertEquals(Arrays.asList("a1", "a7"), h.getDelList());
        assertTrue(h.getIsFromHuawei());
        // Each objClass maps to a type name, and the names are joined in document order:
        // musicTrack gives AUDIO and videoBroadcast gives TUNER.
        assertEquals("AUDIOTUNER", h.getChangedClass());
    }
}

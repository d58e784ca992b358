/*
 * Collects the path attribute of every filePath element during a SAX parse, for ShareFileManagerEx
 * to read after a successful parse.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads a share list file: {@code <fileShare><filePath path=".."/>...</fileShare>}. */
public class ShareSAXHandler extends DefaultHandler
{
    private final List<String> paths = new ArrayList<String>();

    @Override
    public void startDocument()
    {
        // Clearing here lets the one handler be reused across parses with no old paths left over.
        paths.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // Uses the qualified name, and falls back to the local name when the parser reports the
        // qualified name empty.
        String name = qName == null || qName.length() == 0 ? localName : qName;
        if ("filePath".equals(name) && attributes.getValue("path") != null)
        {
            paths.add(attributes.getValue("path"));
        }
    }

    public List<String> getPaths()
    {
        return new ArrayList<String>(paths);
    }
}

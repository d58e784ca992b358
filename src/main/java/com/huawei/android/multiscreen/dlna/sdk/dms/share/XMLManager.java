/*
 * Stores a string as a UTF-8 file in the app's private files folder, and parses such a file with
 * SAX, leaving the parsed data to whatever handler sits in mSAXHandler. Neither mContext nor
 * mSAXHandler is set here, so a subclass must set both before either call does anything. The
 * private close helper ends the streams of both calls.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import android.content.Context;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/** Reads and writes an XML file of the app's files folder; reading feeds it to mSAXHandler. */
public class XMLManager
{
    private static final String TAG = "XMLManager";

    protected Context mContext;

    protected DefaultHandler mSAXHandler;

    public void writeXMLFile(String name, String content)
    {
        // A null context, name or content skips the write without a log. An existing file of that
        // name is truncated and replaced.
        if (mContext == null || name == null || content == null)
        {
            return;
        }
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(new File(mContext.getFilesDir(), name));
            out.write(content.getBytes("UTF-8"));
        }
        catch (IOException e)
        {
            DebugLog.e(TAG, "writeXMLFile " + name, e);
        }
        finally
        {
            // This also runs when the open failed and out is still null, which close tolerates.
            close(out);
        }
    }

    /** Parses the file with mSAXHandler; false when it is missing or does not parse. */
    public boolean readXMLFile(String name)
    {
        if (mContext == null || mSAXHandler == null)
        {
            return false;
        }
        File f = new File(mContext.getFilesDir(), name);
        // isFile is false both for a missing path and for a directory, so neither reaches the
        // parser.
        if (!f.isFile())
        {
            return false;
        }
        InputStream in = null;
        try
        {
            in = new FileInputStream(f);
            // A new parser is built on each call. The handler's own state carries the parsed data
            // out, and catching Exception turns parse errors into false as well.
            SAXParserFactory.newInstance().newSAXParser().parse(in, mSAXHandler);
            return true;
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "readXMLFile " + name, e);
            return false;
        }
        finally
        {
            close(in);
        }
    }

    /**
     * A failed close is logged and swallowed, so it cannot replace the result of the read or the
     * write.
     */
    private static void close(java.io.Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                DebugLog.e(TAG, "close", e);
            }
        }
    }
}

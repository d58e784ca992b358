/*
 * Stores favorite paths in one XML file through the inherited XMLManager helpers, using one shared
 * instance from getInstance. saveFavoriteList turns the list into a fileShare document and hands
 * the text to writeXMLFile; the document holds one filePath element per path, with the path in its
 * path attribute. loadFavoriteList reads the same file with the ShareSAXHandler set in the
 * constructor and returns the paths it collected. getInstance rebuilds the instance when it has no
 * context.
 */
package com.huawei.android.multiscreen.dlna.sdk.util.favorite;

import android.util.Xml;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dms.share.ShareSAXHandler;
import com.huawei.android.multiscreen.dlna.sdk.dms.share.XMLManager;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class MyFavoriteXMLManager extends XMLManager
{

    /**
     * One name used by both save and load, so they always target the same file.
     */
    public static final String FAVORITE_XML_NAME = "dlna_Fav_file_configuration.xml";

    private static MyFavoriteXMLManager instance = null;

    protected MyFavoriteXMLManager()
    {
        // The context comes from DlnaManager at construction; getInstance checks it to decide
        // whether to rebuild.
        mContext = DlnaManager.getInstance().getContext();
        mSAXHandler = new ShareSAXHandler();
    }

    private synchronized String convertToXMLString(List<String> favoriteList)
    {
        String retStr = "";
        XmlSerializer seria = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            seria.setOutput(writer);
            // Declares UTF-8 encoding and standalone=yes on the XML declaration.
            seria.startDocument("UTF-8", true);
            seria.startTag("", "fileShare");
            getSerializer(seria, favoriteList);
            seria.endTag("", "fileShare");
            seria.endDocument();
            // If serializing throws, retStr keeps its initial value, and saveFavoriteList still
            // passes that to writeXMLFile.
            retStr = writer.toString();
        }
        catch (IOException e)
        {
            DebugLog.e("XMLManager", "IOException when convert SHARE TREE to XML.", e);
        }
        finally
        {
            try
            {
                writer.close();
            }
            catch (IOException e)
            {
                DebugLog.e("XMLManager", "IOException when close StringWriter after convert SHARE TREE to XML.", e);
            }
        }

        return retStr;
    }

    /**
     * 获取实例
     * 
     * @return 实例
     */
    public synchronized static MyFavoriteXMLManager getInstance()
    {
        // A cached instance built while DlnaManager had no context is replaced, so a later caller
        // gets one made with the current context.
        if (instance == null || instance.mContext == null)
        {
            instance = new MyFavoriteXMLManager();
        }
        return instance;
    }

    private void getSerializer(XmlSerializer seria, List<String> favoriteList)
    {
        // A null list writes an empty fileShare element. Serializer errors are logged for each
        // path, and the loop goes on to the next path.
        if (favoriteList != null)
        {
            for (String file : favoriteList)
            {
                try
                {
                    seria.startTag("", "filePath");
                    seria.attribute("", "path", file);
                    seria.endTag("", "filePath");
                }
                catch (IllegalArgumentException e)
                {
                    DebugLog.e("XMLManager", "IllegalArgumentException when convert SHARE TREE to serializer.", e);
                }
                catch (IllegalStateException e)
                {
                    DebugLog.e("XMLManager", "IllegalStateException when convert SHARE TREE to serializer.", e);
                }
                catch (IOException e)
                {
                    DebugLog.e("XMLManager", "IOException when convert SHARE TREE to serializer.", e);
                }
            }
        }
    }

    /** Reads back the list saveFavoriteList wrote; empty when there is none. */
    public List<String> loadFavoriteList()
    {
        // When readXMLFile reports false, a new empty list is returned instead of the handler's
        // paths.
        return readXMLFile(FAVORITE_XML_NAME) ? ((ShareSAXHandler) mSAXHandler).getPaths() : new java.util.ArrayList<String>();
    }

    /**
     * 存储 favoriteList
     * 
     * @param favoriteList
     */
    public void saveFavoriteList(List<String> favoriteList)
    {
        // 将favoriteList xml对象写入dlna_Fav_file_configuration.xml文件中
        if (favoriteList != null)
        {
            // A null list is ignored and leaves the file as it was.
            writeXMLFile(FAVORITE_XML_NAME, convertToXMLString(favoriteList));
        }
    }

}

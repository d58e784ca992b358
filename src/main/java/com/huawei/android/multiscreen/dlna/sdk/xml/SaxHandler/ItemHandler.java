/*
 * Turns one item element and its children into queued SQL for a table chosen from the item's
 * upnp:class text. DocHandler starts the item through startElementFromParentHandler and then sends
 * it the following events. The handler collects name/value rows for plain children and buffers
 * each res and upnp:albumArtURI child as a Res. When the item closes, a table-specific method
 * chooses which buffered resources become rows. The handler then sets the parent's event bit,
 * appends an optional delete and an insert to the shared lists, and returns the reader to
 * DocHandler.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler;

import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax item标签处理类<br>
 * 
 */
public class ItemHandler extends DefaultHandler
{
	public static final String TAG = "ItemHandler";
	
	public static final String STRING_DLNA_ORG_PNG_TN = "DLNA.ORG_PN=PNG_TN;";
	public static final String STRING_DLNA_ORG_JPEG_TN = "DLNA.ORG_PN=JPEG_TN;";
	
	public static final String STRING_ITEM = "item";
	public static final String STRING_RES = "res";
    public static final String STRING_UPNP_ALBUMARTURI = "upnp:albumArtURI";
	public static final String STRING_UPNP_CLASS = "upnp:class";
	public static final String STRING_PROTOCOLINFO = "protocolInfo";
	public static final String STRING_AUDIO = "audio";
	public static final String STRING_VIDEO = "video";
	public static final String STRING_JPEG_TN = "JPEG_TN";
	public static final String STRING_PNG_TN = "PNG_TN";
	public static final String STRING_DLNA_PROFILEID = "dlna:profileID";
	public static final String STRING_HTTP_127_0_0_1 = "http://127.0.0.1";
	public static final String STRING_COLON = ":";
	public static final String STRING_RESOLUTION = "resolution";
	public static final String STRING_MULTIPLE = "x";
	
    private DocHandler parentHandler;

	private XMLReader reader;

	private List<String> sqls;

	private List<String[]> values;

	/**
	 * Set only when a upnp:class element closes. It keeps its value after the item ends until
	 * another upnp:class replaces it.
	 */
	private int tableType = -1;

	private int deviceID;

	/**
	 * The category of the current tag: 0 is item, 1 is a buffered resource (res or
	 * upnp:albumArtURI), 2 is upnp:class, and -1 is any other tag.
	 */
	private int curTag = -1;

	private String tagName;

	/** 当前元素的属性及值列表，表行结构 */
	private List<String[]> tagAttrList;

	/** res列表 */
	private List<Res> resList = null;

	/** 当前正在解析的res */
	private Res res = null;

	/**
	 * Collects the text of the current element across characters calls. It is replaced with an
	 * empty builder after each end tag.
	 */
	private StringBuilder temp = new StringBuilder(0);

	/**
	 * Maps tag names to the categories stored in curTag.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();

	/**
	 * When true, addSQL queues a delete statement before each insert.
	 */
	private boolean isNeedUpdate = false;

	public ItemHandler(boolean isNeedUpdate)
	{
		super();
		this.isNeedUpdate = isNeedUpdate;

		map.put(STRING_ITEM, 0);
		map.put(STRING_RES, 1);
		map.put(STRING_UPNP_ALBUMARTURI, 1);
		map.put(STRING_UPNP_CLASS, 2);
	}

	public ItemHandler setXMLReader(XMLReader reader)
	{
		this.reader = reader;
		return this;
	}

	public ItemHandler setParentHandler(DocHandler dh)
	{
		this.parentHandler = dh;
		return this;
	}

	public ItemHandler setDeviceID(int deviceID)
	{
		this.deviceID = deviceID;
		return this;
	}

	public ItemHandler setSQLList(List<String> sqls)
	{
		this.sqls = sqls;
		return this;
	}

	public ItemHandler setValueList(List<String[]> values)
	{
		this.values = values;
		return this;
	}

	/**
	 * <br>
	 * 功能简述：SAX解析开始标签 <br>
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
	 * org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		this.tagName = qName;

		try
		{
			// For a tag not in the map, get returns null and unboxing it throws. The catch turns
			// that case into -1.
			curTag = map.get(qName);
		}
		catch (Exception e)
		{
			curTag = -1;
		}
		
		switch (curTag)
		{
			// A resource element's attributes stay on its Res and are not written as rows yet. The
			// deal* methods decide later which of them are kept.
			case 1:
			{
				// 遇到res开始标签
				res = new Res();
				res.tagName = qName;

				int len = attributes.getLength();
				for (int i = 0; i < len; i++)
				{
					String attrName = attributes.getQName(i);
					String attrValue = attributes.getValue(i);
					res.attributes.put(attrName, attrValue);
				}
			}
				break;

			default:
			{
				// For every other child, including upnp:class, each attribute becomes its own
				// name/value row.
				int len = attributes.getLength();
				for (int i = 0; i < len; i++)
				{
					String[] attr =
					{ attributes.getQName(i), attributes.getValue(i) };
					tagAttrList.add(attr);
				}
			}
				break;
		}
	}

	/**
	 * <br>
	 * 功能简述: 获取SAX解析的标签文本<br>
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		// tagName is null after each end tag, so text between a closing tag and the next opening
		// tag is discarded.
		if (tagName != null)
		{
			String tagValue = new String(ch, start, length);
			temp.append(tagValue);
		}
	}

	/**
	 * <br>
	 * 功能简述：解析器遇到结束标签 <br>
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		try
		{
			curTag = map.get(qName);
		}
		catch (Exception e)
		{
			curTag = -1;
		}
		
		// Trimming removes surrounding whitespace and newlines from the collected text before it
		// is stored.
		String tagValue = temp.toString().trim();

		switch (curTag)
		{
			// Only the closing item tag reaches category 0, because the opening tag went to
			// DocHandler. Table types 2 to 5 select the resource handling, and other types add no
			// resource rows.
			case 0:
			{
				// Item end tag
				// 处理资源列表并将其Attr保存
				switch (tableType)
				{
					case 2:
						dealItemVideo();
						break;

					case 3:
						dealItemAudio();
						break;

					case 4:
						dealItemImage();
						break;
						
					case 5:
						dealItemTuner();
						break;
						
					default: 
						break;
				}

				// 设置事件标识
				setAffectedTable();
				addSQL(tagAttrList);

				// 当前元素是</item>，事件已经设置完毕，释放数据，切换XML解析器的回调代理到DocHandler
				reader.setContentHandler(parentHandler);

				// Clearing and dropping both lists after the statements are built leaves nothing
				// from this item for the next one.
				tagAttrList.clear();
				tagAttrList = null;

				resList.clear();
				resList = null;
			}
				break;

			case 1:
				// A resource whose URL begins with the loopback address is left out of resList, so
				// it never appears in a row.
				if (tagValue.startsWith(STRING_HTTP_127_0_0_1))
				{
					break;
				}
				
	        	res.tagText = tagValue;
				resList.add(res);
				break;

			case 2:
				// The item's table type comes from this text, which is also stored as a normal
				// row.
				tableType = BrowseResultDao.getTableType(tagValue);
				String[] attr =
				{ qName, tagValue };
				tagAttrList.add(attr);
				break;

			default:
				// Any other child becomes a {tag, text} row. Nested markup inside it contributes
				// its text to the outer element's value.
				String[] attrTmp =
				{ qName, tagValue };
				tagAttrList.add(attrTmp);
				break;
		}
		// Resetting here keeps text after this end tag out of the next element.
		tagName = null;
		curTag = -1;
		temp = new StringBuilder(0);
	}

	/**
	 * 根据当前表类型设置事件标识 <br>
	 */

	private void setAffectedTable()
	{
		if (parentHandler != null)
		{
			switch (tableType)
			{
				case 2:
					// Each table type sets its own bit: 2 sets 0x04, 3 sets 0x08, 4 sets 0x02 and
					// 5 sets 0x10. An unknown type leaves the event unchanged.
					parentHandler.setEvent((byte) (parentHandler.getEvent() | 0x04));
					break;

				case 3:
					parentHandler.setEvent((byte) (parentHandler.getEvent() | 0x08));
					break;

				case 4:
					parentHandler.setEvent((byte) (parentHandler.getEvent() | 0x02));
					break;
					
				case 5:
					parentHandler.setEvent((byte) (parentHandler.getEvent() | 0x10));
					break;
					
				default:
					break;
			}
		}
	}

	/**
	 * 创建向数据表中添加数据的各条sql语句 <br>
	 * 
	 * @param tagAttrList
	 *            tagAttribute列表
	 * 
	 */
	public void addSQL(List<String[]> tagAttrList)
	{
		String[][] sqlInfo2 = null;
		if (isNeedUpdate)
		{
			// The delete pair is added before the insert pair, so the statements end up in that
			// order in the shared lists.
			sqlInfo2 = BrowseResultDao.getIntance().createDelDataForLastChangeSql(tagAttrList, tableType, deviceID);
			if(sqlInfo2 != null && sqls != null && values != null && sqlInfo2.length > 1)
			{
				String sql2 = sqlInfo2[0][0];
				String[] value2 = sqlInfo2[1];
				
				sqls.add(sql2);
				values.add(value2);
			}
		}

		// Uses the same shape check as the delete: row 0, column 0 is the SQL, row 1 is the
		// values, and fewer than two rows queues nothing.
		String[][] sqlInfo = BrowseResultDao.getIntance().createInsertDataSql(tagAttrList, tableType, deviceID);
		if (sqlInfo == null || sqls == null || values == null || sqlInfo.length <= 1)
			return;

		String sql = sqlInfo[0][0];
		String[] value = sqlInfo[1];

		sqls.add(sql);
		values.add(value);
	}

	/**
	 * <br>
	 * 功能简述：处理Audio的item元素 <br>
	 */
	private void dealItemAudio()
	{
		// With exactly one resource, it is copied whole without checking its protocol or tag. With
		// none, the loop below adds nothing.
		if (1 == resList.size())
		{
			Res resTmp = resList.get(0);
			
			String[] attr =
			{ resTmp.tagName, resTmp.tagText};
			tagAttrList.add(attr);

			for(Map.Entry<String, String> e : resTmp.attributes.entrySet())
			{
				String key = e.getKey();
				String val = e.getValue();
				String[] attr2 =
				{ key, val};
				tagAttrList.add(attr2);
			}
			return;
		}

		boolean isAudioExist = false;
		boolean isAlbumURIExist = false;

		for (Res resTmp : resList)
		{
			if (isAudioExist && isAlbumURIExist)
			{
				break;
			}
			
			if (STRING_RES.equals(resTmp.tagName))
			{
				String protoStr = resTmp.attributes.get(STRING_PROTOCOLINFO);
				if (protoStr == null)
				{
					continue;
				}

				// The third colon-separated field is the content format. For
				// "http-get:*:audio/mpeg:*" it is "audio/mpeg", so the resource qualifies. Only
				// the first match is used.
				if (!isAudioExist && resTmp.attributes.get(STRING_PROTOCOLINFO).split(":")[2].startsWith((STRING_AUDIO)))
				{
					String[] attr =
					{ resTmp.tagName, resTmp.tagText };
					tagAttrList.add(attr);

					for(Map.Entry<String, String> e : resTmp.attributes.entrySet())
					{
						String key = e.getKey();
						String val = e.getValue();
						String[] attrTmp =
						{ key, val };
						tagAttrList.add(attrTmp);
					}
					isAudioExist = true;
				}
			}
			else if (STRING_UPNP_ALBUMARTURI.equals(resTmp.tagName))
			{
				String extendedProtocolInoValue = resTmp.attributes.get(STRING_DLNA_PROFILEID);
				if (extendedProtocolInoValue == null)
				{
					continue;
				}

				// Cover art is taken from the first upnp:albumArtURI whose dlna:profileID is
				// exactly JPEG_TN or PNG_TN.
				if (!isAlbumURIExist 
						&& (STRING_JPEG_TN.equals(extendedProtocolInoValue) || STRING_PNG_TN.equals(extendedProtocolInoValue)))
				{
					String[] attr =
					{ STRING_UPNP_ALBUMARTURI, resTmp.tagText };
					tagAttrList.add(attr);

					isAlbumURIExist = true;
				}
			}
		}
	}

	/**
	 * <br>
	 * 功能简述：处理Video的item元素 <br>
	 */
	private void dealItemVideo()
	{
		// Same single-resource shortcut as the audio case.
		if (1 == resList.size())
		{
			Res resTmp = resList.get(0);
			
			String[] attr =
			{ resTmp.tagName, resTmp.tagText};
			tagAttrList.add(attr);

			for(Map.Entry<String, String> e : resTmp.attributes.entrySet())
			{
				String key = e.getKey();
				String val = e.getValue();
				String[] attr2 =
				{ key, val};
				tagAttrList.add(attr2);
			}
			return;
		}

		boolean isVideoExist = false;
		boolean isAlbumURIExist = false;

		for (Res resTmp : resList)
		{
			if (isVideoExist && isAlbumURIExist)
			{
				break;
			}

			if (STRING_RES.equals(resTmp.tagName))
			{
				String protoStr = resTmp.attributes.get(STRING_PROTOCOLINFO);
				if (protoStr == null)
				{
					continue;
				}

				if (!isVideoExist && resTmp.attributes.get(STRING_PROTOCOLINFO).split(":")[2].startsWith((STRING_VIDEO)))
				{
					// The row is named "res" no matter which tag the resource came from.
					String[] attr =
					{ STRING_RES, resTmp.tagText };
					tagAttrList.add(attr);

					for(Map.Entry<String, String> e : resTmp.attributes.entrySet())
					{
						String key = e.getKey();
						String val = e.getValue();
						String[] attrTmp =
						{ key, val };
						tagAttrList.add(attrTmp);
					}
					isVideoExist = true;
				}
				else if (!isAlbumURIExist)
				{
					// A res that is not video but whose protocolInfo holds a JPEG_TN or PNG_TN
					// profile is used as the album art URI.
					if (protoStr.contains(STRING_DLNA_ORG_JPEG_TN) || protoStr.contains(STRING_DLNA_ORG_PNG_TN))
					{
						String[] attr =
						{ STRING_UPNP_ALBUMARTURI, resTmp.tagText };
						tagAttrList.add(attr);

						isAlbumURIExist = true;
					}
				}
			}
			else if (STRING_UPNP_ALBUMARTURI.equals(resTmp.tagName))
			{
				String extendedProtocolInoValue = resTmp.attributes.get(STRING_DLNA_PROFILEID);
				if (extendedProtocolInoValue == null)
				{
					continue;
				}

				if (!isAlbumURIExist 
						&& (STRING_JPEG_TN.equals(extendedProtocolInoValue) || STRING_PNG_TN.equals(extendedProtocolInoValue)))
				{
					String[] attr =
					{ STRING_UPNP_ALBUMARTURI, resTmp.tagText };
					tagAttrList.add(attr);
					
					isAlbumURIExist = true;
				}
			}
		}
	}
	
	/**
	 * <br>
	 * 功能简述：处理Tuner的item元素 <br>
	 */
	private void dealItemTuner()
	{
		// Only the first buffered resource is written, and all of its attributes follow the res
		// row.
		if (resList.isEmpty())
		{
			return;
		}
		Res resTmp = resList.get(0);
		
		String[] attr =
		{ STRING_RES, resTmp.tagText };
		tagAttrList.add(attr);

		for(Map.Entry<String, String> e : resTmp.attributes.entrySet())
		{
			String key = e.getKey();
			String val = e.getValue();
			String[] attr2 =
			{ key, val };
			tagAttrList.add(attr2);
		}
		return;
	}

	/**
	 * <br>
	 * 功能简述：处理Image的item元素 <br>
	 */
	private void dealItemImage()
	{
		// Holds the pixel count of the chosen resource. It stays 0 when the first candidate had no
		// resolution, so any later parseable size replaces it.
		Res maxResolutionRes = null;
		boolean isAlbumURIExist = false;
        long reslutionSize = 0;

		for (Res resTmp : resList)
		{
			String tmpProtocolInfo = resTmp.attributes.get(STRING_PROTOCOLINFO);
			if (tmpProtocolInfo == null)
			{
				continue;
			}

			// 优先设置ICON
            if (!isAlbumURIExist)
            {
                // The first thumbnail-profile resource becomes the album art and is left out of
                // the size comparison.
                if (tmpProtocolInfo.contains(STRING_DLNA_ORG_JPEG_TN) || tmpProtocolInfo.contains(STRING_DLNA_ORG_PNG_TN))
                {
                    String[] attr =
                    { STRING_UPNP_ALBUMARTURI, resTmp.tagText };
                    tagAttrList.add(attr);

                    isAlbumURIExist = true;
                    continue;
                }
            }

			// 尚未选出res时
			if (maxResolutionRes == null)
			{
				// 没有分辨率直接设置进去
				String resolution = resTmp.attributes.get(STRING_RESOLUTION);
				// A first candidate without a resolution is taken as is.
				if (resolution == null)
				{
					maxResolutionRes = resTmp;
					continue;
				}
				
				try
				{
					String[] sizes = resolution.split(STRING_MULTIPLE);
					int width = Integer.valueOf(sizes[0]);
					int height = Integer.valueOf(sizes[1]);
					// For "640x480", split on "x" gives 640 and 480, so the size is 307200. If
					// parsing fails, nothing is chosen and the next resource is tried as the first
					// candidate.
					reslutionSize = width * height;
					maxResolutionRes = resTmp;
				}
				catch (NumberFormatException e)
				{
					DebugLog.e(TAG, "dealItemImage() has NumberFormatException");
				}
				catch (Exception e)
				{
					DebugLog.w(TAG, "dealItemImage() has Exception" + e.getMessage());
				}
				continue;
			}
			
			// 挑选出分辨率最大的那组记录
			String tmpResolution = resTmp.attributes.get(STRING_RESOLUTION);
			// A later candidate with no resolution throws inside this try. It is logged and
			// skipped.
			try
			{
				String[] sizes = tmpResolution.split(STRING_MULTIPLE);
				int width = Integer.valueOf(sizes[0]);
				int height = Integer.valueOf(sizes[1]);
				int tmp = width * height;
				// For example, a later "1920x1080" (2073600) replaces a stored 307200. An equal
				// size keeps the earlier resource.
				if (tmp > reslutionSize)
				{
					reslutionSize = tmp;
					maxResolutionRes = resTmp;
				}
			}
			catch (Exception e)
			{
				DebugLog.w(TAG, "dealItemImage() has Exception" + e.getMessage());
			}
		}

		// When every resource was skipped or used as the thumbnail, no res row is added.
		if (maxResolutionRes == null)
		{
			return;
		}

		String[] attr =
		{ maxResolutionRes.tagName, maxResolutionRes.tagText};
		tagAttrList.add(attr);

		for(Map.Entry<String, String> e : maxResolutionRes.attributes.entrySet())
		{
			String key = e.getKey();
			String val = e.getValue();
			String[] attr2 =
			{ key, val};
			tagAttrList.add(attr2);
		}
		return;
	}
	
	

	/**
	 * <br>
	 * 功能简述：document中遇到item标签开始标签 <br>
	 */
	public void startElementFromParentHandler(String uri, String localName, String qName, Attributes attributes)
	{
		// 初始化属性列表和res列表，并记录<item>的属性
		tagAttrList = new ArrayList<String[]>(6);
		// Fresh lists for each item. The attributes of the item element itself become the first
		// rows.
		resList = new ArrayList<Res>(3);

		int len = attributes.getLength();
		for (int i = 0; i < len; i++)
		{
			String attrName = attributes.getQName(i);
			String attrValue = attributes.getValue(i);
			String[] attr =
			{ attrName, attrValue };
			tagAttrList.add(attr);
		}
	}

	/**
	 * A buffered res or upnp:albumArtURI child: its tag name, trimmed text and attributes by
	 * qualified name.
	 */
	private class Res
	{
		public String tagName = null;

		public String tagText = null;

		public Map<String, String> attributes = new HashMap<String, String>();
	}
}

/*
 * Turns the SAX events of one DIDL-style container element into a single queued database insert.
 * DocHandler passes the container's opening tag to startElementFromParentHandler and then points
 * the shared XMLReader here. Attributes of the container and its children, plus the non-blank text
 * of each child, are gathered as name/value pairs. When the container closes, the handler sets a
 * bit in the parent's event byte, adds one SQL string and its value array to lists it shares with
 * DocHandler, and hands the reader back to DocHandler.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler;

import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax container标签处理类<br>
 * 
 */

public class ContainerHandler extends DefaultHandler
{
	private XMLReader reader;

	private DocHandler parentHandler;

	/**
	 * Owned by DocHandler and shared with ItemHandler, so statements from every container and item
	 * land in one list, in document order.
	 */
	private List<String> sqls;

	/**
	 * Kept index-aligned with sqls: the value array at position i belongs to the statement at
	 * position i.
	 */
	private List<String[]> values;

	/**
	 * 当前元素的属性列表
	 */
	private List<String[]> tagAttrList;

	private String tagName;

	/**
	 * Holds the text of the last upnp:class child; the table type used when the container closes
	 * is derived from it.
	 */
	private String itemClass;

	/**
	 * 当前元素已收到的文本条目
	 */
	private String[] textAttr;

	/**
	 * Passed unchanged into each generated insert statement.
	 */
	private int deviceID;

	public ContainerHandler setXMLReader(XMLReader reader)
	{
		this.reader = reader;
		return this;
	}

	public ContainerHandler setParentHandler(DocHandler dh)
	{
		this.parentHandler = dh;
		return this;
	}

	public ContainerHandler setDeviceID(int deviceID)
	{
		this.deviceID = deviceID;
		return this;
	}

	public ContainerHandler setSQLList(List<String> sqls)
	{
		this.sqls = sqls;
		return this;
	}

	public ContainerHandler setValueList(List<String[]> values)
	{
		this.values = values;
		return this;
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
	 *      org.xml.sax.Attributes)
	 * 
	 */

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Reached only for child elements, because the container's own start arrives through
		// startElementFromParentHandler.
		this.tagName = qName;
		this.textAttr = null;

		this.parseAttr(attributes);
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 * 
	 */

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Ignores a callback whose range would fall outside the buffer, so the String constructor
		// below cannot throw.
		if (ch == null || length < 0 || start < 0 || start + length > ch.length) return;

		String tagValue = new String(ch, start, length);
		StringBuffer tagVal = new StringBuffer();
		if (textAttr != null)
		{
			// SAX may split one text node across several calls. With "Mu" then "sic", the first
			// call adds {tag, "Mu"}, and this line turns it into "Music". Because the same array
			// is already in tagAttrList, the stored pair changes with it.
			textAttr[1] = textAttr[1] + tagValue;
			if (tagName != null && tagName.trim().equals("upnp:class"))
			{
				itemClass = textAttr[1];
			}
		}
		else if (!tagValue.trim().equals(""))
		{
			tagVal.append(tagValue);
			// A whitespace-only first chunk is skipped, so indentation between tags produces no
			// pair.
			textAttr = new String[] { tagName, tagValue };

			if (tagName != null && tagName.trim().equals("upnp:class"))
			{
				itemClass = tagVal.toString();
			}
			// 子元素属性不为空时添加<标签名,属性值>到属性列表
			if (tagAttrList != null)
			{
				tagAttrList.add(textAttr);
			}
		}
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 * 
	 */

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		textAttr = null;
		// Clearing textAttr at every end tag keeps a later text run from being appended to the
		// previous element's pair.
		if (reader == null || qName == null || !qName.trim().equals("container")) return;

		setAffectedTable(itemClass);
		addSQL(tagAttrList, itemClass);

		// 当前容器元素结束时切换XML解析器的回调代理到DocHandler
		reader.setContentHandler(parentHandler);
	}

	/**
	 * 当前元素有效事件<br>
	 * 
	 * @param itemClass
	 *            当前元素类型
	 * 
	 */

	private void setAffectedTable(String itemClass)
	{
		// Only table type 1 changes the event. It ORs in bit 0x01 and keeps any bits already set
		// by earlier containers or items.
		int tableType = BrowseResultDao.getTableType(itemClass);
		if (parentHandler != null)
		{
			switch (tableType)
			{
				case 1:
					parentHandler.setEvent((byte) (parentHandler.getEvent() | 0x01));
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 创建向数据表中添加数据的各条sql语句<br>
	 * 
	 * @param tagAttrList
	 *            当前元素属性列表
	 * @param itemClass
	 *            当前元素类型
	 * 
	 */

	public void addSQL(List<String[]> tagAttrList, String itemClass)
	{
		int tableType = BrowseResultDao.getTableType(itemClass);

		String[][] sqlInfo = BrowseResultDao.getIntance().createInsertDataSql(tagAttrList, tableType, deviceID);
		// Nothing is queued unless the DAO returns at least two rows. Row 0, column 0 holds the
		// SQL text, and row 1 holds its value array.
		if (sqlInfo == null || sqls == null || values == null || sqlInfo.length <= 1) return;

		String sql = sqlInfo[0][0];
		String[] value = sqlInfo[1];

		sqls.add(sql);
		values.add(value);
	}

	/**
	 * 解析属性<br>
	 * 
	 * @param attributes
	 *            当前元素属性
	 * 
	 */

	public void parseAttr(Attributes attributes)
	{
		// Before a container has started, tagAttrList is null, so attributes are dropped rather
		// than collected.
		if (attributes != null && tagAttrList != null)
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String name = attributes.getQName(i);
				String value = attributes.getValue(i);

				String[] attr =
				{ name, value };
				tagAttrList.add(attr);
			}
		}
	}

	/**
	 * 从父元素的解析器中开启容器元素的解析流程<br>
	 * 
	 * @param attributes
	 *            当前元素属性
	 * 
	 */

	public void startElementFromParentHandler(String uri, String localName, String qName, Attributes attributes)
	{
		this.tagName = qName;
		this.textAttr = null;

		// A new list for each container keeps one container's pairs out of the next container's
		// insert.
		tagAttrList = new ArrayList<String[]>(5);
		this.parseAttr(attributes);
	}
}

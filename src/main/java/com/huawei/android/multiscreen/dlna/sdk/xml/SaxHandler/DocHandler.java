/*
 * Acts as the document-level SAX handler that delegates each container or item element to a
 * dedicated child handler. It creates one ContainerHandler and one ItemHandler and wires both to
 * the same reader, device ID, SQL list and value list. When a child element closes, that child
 * handler points the reader back here. The lists fill up during the parse and the event byte
 * collects one bit per affected table type. Callers read both through the getters.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax document标签处理类<br>
 * 
 */

public class DocHandler extends DefaultHandler
{
	private XMLReader reader;

	private ContainerHandler containerHandler;

	private ItemHandler itemHandler;

	private List<String> sqls;

	private List<String[]> values;

	/**
	 * A bit set written by the child handlers. Each child ORs in its own flag, so the final value
	 * shows every table type touched during the parse.
	 */
	private byte event;

	public DocHandler(XMLReader reader, int deviceID, boolean isNeedUpdate)
	{
		// 构造回调代理

		// The initial SQL list size : 50
		sqls = new ArrayList<String>(50);

		// The initial Values list size : 50
		values = new ArrayList<String[]>(50);

		// 解析时使用的代理，设置父元素解析器为自身，初始化回调代理传入装载sql语句的列表
		this.reader = reader;

		// container解析器
		containerHandler = new ContainerHandler();
		// Passing this handler as the parent lets the child return control and update the event
		// byte.
		containerHandler.setXMLReader(reader).setDeviceID(deviceID).setParentHandler(this).setSQLList(sqls).setValueList(values);

		// item解析器
		itemHandler = new ItemHandler(isNeedUpdate);
		itemHandler.setXMLReader(reader).setDeviceID(deviceID).setParentHandler(this).setSQLList(sqls).setValueList(values);
	}

	public List<String> getSQLs()
	{
		return sqls;
	}

	public List<String[]> getValues()
	{
		return values;
	}

	public byte getEvent()
	{
		return event;
	}

	public void setEvent(byte event)
	{
		this.event = event;
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
	 *      org.xml.sax.Attributes)
	 * 
	 */

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Elements other than container and item are ignored at this level.
		if (qName == null || reader == null) return;

		if (qName.trim().equals("container") && containerHandler != null)
		{
			// 开始容器标签
			// 如果当前元素是<container>，切换XML解析器的回调代理到ContainerHandler
			reader.setContentHandler(containerHandler);
			// The child receives the opening tag directly because the reader only sends later
			// events to the newly set handler.
			containerHandler.startElementFromParentHandler(uri, localName, qName, attributes);
		}
		else if (qName.trim().equals("item") && itemHandler != null)
		{
			// 开始普通节点标签
			// 如果当前元素是<item>，切换XML解析器的回调代理到ItemHandler
			reader.setContentHandler(itemHandler);
			itemHandler.startElementFromParentHandler(uri, localName, qName, attributes);
		}
	}

}

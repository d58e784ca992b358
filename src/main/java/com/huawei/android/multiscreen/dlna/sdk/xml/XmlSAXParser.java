/*
 * Parses a browse-result XML string with SAX and returns the SQL statements, bound values and
 * event flags that the handlers build. The string is encoded as UTF-8 bytes and read by a new
 * XMLReader whose content handler is a new DocHandler, so no handler state carries over between
 * calls. The result is null for empty input or when parser setup or parsing throws. Each failure
 * type is logged separately.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler.DocHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 使用 SAX解析xml<br>
 * 
 */

public class XmlSAXParser
{
	private static final String TAG = "XmlSAXParser";

	/**
	 * 使用 SAX解析xml
	 * 
	 * @param xmlStr
	 *            xml字符串
	 * 
	 */

	public static ParseResult parseXML(String xmlStr, int deviceID, boolean isNeedUpdate)
	{
		ParseResult resultObj = null;

		// Null or empty input returns null before any parser is built.
		if (TextUtils.isEmpty(xmlStr)) return resultObj;

		ByteArrayInputStream inputStream = null;
		try
		{
			// Encoding the string as UTF-8 bytes gives the parser a byte stream to read.
			inputStream = new ByteArrayInputStream(xmlStr.getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = spf.newSAXParser();
			if (sp == null) return resultObj;

			XMLReader xr = sp.getXMLReader();
			if (xr == null) return resultObj;

			// deviceID and isNeedUpdate pass through to the child handlers that build the
			// statements.
			DocHandler dh = new DocHandler(xr, deviceID, isNeedUpdate);

			xr.setContentHandler(dh);
			// The call returns only after the whole document has been read. By then the handlers
			// have filled the lists and set the event byte.
			xr.parse(new InputSource(inputStream));

			List<String> sqls = dh.getSQLs();
			List<String[]> values = dh.getValues();
			byte event = dh.getEvent();

			// The result holds the handler's own lists, not copies.
			resultObj = new ParseResult(sqls, values, event);
		}
		catch (FactoryConfigurationError e)
		{
			DebugLog.e(TAG, "XmlSAXParser.parseXml FactoryConfigurationError");
		}
		catch (ParserConfigurationException e)
		{
			DebugLog.e(TAG, "XmlSAXParser.parseXml ParserConfigurationException");
		}
		catch (SAXException e)
		{
			DebugLog.e(TAG, "XmlSAXParser.parseXml SAXException");
		}
		catch (IOException e)
		{
			DebugLog.e(TAG, "XmlSAXParser.parseXml IOException");
		}
		catch (Exception e)
		{
			DebugLog.e(TAG, "XmlSAXParser.parseXml Exception");
		}
		finally
		{
			try
			{
				// The stream is closed whether parsing succeeded or not.
				inputStream.close();
			}
			catch (IOException e)
			{
				DebugLog.e(TAG, "parseXML() has IOException");
			}
		}

		return resultObj;
	}
}

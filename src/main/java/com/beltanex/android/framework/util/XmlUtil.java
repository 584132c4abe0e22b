/*
 * Collects <string name="...">text</string> entries from a compiled XML resource by walking parser
 * events to END_DOCUMENT. Entries with an empty name or text are skipped, and a repeated name
 * keeps its last value. A parse error returns what was gathered so far, and a null parser gives an
 * empty map.
 */
package com.beltanex.android.framework.util;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

	public static Map<String, String> parserServerErrorCode(XmlResourceParser xrp) {
		Map<String, String> tempMap = new HashMap<String, String>();
		try {
			if (xrp != null) {
				while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (xrp.getEventType() == XmlResourceParser.START_TAG) {
						if (xrp.getName().equals("string")) {
							String key = xrp.getAttributeValue(null, "name");
							String value = xrp.nextText();
							if (StringUtil.notEmpty(key) && StringUtil.notEmpty(value)) {
								tempMap.put(key, value);
							}
						}
					}
					xrp.next();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempMap;
	}
}

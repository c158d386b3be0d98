package com.braladex.fullholybibleniv;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {

	/**
	 * Returns the element text. If the parser is not then on END_TAG, it moves to the
	 * next tag.
	 */
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Matches attribute names case-insensitively and returns the first match. Returns "" for a
	 * null or empty name or when nothing matches.
	 */
	public static String readAttribute(XmlPullParser parser, String attribute) {
		int attributeCount;
		if (attribute != null && !"".equals(attribute) && (attributeCount = parser.getAttributeCount()) > 0) {
			for (int i = 0; i < attributeCount; ++i) {
				if (!attribute.equalsIgnoreCase(parser.getAttributeName(i))) continue;
				return parser.getAttributeValue(i);
			}
		}
		return "";
	}

}

package com.veldelin.ui.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/** 解析版本信息：<update><version/><url/><description/></update> */
public class XmlUtil {

	/** 返回 {最新版本号, 安装包地址, 更新说明} */
	public static String[] updateXml(InputStream is) throws Exception {
		String[] update = new String[3];
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("version".equals(parser.getName())) {
				update[0] = parser.nextText().trim();
			} else if ("url".equals(parser.getName())) {
				update[1] = parser.nextText().trim();
			} else if ("description".equals(parser.getName())) {
				update[2] = parser.nextText().trim();
			}
		}
		return update;
	}
}

/*
 * Reads the version, url and description texts from an update XML stream into a new UpdataInfo,
 * decoding the stream as UTF-8.
 */
package com.evdeto.jltpay.utils;

import android.util.Xml;

import com.evdeto.jlpay.entity.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器的版本更新信息：
 * &lt;info&gt;&lt;version&gt;..&lt;/version&gt;&lt;url&gt;..&lt;/url&gt;&lt;description&gt;..&lt;/description&gt;&lt;/info&gt;
 */
public class UpdataInfoParser {

    /**
     * Malformed XML throws to the caller; the stream is not closed here, so the caller still owns
     * it.
     */
    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            // Tags are matched at any depth, and a repeated tag overwrites the earlier value; a
            // missing tag leaves that field unset.
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("version".equals(name)) {
                    info.setVersion(parser.nextText());
                } else if ("url".equals(name)) {
                    info.setUrl(parser.nextText());
                } else if ("description".equals(name)) {
                    info.setDescription(parser.nextText());
                }
            }
            type = parser.next();
        }
        return info;
    }
}

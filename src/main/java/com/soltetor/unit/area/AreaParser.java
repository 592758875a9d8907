/*
 * Reads the bundled asset addr.plist as XML with a pull parser and returns one Province per dict
 * element, each with its name and City list, in document order. A single current Province is
 * filled while its dict is open and appended when the dict closes. If any exception occurs, or
 * closing the stream fails, the method returns null rather than a partial list.
 */
package com.soltetor.unit.area;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AreaParser {

    public static List<Province> getProvincesList(Context context) {
        List<Province> provinces = new ArrayList<Province>();
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        // Current open dict. It is null between dicts, so the guarded depth-4 array and string
        // tags outside a dict are ignored.
        Province province = null;
        try {
            is = assetManager.open("addr.plist");
            // 获取xmlPullParser实例
            XmlPullParser pullParser = Xml.newPullParser();
            // 为xmlPullParser设置要解析的xml数据
            pullParser.setInput(is, "utf-8");
            // 获取事件类型
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // Depth decides meaning: a string at depth 4 is the province name, an array at
                    // depth 4 starts its city list, and a string at depth 5 is one city. The array
                    // must come before the city strings, or add throws and the whole result
                    // becomes null.
                    case XmlPullParser.START_TAG:
                        // For example, in plist(depth 1) > array(2) > dict(3) > string(4) "P",
                        // array(4) > string(5) "C1", the dict makes the province, "P" names it,
                        // the inner array creates its list and "C1" is added. The outer array at
                        // depth 2 is skipped by the depth check.
                        if ("dict".equals(pullParser.getName())) {
                            province = new Province();
                        } else if ("array".equals(pullParser.getName()) && pullParser.getDepth() == 4) {
                            if (province != null)
                                province.cities = new ArrayList<City>();
                        } else if ("string".equals(pullParser.getName()) && pullParser.getDepth() == 4) {
                            if (province != null)
                                province.name = pullParser.nextText();
                        } else if ("string".equals(pullParser.getName()) && pullParser.getDepth() == 5) {
                            City city = new City();
                            city.name = pullParser.nextText();
                            if (province != null)
                                province.cities.add(city);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("dict".equals(pullParser.getName())) {
                            // The province is appended only here, on the closing dict, and then
                            // reset so later tags cannot modify it.
                            provinces.add(province);
                            province = null;
                        }
                        break;
                }
                // nextText leaves the parser on the string's END_TAG, so next() resumes after it
                // and the switch never sees that END_TAG.
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // Null signals failure, so callers must handle a null list as well as an empty one.
            provinces = null;
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Even a fully parsed list is discarded if close fails.
                    provinces = null;
                    e.printStackTrace();
                }
            }
        }
        return provinces;
    }
}

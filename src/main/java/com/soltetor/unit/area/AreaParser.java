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

    /**
     * Reads addr.plist from assets and builds one Province per dict element. Returns null if
     * opening, parsing or closing fails.
     */
    public static List<Province> getProvincesList(Context context) {
        List<Province> p_list = new ArrayList<Province>();
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        Province mProvince = null;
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
                    // Literals 2 and 3 are the START_TAG and END_TAG values. Depth decides
                    // meaning: a string at depth 4 is the province name, an array at depth 4
                    // starts its city list, and a string at depth 5 is one city. The array must
                    // come before the city strings, or add throws and the whole result becomes
                    // null.
                    case 2:// START_TAG
                        if ("dict".equals(pullParser.getName())) {
                            mProvince = new Province();
                        } else if ("array".equals(pullParser.getName()) && pullParser.getDepth() == 4) {
                            if (mProvince != null)
                                mProvince.cities = new ArrayList<City>();
                        } else if ("string".equals(pullParser.getName()) && pullParser.getDepth() == 4) {
                            if (mProvince != null)
                                mProvince.name = pullParser.nextText();
                        } else if ("string".equals(pullParser.getName()) && pullParser.getDepth() == 5) {
                            City city = new City();
                            city.name = pullParser.nextText();
                            if (mProvince != null)
                                mProvince.cities.add(city);
                        }
                        break;
                    case 3:// END_TAG
                        // The province is stored only when its dict closes, then cleared so stray
                        // tags are ignored.
                        if ("dict".equals(pullParser.getName())) {
                            p_list.add(mProvince);
                            mProvince = null;
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            p_list = null;
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    p_list = null;
                    e.printStackTrace();
                }
            }
        }
        return p_list;
    }
}

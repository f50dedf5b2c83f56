/*
 * Stand-in for Apache Cordova 2.x's Config (not served in the 2.x API this app calls): reads
 * res/xml/config.xml, its start page and its plugins.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

public class Config {

    private static String startPage = "index.html";
    private static final Map<String, String> plugins = new HashMap<String, String>();

    public static void init(Activity activity) throws Exception {
        XmlResourceParser xml = activity.getResources().getXml(
                activity.getResources().getIdentifier("config", "xml", activity.getPackageName()));
        for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlResourceParser.START_TAG && "content".equals(xml.getName())) {
                startPage = xml.getAttributeValue(null, "src");
            } else if (event == XmlResourceParser.START_TAG && "plugin".equals(xml.getName())) {
                plugins.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
            }
        }
        xml.close();
    }

    public static String getStartUrl() {
        return "file:///android_asset/www/" + startPage;
    }

    /**
     * @return the class name of the plugin of that name, null when config.xml has none
     */
    public static String getPluginClass(String name) {
        return plugins.get(name);
    }
}

package com.bridato.syncdrive.android.ui.p2p.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * One recommended app of R.xml.app_recommendations: its id, name, store URL, package (bundle),
 * icon drawable name and any name/value properties.
 */
public class XmlApprecomendationParser$AppModel {
    public String id;
    public String appName;
    public String url;
    public String packageName;
    public String iconName;
    public final Map<String, String> properties = new HashMap<>();
}

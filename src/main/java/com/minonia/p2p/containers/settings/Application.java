/*
 * Wraps one application's settings entry. It is either parsed from a JSON object by the base
 * class, or built from name, package, version, category and description strings stored under
 * matching keys.
 */
package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Application extends SettingsBase
{
    public Application(JSONObject in) throws JSONException
    {
        super(in);
    }

	public Application(final String name, final String appPackage, final String version,
                final String category, final String description, final Icon icon)
    {
        put("name", name);
        put("package", appPackage);
        put("version", version);
        put("category", category);
        put("description", description);
	}
}

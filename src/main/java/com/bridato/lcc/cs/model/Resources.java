/*
 * Holds two lists, links and resources, as a name-keyed record. "link" and "resource" append
 * through addValue, getValue returns the live Vectors, addProperty describes both names, and other
 * names go to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Resources extends CSObject  {
	protected Vector links=new Vector();
	protected Vector resources=new Vector();
public Resources() {
		type = "Resources";
     key = "http://cloud.share.example/ns/1.0"; 
	}

	@Override
	public final void addValue(String name, Object object)  {
		// Each call adds one element with no cast and no duplicate check. For example, n calls
		// with "resource" leave a Vector of n elements in arrival order.
		if("link".equals(name)) {
			links.addElement(object);
		}else
		if("resource".equals(name)) {
			resources.addElement(object);
		}else

			super.addValue(name, object);
	}

	@Override
	public final Object getValue(String name)  {
		if("link".equals(name))
			return links;
		else
		if("resource".equals(name))
			return resources;

		else
			return super.getValue(name);
	}

	@Override
	public final void addProperty(String name,PropertyInfo pi) {
	    pi.key = "com.bridato.lcc.cs.model.Resources";
        pi.namespace = "http://cloud.share.example/ns/1.0"; 
		// Both entries are lists and set itemType to their element class name.
		if("link".equals(name)) {
			pi.name = "link";
			pi.type = "java.util.Vector";
		        pi.itemType = "com.bridato.lcc.cs.model.Link";
			pi.flags = 8;
		} else 
		if("resource".equals(name)) {
			pi.name = "resource";
			pi.type = "java.util.Vector";
		        pi.itemType = "com.bridato.lcc.cs.model.Resource";
			pi.flags = 8;
		} else 

			 super.addProperty(name, pi);
	}

	private  final static String[] fieldNames = {
		"link",
		"resource"
			};

	@Override
	public final String[] getTags() {
		return fieldNames;
	}
}

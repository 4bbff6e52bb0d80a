/*
 * Holds a name and MIME type fixed at construction, plus a width and height that stay null until
 * set. It is serializable, and toString prints only the dimensions that have been set.
 */
package com.minonia.configs;

import java.io.Serializable;

public class Recipe implements Serializable {

    private static final long serialVersionUID = -2428921544148981092L;
    private String mName;
    private String mMimeType;
	private Integer mWidth;
	private Integer mHeight;

    public Recipe(final String name, final String mimeType) {
    	mName = name;
    	mMimeType = mimeType;
    }

	public String getName() {
		return mName;
	}

	public String getMimeType() {
		return mMimeType;
	}

    @Override
    public String toString() {
    	// Each part ends in a comma, so name a, type b and width 10 give "name = a,mimeType =
    	// b,width = 10,".
    	StringBuilder result = new StringBuilder();
    	result.append("name = " + mName + ",");
    	result.append("mimeType = " + mMimeType + ",");
    	if (mWidth != null) {
    		result.append("width = " + mWidth + ",");
    	}
    	if (mHeight != null) {
    		result.append("height = " + mHeight + ",");
    	}

    	return result.toString();
    }

    public void setWidth(final Integer width) {
    	mWidth = width;
    }

    public Integer getWidth() {
    	return mWidth;
    }

    public void setHeight(final Integer height) {
    	mHeight = height;
    }

    public Integer getHeight() {
    	return mHeight;
    }
}

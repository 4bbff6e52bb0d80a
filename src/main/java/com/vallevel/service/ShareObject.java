package com.vallevel.service;

/**
 * An object a component publishes, under a name, to the components created after it.
 */
public class ShareObject {

    private final String name;
    private final Object shareObject;

    public ShareObject(String name, Object shareObject) {
        this.name = name;
        this.shareObject = shareObject;
    }

    public String getName() {
        return name;
    }

    public Object getShareObject() {
        return shareObject;
    }
}

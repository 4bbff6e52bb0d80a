/*
 * Storage object of type FOLDER that holds a list of child objects. The list is created on the
 * first addChild, so getChildren returns null until a child is added.
 */
package com.minonia.mct.sdk.transfer;

import java.util.ArrayList;

public class Folder extends StorageObject {
    private ArrayList<StorageObject> children;

    public Folder(String path) {
        super(path);
    }

    public final void addChild(StorageObject newChild) {
        if (children == null) {
            children = new ArrayList<>();
        }

        children.add(newChild);
    }

    public final ArrayList<StorageObject> getChildren() {
        return children;
    }

    @Override
    public final String getType() {
        return "FOLDER";
    }
}

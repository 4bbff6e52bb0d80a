package com.vallevel.api.userdirectory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The user's storage on the server: space, and the number of items by content type. */
public class Storage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kinds of content counted. */
    public enum Type {
        ALL, CONTACT, CONTACT_NO_ACCOUNT, EVENT, AUDIO, IMAGE, VIDEO, TRASH, DOC, MULTIMEDIA, SMS, MMS, CALLLOG
    }

    /** The count of one kind of content. */
    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public Type _type;
        public long _number;
        public long _usedSpace;
    }

    public long _availableSpace;
    public long _usedSpace;
    public List<Data> _datas = new ArrayList<Data>();
}

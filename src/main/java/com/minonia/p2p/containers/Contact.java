package com.minonia.p2p.containers;

import java.io.Serializable;
import java.util.HashMap;

/** One contact as exchanged by /getcontacts. */
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String accountName;
    private final String accountType;
    private final String group;
    private final String displayName;
    private final HashMap<String, String> phone;
    private final HashMap<String, String> email;

    public Contact(String id, String accountName, String accountType, String group, String displayName) {
        this(id, accountName, accountType, group, displayName, new HashMap<String, String>(), new HashMap<String, String>());
    }

    public Contact(String id, String accountName, String accountType, String group, String displayName,
            HashMap<String, String> phone, HashMap<String, String> email) {
        this.id = id;
        this.accountName = accountName;
        this.accountType = accountType;
        this.group = group;
        this.displayName = displayName;
        this.phone = phone;
        this.email = email;
    }

    public final String getId() {
        return id;
    }

    public final String getAccountName() {
        return accountName;
    }

    public final String getAccountType() {
        return accountType;
    }

    public final String getGroup() {
        return group;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final HashMap<String, String> getPhone() {
        return phone;
    }

    public final HashMap<String, String> getEmail() {
        return email;
    }
}

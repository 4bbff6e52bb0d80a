package com.vallevel.api.remoteaccess;

import java.util.List;

/** The address book's activity over one period: its start date, the contacts changed, their icons. */
public interface IContactActivity {

    long getDate();

    int getCount();

    List<String> getIcons();
}

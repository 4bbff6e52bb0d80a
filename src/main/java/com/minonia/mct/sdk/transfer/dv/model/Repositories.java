package com.minonia.mct.sdk.transfer.dv.model;

import java.util.List;

/** The user's repositories (the store answers with "repositories"; some answers use "items"). */
public class Repositories {
    public List<Repository> repositories;
    public List<Repository> items;
}

package com.vallevel.service.pushnotification.parameters;

import java.util.ArrayList;

/**
 * A sync asked by a push: the databases by id or by connector (server URI) name, and how.
 */
public class SyncParameters {
    public int syncCommand;
    public int[] dbIds;
    public ArrayList<String> connectors;
    public int[] syncModes;
    public boolean resume;
    public int syncType;
    public boolean retry;
    public boolean stopIfNoChange;
    public String mainType;

    /** SAN data source codes and flags. */
    public int[] codes;
    public int mode;
    public String filter;
    public boolean forceSync;
    public int priority;
    public boolean fromServer;
    public boolean initialSync;

    /** Proprietary SMS: the profile tag ("backup", "restore", "sync") and flags. */
    public String syncTag;
    public int option;
    public boolean flagD;
    public boolean flagF;
    public boolean flagG;
}

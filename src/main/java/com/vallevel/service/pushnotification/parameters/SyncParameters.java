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
    /** The profile: "backup", "restore" or "sync". */
    public String mainType;

    /** SAN flags. */
    public String filter;
    public boolean forceSync;
    public boolean fromServer;
    public boolean initialSync;

    /** Proprietary SMS flags. */
    public boolean flagD;
    public boolean flagF;
    public boolean flagG;
}

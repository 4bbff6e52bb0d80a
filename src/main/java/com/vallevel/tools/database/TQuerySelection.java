package com.vallevel.tools.database;

import java.util.ArrayList;
import java.util.List;

/** A SQL where clause under construction, with its '?' arguments in order. */
public class TQuerySelection {

    public final StringBuilder selection = new StringBuilder();
    public List<String> args = new ArrayList<String>();

    /** Appends the other selection and its arguments. */
    public TQuerySelection append(TQuerySelection other) {
        selection.append(other.selection);
        if (other.args != null) {
            args.addAll(other.args);
        }
        return this;
    }

    public String[] getArgs() {
        return args == null || args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}

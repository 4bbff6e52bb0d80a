package com.vallevel.service.pushnotification.parameters;

import java.util.ArrayList;

/** A command sent by a push SMS. */
public class CommandParameters {
    public int commandType;
    public String commandArgument;
    public int option;
    public ArrayList<String> commandParams;
}

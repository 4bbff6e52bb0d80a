package com.minonia.mct.sdk.content.extraction.messages;

import com.minonia.mct.sdk.content.extraction.MctJsonStreamParser.AttrPair;

import java.util.ArrayList;
import java.util.List;

/**
 * An attachment as read from the messages JSON stream: its plain fields and its attributes.
 */
public class MessageAttachment {
    public List<AttrPair> pairs = new ArrayList<AttrPair>();
    public List<AttrPair> attributes = new ArrayList<AttrPair>();
}

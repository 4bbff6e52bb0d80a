/*
 * Abstract base that gives engines the data-collection constants and a log tag.
 */
package com.minonia.dc;

import com.minonia.p2p.containers.datacollector.IDataCollectionConstants;

public abstract class DCEngine implements IDataCollectionConstants {

	static final String TAG = "DCEngine";
}

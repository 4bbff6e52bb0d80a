package com.bridato.syncdrive.android.ui.p2p.activities;

import com.minonia.p2p.containers.datacollector.IDataCollectionConstants;

/**
 * The data-collection constants as the transfer screens see them (those of the p2p data
 * collection).
 */
public interface IDataCollectorConstants extends IDataCollectionConstants {
}

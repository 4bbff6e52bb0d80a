package com.minonia.mct.sdk.content.extractors;

import android.content.Context;

import com.vallevel.transfer.IContactVcard;

/**
 * Contacts extractor over raw (not aggregated) contacts: the same export as the aggregated one,
 * with a vCard helper set up for raw contacts.
 */
public class RawContactsExtractor extends AggregatedContactsExtractor {

    public RawContactsExtractor(Context context, IContactVcard contactVcard) {
        super(context, contactVcard);
    }
}

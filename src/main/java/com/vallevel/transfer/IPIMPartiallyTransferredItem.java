package com.vallevel.transfer;

import java.util.List;

/** A contact that was imported without some of its fields. */
public interface IPIMPartiallyTransferredItem {

    String getDisplayName();

    List<IPIMNotTransferredField> getNotTransferredFields();
}

package com.vallevel.transfer.server.handler.pim;

import com.vallevel.transfer.IPIMNotTransferredField;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;

import java.util.ArrayList;
import java.util.List;

/** A contact of the import that was written without some fields. */
public class PIMPartiallyTransferredItemImpl implements IPIMPartiallyTransferredItem {

    protected String name;
    protected boolean transferedDataWkFlag;
    protected Object dataInternalID;
    protected List<IPIMNotTransferredField> listOfNotTransferredFields = new ArrayList<IPIMNotTransferredField>();

    @Override
    public final String getDisplayName() {
        return name;
    }

    @Override
    public final List<IPIMNotTransferredField> getNotTransferredFields() {
        return listOfNotTransferredFields;
    }
}

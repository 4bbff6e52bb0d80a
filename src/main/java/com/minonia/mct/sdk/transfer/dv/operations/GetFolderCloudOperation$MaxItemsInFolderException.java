package com.minonia.mct.sdk.transfer.dv.operations;

/**
 * A folder listing grew past the allowed number of entries.
 */
public class GetFolderCloudOperation$MaxItemsInFolderException extends Exception {
    final GetFolderCloudOperation operation;

    GetFolderCloudOperation$MaxItemsInFolderException(GetFolderCloudOperation operation, String message) {
        super(message);
        this.operation = operation;
    }
}

package com.minonia.mct.sdk.transfer;

import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Progress;
import com.minonia.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the source's listing of one folder; getResult blocks until it arrives (null on error).
 */
public class GetFolderCallback implements IItemCollectionCallback {
    private final Log log;
    private final Folder folder;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile ItemCollection result;

    public GetFolderCallback(Log log, Folder folder) {
        this.log = log;
        this.folder = folder;
    }

    @Override
    public void onSuccess(ItemCollection col) {
        result = col;
        done.countDown();
    }

    @Override
    public void onError(P2PException e) {
        log.debug("GetFolderCallback", "getFolder(%s) failed: %s", folder, e);
        done.countDown();
    }

    @Override
    public void onProgressMessage(int percents, String partialInventory) {
    }

    @Override
    public void onProgress(int percents, Progress progress) {
    }

    @Override
    public void onUnauthorized() {
        log.debug("GetFolderCallback", "getFolder(%s) unauthorized", folder);
        done.countDown();
    }

    public final ItemCollection getResult() {
        try {
            done.await(120, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}

/*
 * Runs many GetItem requests on plain threads in one of three modes, chosen in order. A non-null
 * items list starts one thread per item. Otherwise a non-null stack is drained by a bounded pool
 * of workers that pop under a lock on the stack. Otherwise threadCount threads keep issuing
 * requests until the callback reports cancellation. getCallback is synchronized and is read before
 * each further request, so cancellation stops the stack and unbounded workers.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.callbacks.IGetMultipleItemsCallback;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.Status;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class GetMultipleItems extends CallbackRequestHandler
{
    IGetMultipleItemsCallback callback;
    List<Item> items;
    Stack<Item> stack;
    private Status status;
    /**
     * Worker count for the stack and unbounded modes; the items-list mode ignores it.
     */
    int threadCount;
    
    protected GetMultipleItems() {
        super(null, null, null, null, null, 0);
    }
    
    final synchronized IGetMultipleItemsCallback getCallback() {
        return this.callback;
    }
    
    @Override
    protected final void execute() {
        final List<Item> items = this.items;
        if (items != null) {
            // one thread per requested item
            for (final Item item : items) {
                // Threads are unbounded here: a list of 50 items starts 50 threads at once, and
                // none checks cancellation.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GetMultipleItems.this.createItemRequest(item).execute();
                    }
                }).start();
            }
            return;
        }
        if (this.stack != null) {
            this.startStackThreads();
            return;
        }
        this.startThreads();
    }
    
    final GetItem createItemRequest(final Item item) {
        // Each GetItem reuses this handler's logging, configuration, peer, token, encryption and
        // timeout, plus its status; the callback passed in has empty method bodies.
        return new GetItem(this.logging, this.configuration, this.peer, this.token, this.status, this.encryption, this.timeout, item, new IGetItemCallback() {
            @Override
            public final void onError(final P2PException e) {
            }

            @Override
            public final void onSuccess(final InputStream inputStream, final Map<String, List<String>> map) {
            }

            @Override
            public final void onAuthFailure() {
            }
        });
    }
    
    private void startStackThreads() {
        int n;
        // Never starts more workers than there are items; with threadCount 4 and 2 stacked items,
        // 2 workers start.
        if (this.threadCount > this.stack.size()) {
            n = this.stack.size();
        }
        else {
            n = this.threadCount;
        }
        for (int i = 0; i < n; ++i) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // workers share the stack until it is empty or the callback cancels
                    Item item;
                    // Popping under the stack's lock keeps two workers from taking the same item.
                    synchronized (GetMultipleItems.this.stack) {
                        if (GetMultipleItems.this.stack.empty()) {
                            item = null;
                        }
                        else {
                            item = GetMultipleItems.this.stack.pop();
                        }
                    }
                    // Cancellation is checked before each request; an item already popped when
                    // cancellation is seen is not requested and not pushed back.
                    while (item != null && !GetMultipleItems.this.getCallback().isCancelled()) {
                        GetMultipleItems.this.createItemRequest(item).execute();
                        synchronized (GetMultipleItems.this.stack) {
                            if (GetMultipleItems.this.stack.empty()) {
                                item = null;
                            }
                            else {
                                item = GetMultipleItems.this.stack.pop();
                            }
                        }
                    }
                }
            }).start();
        }
    }
    
    private void startThreads() {
        for (int i = 0; i < this.threadCount; ++i) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each thread loops with no item until the callback reports cancellation.
                    while (!GetMultipleItems.this.getCallback().isCancelled()) {
                        GetMultipleItems.this.createItemRequest(null).execute();
                    }
                }
            }).start();
        }
    }
}

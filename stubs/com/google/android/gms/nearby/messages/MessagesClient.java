/*
 * Stand-in for play-services-nearby's MessagesClient (served by no registry): an in-JVM registry
 * of published messages and subscribed listeners, one client per owner (activity). A listener hears
 * the messages of every other owner: those already published when it subscribes, then each new one.
 */
package com.google.android.gms.nearby.messages;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class MessagesClient {

    private static final Map<Object, MessagesClient> CLIENTS = new IdentityHashMap<Object, MessagesClient>();

    private final List<Message> published = new ArrayList<Message>();
    private final List<MessageListener> listeners = new ArrayList<MessageListener>();

    private MessagesClient() {
    }

    public static MessagesClient forOwner(Object owner) {
        synchronized (CLIENTS) {
            MessagesClient client = CLIENTS.get(owner);
            if (client == null) {
                client = new MessagesClient();
                CLIENTS.put(owner, client);
            }
            return client;
        }
    }

    private static List<MessagesClient> others(MessagesClient self) {
        List<MessagesClient> result = new ArrayList<MessagesClient>();
        for (MessagesClient client : CLIENTS.values()) {
            if (client != self) {
                result.add(client);
            }
        }
        return result;
    }

    public Task<Void> publish(Message message, PublishOptions options) {
        List<MessageListener> receivers = new ArrayList<MessageListener>();
        synchronized (CLIENTS) {
            published.add(message);
            for (MessagesClient other : others(this)) {
                receivers.addAll(other.listeners);
            }
        }
        for (MessageListener listener : receivers) {
            listener.a(message);
        }
        return Task.forResult(null);
    }

    public Task<Void> subscribe(MessageListener listener, SubscribeOptions options) {
        List<Message> found = new ArrayList<Message>();
        synchronized (CLIENTS) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            for (MessagesClient other : others(this)) {
                found.addAll(other.published);
            }
        }
        for (Message message : found) {
            listener.a(message);
        }
        return Task.forResult(null);
    }

    public Task<Void> unsubscribe(MessageListener listener) {
        synchronized (CLIENTS) {
            listeners.remove(listener);
        }
        return Task.forResult(null);
    }
}

/*
 * Stand-in for play-services-nearby's MessagesClient (served by no registry): the phones of this
 * machine share one folder, "nearby-stand-in" under java.io.tmpdir, where each published message is
 * a file named by the time it expires (its strategy's TTL), its phone and its client. A phone is a
 * process (or a Robolectric sandbox: each loads its own copy of this class), with one client per
 * owner (activity). A listener hears, once each, the live messages of the other phones: those there
 * when it subscribes, then the new ones each time a client of its phone publishes or subscribes. A
 * message is dropped when it expires, when its process has ended, and when its owner's application
 * is no longer the one running (Robolectric starts a new one for each test); such a client
 * publishes and hears nothing more.
 */
package com.google.android.gms.nearby.messages;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MessagesClient {

    private static final File FOLDER = new File(System.getProperty("java.io.tmpdir"), "nearby-stand-in");
    /** This phone: the process id and a token of this copy of the class. */
    private static final String PHONE = ProcessHandle.current().pid() + "-" + UUID.randomUUID().toString().substring(0, 8);

    private static final Map<Object, MessagesClient> CLIENTS = new IdentityHashMap<Object, MessagesClient>();
    /** Each listener of this phone and the messages (file names) it has heard. */
    private static final Map<MessageListener, Set<String>> HEARD = new IdentityHashMap<MessageListener, Set<String>>();
    private static int clientCount;
    private static int messageCount;

    private final Object owner;
    private final String id;
    private final Set<MessageListener> listeners = Collections.newSetFromMap(new IdentityHashMap<MessageListener, Boolean>());

    private MessagesClient(Object owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    public static MessagesClient forOwner(Object owner) {
        synchronized (CLIENTS) {
            MessagesClient client = CLIENTS.get(owner);
            if (client == null) {
                client = new MessagesClient(owner, PHONE + "-" + (++clientCount));
                CLIENTS.put(owner, client);
            }
            return client;
        }
    }

    public Task<Void> publish(Message message, PublishOptions options) {
        long expires = System.currentTimeMillis() + options.getStrategy().ttlSeconds * 1000L;
        synchronized (CLIENTS) {
            if (!hasLeft(this)) {
                String name = String.format(Locale.ROOT, "%013d-%s-%d", expires, id, ++messageCount);
                try {
                    FOLDER.mkdirs();
                    File part = new File(FOLDER, name + ".part");
                    Files.write(part.toPath(), message.getContent());
                    Files.move(part.toPath(), new File(FOLDER, name + ".msg").toPath(), StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        deliver();
        return Task.forResult(null);
    }

    public Task<Void> subscribe(MessageListener listener, SubscribeOptions options) {
        synchronized (CLIENTS) {
            listeners.add(listener);
        }
        deliver();
        return Task.forResult(null);
    }

    public Task<Void> unsubscribe(MessageListener listener) {
        synchronized (CLIENTS) {
            listeners.remove(listener);
        }
        return Task.forResult(null);
    }

    /** True when the owner is an activity of an application that is no longer the running one. */
    private static boolean hasLeft(MessagesClient client) {
        Application running = ActivityThread.currentApplication();
        return client.owner instanceof Activity && running != null && ((Activity) client.owner).getApplication() != running;
    }

    /**
     * Drops the clients that have left and the messages that are no longer live, then hands each
     * listener of this phone the live messages of the other phones that it has not heard yet.
     */
    private static void deliver() {
        List<MessageListener> receivers = new ArrayList<MessageListener>();
        List<Message> messages = new ArrayList<Message>();
        synchronized (CLIENTS) {
            Set<String> clients = new HashSet<String>();
            Map<MessageListener, Set<String>> heard = new IdentityHashMap<MessageListener, Set<String>>();
            for (Iterator<MessagesClient> it = CLIENTS.values().iterator(); it.hasNext();) {
                MessagesClient client = it.next();
                if (hasLeft(client)) {
                    it.remove();
                    continue;
                }
                clients.add(client.id);
                for (MessageListener listener : client.listeners) {
                    heard.put(listener, HEARD.containsKey(listener) ? HEARD.get(listener) : new HashSet<String>());
                }
            }
            HEARD.clear();
            HEARD.putAll(heard);
            String[] names = FOLDER.list();
            names = names == null ? new String[0] : names;
            Arrays.sort(names);
            List<String> live = new ArrayList<String>();
            for (String name : names) {
                String[] parts = name.split("-");
                if (!name.endsWith(".msg") || parts.length != 5) {
                    continue;
                }
                boolean ours = name.contains("-" + PHONE + "-");
                if (Long.parseLong(parts[0]) < System.currentTimeMillis() || !ProcessHandle.of(Long.parseLong(parts[1])).isPresent()
                        || (ours && !clients.contains(parts[1] + "-" + parts[2] + "-" + parts[3]))) {
                    new File(FOLDER, name).delete();
                    continue;
                }
                live.add(name);
                for (Map.Entry<MessageListener, Set<String>> listener : HEARD.entrySet()) {
                    if (!ours && listener.getValue().add(name)) {
                        try {
                            messages.add(new Message(Files.readAllBytes(new File(FOLDER, name).toPath())));
                            receivers.add(listener.getKey());
                        } catch (IOException e) {
                            listener.getValue().remove(name); // dropped meanwhile by another phone
                        }
                    }
                }
            }
            for (Set<String> heardNames : HEARD.values()) {
                heardNames.retainAll(live);
            }
        }
        for (int i = 0; i < receivers.size(); i++) {
            receivers.get(i).onFound(messages.get(i));
        }
    }
}

package com.minonia.mct.sdk.messaging.android.mms.transaction;

import java.util.ArrayList;
import java.util.List;

/** Keeps the observers of a transaction and tells them when it finishes. */
public abstract class Observable {

    private final List<Observer> observers = new ArrayList<Observer>();

    public void attach(Observer observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public void detach(Observer observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void notifyObservers() {
        List<Observer> copy;
        synchronized (observers) {
            copy = new ArrayList<Observer>(observers);
        }
        for (Observer observer : copy) {
            observer.onTransactionFinished(this);
        }
    }
}

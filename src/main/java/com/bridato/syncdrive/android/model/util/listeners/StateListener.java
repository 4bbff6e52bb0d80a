package com.bridato.syncdrive.android.model.util.listeners;

/**
 * A listener of an AbstractStateReceiver; only listening ones are told about changes.
 */
public interface StateListener {
    boolean isListening();
}

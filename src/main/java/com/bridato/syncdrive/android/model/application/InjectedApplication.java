package com.bridato.syncdrive.android.model.application;

/**
 * The application that owns the object graph; activities, dialogs and receivers inject themselves
 * through it.
 */
public interface InjectedApplication {
    void inject(Object target);
}

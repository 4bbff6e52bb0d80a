package com.bridato.syncdrive.android.model.configuration;

public enum ApplicationState {
    RUNNING, EXITING, CRASHED, STARTING
}

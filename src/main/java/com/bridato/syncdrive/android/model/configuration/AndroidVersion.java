package com.bridato.syncdrive.android.model.configuration;

public enum AndroidVersion {
    AFTER_1_5_VERSION, AFTER_2_0_VERSION, NOT_SUPPORTED
}

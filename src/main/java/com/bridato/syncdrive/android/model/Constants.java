package com.bridato.syncdrive.android.model;

/**
 * Keys shared by the screens that implement it.
 */
public interface Constants {
}

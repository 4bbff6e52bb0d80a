package com.bridato.syncdrive.android.model.application;

/**
 * Implemented by the screens that are told about errors the model raises.
 */
public interface ErrorListener {
}

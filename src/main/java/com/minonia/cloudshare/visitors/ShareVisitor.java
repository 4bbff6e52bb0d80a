package com.minonia.cloudshare.visitors;

/**
 * Visits share items to show them in a list row.
 */
public interface ShareVisitor {
}

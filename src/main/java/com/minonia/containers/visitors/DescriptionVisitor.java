package com.minonia.containers.visitors;

/**
 * Visits items to show them in a list row.
 */
public interface DescriptionVisitor {
}

package com.vallevel.tools;

/**
 * Thrown by an enumeration whose next element cannot be read; carries the id of that element.
 */
public class InvalidNextElementException extends RuntimeException {

    private final String id;

    public InvalidNextElementException(String message, String id) {
        super(message);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

/*
 * Declares a class holding only one private static String field, installationId.
 */
package com.bridato.syncdrive.android.model.device;

public class Installation {

    private static String installationId;

}

/*
 * Holds only a package-visible log tag set to the class's simple name.
 */
package com.minonia.mct.utils;

public class NetworkProvider {

    final static String TAG = NetworkProvider.class.getSimpleName();
}

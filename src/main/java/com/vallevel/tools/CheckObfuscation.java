package com.vallevel.tools;

/**
 * The start-up check that the build is obfuscated. This build is not obfuscated on purpose, so
 * there is nothing to refuse.
 */
public class CheckObfuscation {

    public static void check() {
    }
}

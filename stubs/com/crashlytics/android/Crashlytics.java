/*
 * Stand-in for the Crashlytics crash reporter (served by no registry): a kit that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

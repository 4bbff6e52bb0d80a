/*
 * Stand-in for a Fabric kit (served by no registry): a component Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

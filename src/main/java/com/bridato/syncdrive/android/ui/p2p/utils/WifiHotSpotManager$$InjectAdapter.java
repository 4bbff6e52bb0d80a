/*
 * Dagger binding that builds WifiHotSpotManager through its injected constructor, with the true
 * flag marking it as a singleton binding. attach must resolve the Context and Log bindings before
 * get is called. getDependencies reports those same two bindings to the graph.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.content.Context;

import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class WifiHotSpotManager$$InjectAdapter extends Binding<WifiHotSpotManager>
{
  private Binding<Context> contextBinding;
  private Binding<Log> logBinding;

  public WifiHotSpotManager$$InjectAdapter()
  {
    super("com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager", "members/com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager", true, WifiHotSpotManager.class);
  }
  public void attach(Linker linker) {
    this.contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", WifiHotSpotManager.class, getClass().getClassLoader());
    this.logBinding = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", WifiHotSpotManager.class, getClass().getClassLoader());
  }
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    getBindings.add(this.contextBinding);
    getBindings.add(this.logBinding);
  }

  public WifiHotSpotManager get() {
    // Builds a new instance from the two resolved bindings on each call.
    return new WifiHotSpotManager((Context)this.contextBinding.get(), (Log)this.logBinding.get());
  }
}

/*
 * Lets Dagger build NabServiceFactoryImpl through its constructor. attach resolves the Context and
 * Log bindings by key, getDependencies reports them, and get passes their values to the
 * constructor. attach must run before get, or the bindings are still null.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NabServiceFactoryImpl$$InjectAdapter extends Binding<NabServiceFactoryImpl> {
  private Binding<Context> contextBinding;
  private Binding<Log> logBinding;

  public NabServiceFactoryImpl$$InjectAdapter() {
    // The arguments give the provide key, the members-injection key, the singleton flag (true) and
    // the class that requires this binding.
    super("com.minonia.syncdrive.android.nab.vox.NabServiceFactoryImpl", "members/com.minonia.syncdrive.android.nab.vox.NabServiceFactoryImpl", true, com.minonia.syncdrive.android.nab.vox.NabServiceFactoryImpl.class);
  }

  @Override public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", NabServiceFactoryImpl.class, getClass().getClassLoader());
    logBinding = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", NabServiceFactoryImpl.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    getBindings.add(logBinding);
  }

  @Override public NabServiceFactoryImpl get() {
    return new NabServiceFactoryImpl(contextBinding.get(), logBinding.get());
  }
}

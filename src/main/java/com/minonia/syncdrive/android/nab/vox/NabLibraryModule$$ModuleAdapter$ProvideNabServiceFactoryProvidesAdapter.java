/*
 * Supplies the NabServiceFactory binding to the Dagger object graph by calling
 * NabLibraryModule.provideNabServiceFactory with a Context and a Log taken from other bindings.
 * The linker calls attach to resolve those two bindings, getDependencies reports them, and get
 * uses them. attach has to run before get, or both bindings are still null.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.minonia.syncdrive.android.nab.NabServiceFactory;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class NabLibraryModule$$ModuleAdapter$ProvideNabServiceFactoryProvidesAdapter extends ProvidesBinding<NabServiceFactory> {
  private final NabLibraryModule module;
  private Binding<Context> contextBinding;
  private Binding<Log> logBinding;

  public NabLibraryModule$$ModuleAdapter$ProvideNabServiceFactoryProvidesAdapter(NabLibraryModule module) {
    // The arguments give the provided key, the singleton flag (true), the module class name and
    // the provider method name.
    super("com.minonia.syncdrive.android.nab.NabServiceFactory", true, "com.minonia.syncdrive.android.nab.vox.NabLibraryModule", "provideNabServiceFactory");
    this.module = module;
    // Marks this as a library binding.
    setLibrary(true);
  }

  @Override public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", NabLibraryModule.class, getClass().getClassLoader());
    logBinding = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", NabLibraryModule.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    getBindings.add(logBinding);
  }

  @Override public NabServiceFactory get() {
    return module.provideNabServiceFactory(contextBinding.get(), logBinding.get());
  }
}

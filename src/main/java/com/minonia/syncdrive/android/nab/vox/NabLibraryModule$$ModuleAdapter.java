/*
 * Describes NabLibraryModule to Dagger. It lists NabServiceFactory as the one injectable type,
 * contributes the provides binding for it, and creates the module through its no-argument
 * constructor.
 */
package com.minonia.syncdrive.android.nab.vox;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

public final class NabLibraryModule$$ModuleAdapter extends ModuleAdapter<NabLibraryModule> {
  private static final String[] INJECTS = { "com.minonia.syncdrive.android.nab.NabServiceFactory", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NabLibraryModule$$ModuleAdapter() {
    // The flags mark the module as not overriding, as not complete because Context and Log are
    // bound elsewhere, and as a library.
    super(com.minonia.syncdrive.android.nab.vox.NabLibraryModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(BindingsGroup map, NabLibraryModule module) {
    map.contributeProvidesBinding("com.minonia.syncdrive.android.nab.NabServiceFactory", new NabLibraryModule$$ModuleAdapter$ProvideNabServiceFactoryProvidesAdapter(module));
  }

  @Override public NabLibraryModule newModule() {
    return new NabLibraryModule();
  }
}

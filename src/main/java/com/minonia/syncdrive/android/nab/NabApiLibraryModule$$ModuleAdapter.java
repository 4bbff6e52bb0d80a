/*
 * Dagger module adapter for NabApiLibraryModule: it declares NabManager as an injectable type and
 * registers the three provides bindings the module offers.
 */
package com.minonia.syncdrive.android.nab;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

public final class NabApiLibraryModule$$ModuleAdapter extends ModuleAdapter<NabApiLibraryModule> {
    private static final String[] INJECTS = {"members/com.minonia.syncdrive.android.nab.NabManager"};
    private static final Class<?>[] STATIC_INJECTIONS = new Class[0];
    private static final Class<?>[] INCLUDES = new Class[0];

    public NabApiLibraryModule$$ModuleAdapter() {
        // The flags mean the module does not override other bindings, is not complete because
        // Context, Log and others come from other modules, and is a library module.
        super(NabApiLibraryModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public final void getBindings(BindingsGroup bindingsGroup, NabApiLibraryModule module) {
        // NabManager, and the request headers and battery state it is built with.
        bindingsGroup.contributeProvidesBinding("com.minonia.syncdrive.android.nab.NabManager", new NabApiLibraryModule$$ModuleAdapter$ProvideNabManagerProvidesAdapter(module));
        bindingsGroup.contributeProvidesBinding("com.minonia.syncdrive.android.nab.INabParameter", new NabApiLibraryModule$$ModuleAdapter$ProvideNabParameterProvidesAdapter(module));
        bindingsGroup.contributeProvidesBinding("com.minonia.syncdrive.android.nab.api.NabExternalBattery", new NabApiLibraryModule$$ModuleAdapter$ProvideNabExternalBatteryProvidesAdapter(module));
    }

    @Override
    public final NabApiLibraryModule newModule() {
        // Used when the graph is built from the module class rather than from an instance.
        return new NabApiLibraryModule();
    }
}

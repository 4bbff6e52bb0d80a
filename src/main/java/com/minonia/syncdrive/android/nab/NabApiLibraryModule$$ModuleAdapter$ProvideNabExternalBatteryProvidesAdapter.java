package com.minonia.syncdrive.android.nab;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * Factory to provide the NabExternalBattery of NabApiLibraryModule.
 */
public final class NabApiLibraryModule$$ModuleAdapter$ProvideNabExternalBatteryProvidesAdapter extends ProvidesBinding<com.minonia.syncdrive.android.nab.api.NabExternalBattery> {
    private Binding<Context> context;
    private final NabApiLibraryModule module;

    public NabApiLibraryModule$$ModuleAdapter$ProvideNabExternalBatteryProvidesAdapter(NabApiLibraryModule nabApiLibraryModule) {
        super("com.minonia.syncdrive.android.nab.api.NabExternalBattery", false, "com.minonia.syncdrive.android.nab.NabApiLibraryModule", "provideNabExternalBattery");
        this.module = nabApiLibraryModule;
        setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void attach(Linker linker) {
        this.context = (Binding<Context>) linker.requestBinding("android.content.Context", NabApiLibraryModule.class, getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.context);
    }

    @Override
    public final com.minonia.syncdrive.android.nab.api.NabExternalBattery get() {
        return this.module.provideNabExternalBattery(this.context.get());
    }
}

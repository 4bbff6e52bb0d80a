/*
 * Dagger binding that builds NabManager by calling NabApiLibraryModule.provideNabManager with six
 * resolved dependencies. attach looks up each dependency by key through the linker,
 * getDependencies reports them for graph validation, and get reads their values and calls the
 * module. attach has to run before get, because the dependency fields stay null until it does.
 */
package com.minonia.syncdrive.android.nab;

import android.content.Context;

import com.minonia.auth.AuthenticationManager;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * Factory to provide a singleton NabManager instance.
 */
public final class NabApiLibraryModule$$ModuleAdapter$ProvideNabManagerProvidesAdapter extends ProvidesBinding {
    private Binding<Context> context;
    private Binding<Log> log;
    private Binding<NabServiceFactory> nabServiceFactory;
    private Binding<AuthenticationManager> authenticationManager;
    private Binding<NabExternalBattery> nabExternalBattery;
    private Binding<INabParameter> nabParameter;
    private final NabApiLibraryModule module;

    public NabApiLibraryModule$$ModuleAdapter$ProvideNabManagerProvidesAdapter(NabApiLibraryModule nabApiLibraryModule) {
        // The true argument marks the binding as a singleton, so Dagger keeps the first object get
        // returns; the last two arguments name the module and the method that provide it.
        super("com.minonia.syncdrive.android.nab.NabManager", true, "com.minonia.syncdrive.android.nab.NabApiLibraryModule", "provideNabManager");
        this.module = nabApiLibraryModule;
        // A library binding is not reported as unused when Dagger validates the full graph.
        setLibrary(true);
    }

    @Override
    public final void attach(Linker linker) {
        // Keys are fully qualified type names, and the module class is passed as the requester so
        // that a key which cannot be resolved is reported against it.
        this.context = (Binding<Context>) linker.requestBinding("android.content.Context", NabApiLibraryModule.class, getClass().getClassLoader());
        this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", NabApiLibraryModule.class, getClass().getClassLoader());
        this.nabServiceFactory = (Binding<NabServiceFactory>) linker.requestBinding("com.minonia.syncdrive.android.nab.NabServiceFactory", NabApiLibraryModule.class, getClass().getClassLoader());
        this.authenticationManager = (Binding<AuthenticationManager>) linker.requestBinding("com.minonia.auth.AuthenticationManager", NabApiLibraryModule.class, getClass().getClassLoader());
        this.nabExternalBattery = (Binding<NabExternalBattery>) linker.requestBinding("com.minonia.syncdrive.android.nab.api.NabExternalBattery", NabApiLibraryModule.class, getClass().getClassLoader());
        this.nabParameter = (Binding<INabParameter>) linker.requestBinding("com.minonia.syncdrive.android.nab.INabParameter", NabApiLibraryModule.class, getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set set, Set set2) {
        // Only the first set, the dependencies of get, is filled; the second set, for member
        // injection, stays empty.
        set.add(this.context);
        set.add(this.log);
        set.add(this.nabServiceFactory);
        set.add(this.authenticationManager);
        set.add(this.nabExternalBattery);
        set.add(this.nabParameter);
    }

    @Override
    public final Object get() {
        // The argument order must match the parameter list of provideNabManager.
        return this.module.provideNabManager(this.context.get(), this.log.get(), this.nabServiceFactory.get(), this.authenticationManager.get(), this.nabExternalBattery.get(), this.nabParameter.get());
    }
}

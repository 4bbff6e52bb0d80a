/*
 * Dagger binding that builds NabManager through its @Inject constructor. attach resolves six
 * dependency bindings by key, getDependencies reports them for validation, and get reads each one
 * and calls the constructor, so attach must run first.
 */
package com.minonia.syncdrive.android.nab;

import android.content.Context;

import com.minonia.auth.AuthenticationManager;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Adapter used to inject {@code NabManager}
 */
public final class NabManager$$InjectAdapter extends Binding<NabManager> {
    private Binding<Context> context;
    private Binding<Log> log;
    private Binding<NabServiceFactory> nabServiceFactory;
    private Binding<AuthenticationManager> authenticationManager;
    private Binding<NabExternalBattery> nabExternalBattery;
    private Binding<INabParameter> nabParameter;

    public NabManager$$InjectAdapter() {
        // Both the provision key and the members key refer to NabManager, and true makes this a
        // singleton binding, so Dagger keeps a single instance.
        super("com.minonia.syncdrive.android.nab.NabManager", "members/com.minonia.syncdrive.android.nab.NabManager", true, NabManager.class);
    }

    @Override
    public final void attach(Linker linker) {
        // Passing NabManager.class as the requester identifies what needed a key that cannot be
        // found.
        this.context = (Binding<Context>) linker.requestBinding("android.content.Context", NabManager.class, getClass().getClassLoader());
        this.log = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", NabManager.class, getClass().getClassLoader());
        this.nabServiceFactory = (Binding<NabServiceFactory>) linker.requestBinding("com.minonia.syncdrive.android.nab.NabServiceFactory", NabManager.class, getClass().getClassLoader());
        this.authenticationManager = (Binding<AuthenticationManager>) linker.requestBinding("com.minonia.auth.AuthenticationManager", NabManager.class, getClass().getClassLoader());
        this.nabExternalBattery = (Binding<NabExternalBattery>) linker.requestBinding("com.minonia.syncdrive.android.nab.api.NabExternalBattery", NabManager.class, getClass().getClassLoader());
        this.nabParameter = (Binding<INabParameter>) linker.requestBinding("com.minonia.syncdrive.android.nab.INabParameter", NabManager.class, getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set set, Set set2) {
        // The member-injection set stays empty because no fields are injected here.
        set.add(this.context);
        set.add(this.log);
        set.add(this.nabServiceFactory);
        set.add(this.authenticationManager);
        set.add(this.nabExternalBattery);
        set.add(this.nabParameter);
    }

    @Override
    public final NabManager get() {
        // The argument order follows the constructor: context, log, service factory,
        // authentication manager, battery and parameters.
        return new NabManager(this.context.get(), this.log.get(), this.nabServiceFactory.get(), this.authenticationManager.get(), this.nabExternalBattery.get(), this.nabParameter.get());
    }
}

/*
 * Dagger binding that builds QRCodeGenerator instances and fills their injected fields. attach
 * looks up the bindings for ConnectivityState, WifiHotSpotManager and the base activity's members,
 * and it must run first. getDependencies then reports those bindings to the linker. get creates
 * the activity and calls injectMembers, which uses the same bindings.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class QRCodeGenerator$$InjectAdapter extends Binding<QRCodeGenerator> {
    private Binding<ConnectivityState> connectivityStateBinding;
    private Binding<WifiHotSpotManager> hotSpotManagerBinding;
    private Binding<ContentTransferBaseActivity> supertype;

    /**
     * Registers both the provide key and the members key for QRCodeGenerator, and false marks the
     * binding as not a singleton, so each get call builds a new activity.
     */
    public QRCodeGenerator$$InjectAdapter() {
        super("com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGenerator", "members/com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGenerator", false, QRCodeGenerator.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Until this runs, the three binding fields are null and injectMembers or get would fail
        // on them. The supertype request uses the base activity's members key, so that its own
        // fields get injected too.
        this.connectivityStateBinding = (Binding<ConnectivityState>) linker.requestBinding("com.bridato.syncdrive.android.model.util.listeners.ConnectivityState", QRCodeGenerator.class, getClass().getClassLoader());
        this.hotSpotManagerBinding = (Binding<WifiHotSpotManager>) linker.requestBinding("com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager", QRCodeGenerator.class, getClass().getClassLoader());
        this.supertype = (Binding<ContentTransferBaseActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity", QRCodeGenerator.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
        set2.add(this.connectivityStateBinding);
        set2.add(this.hotSpotManagerBinding);
        set2.add(this.supertype);
    }

    @Override
    public void injectMembers(QRCodeGenerator generator) {
        // Fills this class's two fields first and only then hands the object to the base
        // activity's members injection.
        generator.mConnectivityState = this.connectivityStateBinding.get();
        generator.mHotSpotManager = this.hotSpotManagerBinding.get();
        this.supertype.injectMembers(generator);
    }

    @Override
    public QRCodeGenerator get() {
        QRCodeGenerator generator = new QRCodeGenerator();
        injectMembers(generator);
        return generator;
    }
}

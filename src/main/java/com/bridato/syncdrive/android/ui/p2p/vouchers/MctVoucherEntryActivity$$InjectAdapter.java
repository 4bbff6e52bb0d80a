/*
 * Lets Dagger create and inject MctVoucherEntryActivity without reflection. attach resolves a
 * binding for each @Inject field and one for the superclass members, and getDependencies reports
 * all three for graph validation. injectMembers then copies the provided values into the
 * package-visible fields and hands the same object to the superclass binding. attach must run
 * before get or injectMembers, since both read the bindings it sets.
 */
package com.bridato.syncdrive.android.ui.p2p.vouchers;

import com.bridato.syncdrive.android.ui.p2p.activities.MctAbstractStartupActivity;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger adapter which injects the MctVoucherEntryActivity members marked with @Inject
 *
 */
public final class MctVoucherEntryActivity$$InjectAdapter extends Binding<MctVoucherEntryActivity> {
    private Binding<Log> logBinding;
    private Binding<HttpRequest> httpRequestBinding;
    private Binding<MctAbstractStartupActivity> activityBinding;

    public MctVoucherEntryActivity$$InjectAdapter() {
        // The provide key and the "members/" key both name the activity class, and false marks it
        // as not a singleton, so each get builds a new activity.
        super("com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity", "members/com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity", false, MctVoucherEntryActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        logBinding = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", MctVoucherEntryActivity.class, getClass().getClassLoader());
        httpRequestBinding = (Binding<HttpRequest>) linker.requestBinding("com.minonia.android.transport.http.HttpRequest", MctVoucherEntryActivity.class, getClass().getClassLoader());
        // The "members/" key injects only the fields declared by MctAbstractStartupActivity, and
        // false for mustHaveInjections accepts a superclass with none.
        activityBinding = (Binding<MctAbstractStartupActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.p2p.activities.MctAbstractStartupActivity", MctVoucherEntryActivity.class, getClass().getClassLoader(), /* mustHaveInjections = */ false, /* library = */ true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(logBinding);
        injectMembersBindings.add(httpRequestBinding);
        injectMembersBindings.add(activityBinding);
    }

    @Override
    public MctVoucherEntryActivity get() {
        MctVoucherEntryActivity mctVoucherEntryActivity = new MctVoucherEntryActivity();
        injectMembers(mctVoucherEntryActivity);
        return mctVoucherEntryActivity;
    }

    @Override
    public void injectMembers(MctVoucherEntryActivity object) {
        object.mLog = logBinding.get();
        object.mHttpRequest = httpRequestBinding.get();
        // Superclass fields are filled after this class's own, on the same instance.
        activityBinding.injectMembers(object);
    }
}

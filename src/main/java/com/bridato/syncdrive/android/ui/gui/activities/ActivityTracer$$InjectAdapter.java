/*
 * Supplies and fills ActivityTracer instances for Dagger's runtime graph. attach looks up the Log
 * binding by its key, and getDependencies reports that binding as a members-injection dependency.
 * get builds a tracer with the no-argument constructor and passes it to injectMembers, which
 * copies the bound Log into mLog. attach must run first, since logBinding stays null until then.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the {@link Log} into {@link ActivityTracer}.
 */
public final class ActivityTracer$$InjectAdapter extends Binding<ActivityTracer> {
    private Binding<Log> logBinding;

    public ActivityTracer$$InjectAdapter() {
        // The third argument, false, marks the binding as not a singleton, so each get call builds
        // a new tracer.
        super("com.bridato.syncdrive.android.ui.gui.activities.ActivityTracer", "members/com.bridato.syncdrive.android.ui.gui.activities.ActivityTracer", false, ActivityTracer.class);
    }

    @Override
    public void attach(Linker linker) {
        logBinding = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", ActivityTracer.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(logBinding);
    }

    @Override
    public ActivityTracer get() {
        ActivityTracer result = new ActivityTracer();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ActivityTracer object) {
        object.mLog = logBinding.get();
    }
}

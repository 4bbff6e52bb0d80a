/*
 * Dagger binding that creates a ContentRestoreActivity and fills its injected fields. attach asks
 * the linker for the DataStorage binding and for the members binding of
 * AbstractSelectDynamicContentActivity. injectMembers sets mDataStorage, then hands the same
 * object to the superclass binding so the inherited fields are filled too. attach must run before
 * injectMembers or get, because both read the bindings it stores.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectDynamicContentActivity;
import com.minonia.storage.DataStorage;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ContentRestoreActivity$$InjectAdapter extends Binding<ContentRestoreActivity> {
    private Binding<DataStorage> dataStorageBinding;
    private Binding<AbstractSelectDynamicContentActivity> activityBinding;

    @Override
    public final void injectMembers(ContentRestoreActivity contentRestoreActivity) {
        contentRestoreActivity.mDataStorage = this.dataStorageBinding.get();
        // This runs after mDataStorage is set; the superclass binding fills the fields that
        // AbstractSelectDynamicContentActivity declares.
        this.activityBinding.injectMembers(contentRestoreActivity);
    }

    public ContentRestoreActivity$$InjectAdapter() {
        // The false argument marks the binding as not a singleton, and get builds a new activity
        // on every call.
        super("com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreActivity", "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreActivity", false, ContentRestoreActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void attach(Linker linker) {
        this.dataStorageBinding = (Binding<DataStorage>) linker.requestBinding("com.minonia.storage.DataStorage", ContentRestoreActivity.class, getClass().getClassLoader());
        this.activityBinding = (Binding<AbstractSelectDynamicContentActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectDynamicContentActivity", ContentRestoreActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> set) {
        // Both bindings go only into the second set, the one for member injection. The first set
        // gets nothing.
        set.add(this.dataStorageBinding);
        set.add(this.activityBinding);
    }

    @Override
    public final ContentRestoreActivity get() {
        ContentRestoreActivity contentRestoreActivity = new ContentRestoreActivity();
        injectMembers(contentRestoreActivity);
        return contentRestoreActivity;
    }
}

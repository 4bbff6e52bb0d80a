/*
 * Dagger 1 binding that creates ContentUploadInProgressActivity and fills its injected field. The
 * linker calls attach first, which resolves the DialogFactory binding and the superclass members
 * binding. getDependencies then reports both as members-injection dependencies, and get and
 * injectMembers use them afterwards, so neither may run before attach.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link dagger.internal.Binding} for {@link ContentUploadInProgressActivity}.
 */
public final class ContentUploadInProgressActivity$$InjectAdapter extends
        Binding<ContentUploadInProgressActivity>
{
    private Binding<DialogFactory> mDialogFactory;
    /**
     * Members-only binding for the superclass, requested with the members/ key so that the base
     * activity's own injected fields can be filled.
     */
    private Binding<AbstractTargetTransferInProgressActivity> supertype;

    public ContentUploadInProgressActivity$$InjectAdapter()
    {
        // The provide key and the members key name the same class, and false marks the binding as
        // not a singleton, so each get call builds a new activity.
        super("com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadInProgressActivity",
                "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadInProgressActivity",
                false, ContentUploadInProgressActivity.class);
    }

    @Override
    public final void attach(Linker linker)
    {
        mDialogFactory = (Binding<DialogFactory>) linker.requestBinding("com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory",
                ContentUploadInProgressActivity.class, getClass().getClassLoader());
        supertype = (Binding<AbstractTargetTransferInProgressActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity",
                ContentUploadInProgressActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(mDialogFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public final ContentUploadInProgressActivity get()
    {
        ContentUploadInProgressActivity result = new ContentUploadInProgressActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public final void injectMembers(ContentUploadInProgressActivity object)
    {
        object.mDialogFactory = mDialogFactory.get();
        // This class's field is set before delegating, so the superclass injection works on an
        // object whose mDialogFactory is already assigned.
        supertype.injectMembers(object);
    }

}

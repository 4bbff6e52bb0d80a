/*
 * Dagger 1 binding that builds a SetDefaultMessagingAppQuestionActivity and fills its injected
 * fields. The linker calls attach to resolve three bindings: two for the activity's own fields and
 * one members binding for BaseActivity's fields. getDependencies then reports those bindings so
 * the graph can link them. Both injectMembers and get fill the fields through injectFields, which
 * reads the bindings that attach stored, so attach has to run first or those fields are still
 * null.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SetDefaultMessagingAppQuestionActivity$$InjectAdapter extends Binding {
    private Binding<DefaultMessagingAppUtils> defaultMessagingAppUtilsBinding;
    private Binding<DialogFactory> dialogFactoryBinding;
    private Binding<BaseActivity> baseActivityBinding;

    @Override
    public final void injectMembers(Object o) {
        injectFields((SetDefaultMessagingAppQuestionActivity) o);
    }

    /**
     * The first key names the class as something that can be provided; the "members/" key names
     * its field injector. The false argument means the binding is not cached as a singleton, so
     * each get call builds a new activity.
     */
    public SetDefaultMessagingAppQuestionActivity$$InjectAdapter() {
        super(
                "com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity",
                "members/com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity",
                false,
                SetDefaultMessagingAppQuestionActivity.class);
    }

    @Override
    public final void attach(Linker linker) {
        defaultMessagingAppUtilsBinding = (Binding<DefaultMessagingAppUtils>) linker.requestBinding(
                "com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils",
                SetDefaultMessagingAppQuestionActivity.class,
                getClass().getClassLoader());
        dialogFactoryBinding = (Binding<DialogFactory>) linker.requestBinding(
                "com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory",
                SetDefaultMessagingAppQuestionActivity.class,
                getClass().getClassLoader());
        // The "members/" prefix asks for the injector of BaseActivity's own fields, not for a
        // provider of BaseActivity instances.
        baseActivityBinding = (Binding<BaseActivity>) linker.requestBinding(
                "members/com.bridato.syncdrive.android.ui.gui.activities.BaseActivity",
                SetDefaultMessagingAppQuestionActivity.class,
                getClass().getClassLoader(),
                false, true);
    }

    @Override
    public final void getDependencies(Set set, Set set1) {
        // All three bindings go into the second set, which holds the dependencies for member
        // injection; the first set is left unchanged.
        set1.add(defaultMessagingAppUtilsBinding);
        set1.add(dialogFactoryBinding);
        set1.add(baseActivityBinding);
    }

    private void injectFields(SetDefaultMessagingAppQuestionActivity activity) {
        activity.mDefaultMessagingAppUtils = defaultMessagingAppUtilsBinding.get();
        activity.mDialogFactory = dialogFactoryBinding.get();
        // The subclass fields are set first and the superclass members binding runs last, so
        // BaseActivity's injected fields are also filled on the same instance.
        baseActivityBinding.injectMembers(activity);
    }

    @Override
    public final Object get() {
        SetDefaultMessagingAppQuestionActivity result = new SetDefaultMessagingAppQuestionActivity();
        injectFields(result);
        return result;
    }
}

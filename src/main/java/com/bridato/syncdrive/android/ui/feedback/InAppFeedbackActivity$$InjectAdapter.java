/*
 * Dagger binding that builds InAppFeedbackActivity objects and fills their injected fields. attach
 * asks the Linker for the bindings of PreferencesEndPoint, TextUtils and the BaseActivity members
 * before any injection happens. getDependencies reports all three as members-injection
 * dependencies and none as construction dependencies, since the activity is made with its
 * no-argument constructor. injectMembers sets the two fields from their bindings and then hands
 * the object to the BaseActivity binding so inherited fields are filled as well.
 */
package com.bridato.syncdrive.android.ui.feedback;

import com.bridato.syncdrive.android.model.android.os.TextUtils;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.minonia.storage.preferences.PreferencesEndPoint;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InAppFeedbackActivity$$InjectAdapter extends Binding<InAppFeedbackActivity> {
    private Binding<PreferencesEndPoint> mPreferencesEndPoint;
    private Binding<TextUtils> mTextUtils;
    private Binding<BaseActivity> supertype;

    public InAppFeedbackActivity$$InjectAdapter() {
        // The first key is used when the type itself is requested, the second when only member
        // injection is requested; false marks the binding as not a singleton, so get makes a new
        // activity on each call.
        super("com.bridato.syncdrive.android.ui.feedback.InAppFeedbackActivity",
                "members/com.bridato.syncdrive.android.ui.feedback.InAppFeedbackActivity", false,
                InAppFeedbackActivity.class);
    }

    @Override
    public final void attach(Linker linker) {
        mPreferencesEndPoint = (Binding<PreferencesEndPoint>) linker.requestBinding(
                "com.minonia.storage.preferences.PreferencesEndPoint",
                InAppFeedbackActivity.class, getClass().getClassLoader());
        mTextUtils = (Binding<TextUtils>) linker.requestBinding(
                "com.bridato.syncdrive.android.model.android.os.TextUtils",
                InAppFeedbackActivity.class, getClass().getClassLoader());
        supertype = (Binding<BaseActivity>) linker.requestBinding(
                "members/com.bridato.syncdrive.android.ui.gui.activities.BaseActivity",
                InAppFeedbackActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mPreferencesEndPoint);
        injectMembersBindings.add(mTextUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public final void injectMembers(InAppFeedbackActivity object) {
        object.mPreferencesEndPoint = mPreferencesEndPoint.get();
        object.mTextUtils = mTextUtils.get();
        supertype.injectMembers(object);
    }

    @Override
    public final InAppFeedbackActivity get() {
        InAppFeedbackActivity result = new InAppFeedbackActivity();
        injectMembers(result);
        return result;
    }
}

/*
 * Lets the Dagger object graph create and fill an InAppFeedbackCommentsFragment. attach resolves
 * five bindings from the Linker by key, and getDependencies reports them as members-injection
 * dependencies. injectMembers copies four resolved values into the fragment's fields and then
 * passes the same object to the superclass's members binding. get builds a fresh fragment and runs
 * injectMembers on it. attach has to run first, because until then every binding field is null.
 */
package com.bridato.syncdrive.android.ui.feedback;

import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.storage.preferences.PreferencesEndPoint;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InAppFeedbackCommentsFragment$$InjectAdapter extends Binding<InAppFeedbackCommentsFragment> {
    private Binding<PreferencesEndPoint> preferencesEndPointBinding;
    private Binding<DataCollectionWrapper> dataCollectionWrapperBinding;
    private Binding<InstrumentationManager> instrumentationManagerBinding;
    private Binding<UncaughtExceptionHelper> uncaughtExceptionHelperBinding;
    private Binding<AbstractBaseFragment> abstractBaseFragmentBinding;

    public InAppFeedbackCommentsFragment$$InjectAdapter() {
        // The first key provides the fragment and the second, prefixed members/, injects an
        // existing one. false turns off singleton scoping, and the class is given as the
        // requester.
        super("com.bridato.syncdrive.android.ui.feedback.InAppFeedbackCommentsFragment", "members/com.bridato.syncdrive.android.ui.feedback.InAppFeedbackCommentsFragment", false, InAppFeedbackCommentsFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        this.preferencesEndPointBinding = (Binding<PreferencesEndPoint>) linker.requestBinding("com.minonia.storage.preferences.PreferencesEndPoint", InAppFeedbackCommentsFragment.class, getClass().getClassLoader());
        this.dataCollectionWrapperBinding = (Binding<DataCollectionWrapper>)linker.requestBinding("com.minonia.dc.DataCollectionWrapper", InAppFeedbackCommentsFragment.class, getClass().getClassLoader());
        this.instrumentationManagerBinding = (Binding<InstrumentationManager>)linker.requestBinding("com.minonia.android.instrumentation.InstrumentationManager", InAppFeedbackCommentsFragment.class, getClass().getClassLoader());
        this.uncaughtExceptionHelperBinding = (Binding<UncaughtExceptionHelper>)linker.requestBinding("com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper", InAppFeedbackCommentsFragment.class, getClass().getClassLoader());
        // Asks for the superclass's members binding rather than a provider, so
        // AbstractBaseFragment's own injected fields are set on this same object.
        this.abstractBaseFragmentBinding = (Binding<AbstractBaseFragment>)linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment", InAppFeedbackCommentsFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into the get set, so the
        // graph links all five before injectMembers uses them.
        injectMembersBindings.add(preferencesEndPointBinding);
        injectMembersBindings.add(dataCollectionWrapperBinding);
        injectMembersBindings.add(instrumentationManagerBinding);
        injectMembersBindings.add(uncaughtExceptionHelperBinding);
        injectMembersBindings.add(abstractBaseFragmentBinding);
    }

    @Override
    public void injectMembers(final InAppFeedbackCommentsFragment object) {
        object.mPreferencesEndPoint = preferencesEndPointBinding.get();
        object.mDataCollectionWrapper = dataCollectionWrapperBinding.get();
        object.mInstrumentationManager = instrumentationManagerBinding.get();
        object.mUncaughtExceptionHelper = uncaughtExceptionHelperBinding.get();
        // Runs after this class's four fields are set and hands the same instance on, so the
        // superclass fields are filled too.
        abstractBaseFragmentBinding.injectMembers(object);
    }

    @Override
    public InAppFeedbackCommentsFragment get() {
        // The no-argument constructor is used, so every dependency arrives through fields rather
        // than constructor parameters.
        InAppFeedbackCommentsFragment result = new InAppFeedbackCommentsFragment();
        injectMembers(result);
        return result;
    }
}

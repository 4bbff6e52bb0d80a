package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger adapter for the WarningFactory class. It creates WarningFactory
 * instances, passing the Log dependency to the constructor.
 */
public final class WarningFactory$$InjectAdapter extends Binding<WarningFactory> {

	private Binding<Log> logBinding;

	public WarningFactory$$InjectAdapter() {
		// The provide key and members key are the fully qualified class name. The linker matches
		// bindings by these exact strings.
		super("com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory", "members/com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory", true, WarningFactory.class);
	}

	/**
	 * Requests the binding of the Log dependency from the linker.
	 */
	@Override
	public final void attach(Linker linker) {
		// The Log binding is requested by its class name. WarningFactory is named as the class
		// that requires it.
		logBinding = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", WarningFactory.class, getClass().getClassLoader());
	}

	/**
	 * Adds the Log binding to the first dependencies set.
	 */
	@Override
	public final void getDependencies(Set injectableBindings, Set parameterBindings) {
		injectableBindings.add(logBinding);
	}

	@Override
	public final WarningFactory get() {
		// logBinding is null until attach has run, so get must only be called after linking.
		WarningFactory result = new WarningFactory(logBinding.get());
		return result;
	}
}

/*
 * Dagger binding that builds and field-injects ClientDynamicInventorySelectionActivity. attach
 * must run first: it resolves the bindings for FileFactory, DataStorage and the superclass's
 * members, and until then the three fields are null, so injectMembers and get would fail. get
 * makes a new activity with the no-argument constructor and fills it through injectMembers.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectDynamicContentActivity;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ClientDynamicInventorySelectionActivity$$InjectAdapter extends Binding<ClientDynamicInventorySelectionActivity> {
  private Binding<FileFactory> fileFactoryBinding;
  private Binding<DataStorage> dataStorageBinding;
  private Binding<AbstractSelectDynamicContentActivity> activityBinding;

  public ClientDynamicInventorySelectionActivity$$InjectAdapter() {
    // The second key, with the members/ prefix, is the one used for field injection; false marks
    // the binding as not a singleton, so each get returns a new instance.
    super("com.bridato.syncdrive.android.ui.p2p.activities.ClientDynamicInventorySelectionActivity", "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientDynamicInventorySelectionActivity", false, ClientDynamicInventorySelectionActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void attach(Linker linker) {
    fileFactoryBinding = (Binding<FileFactory>) linker.requestBinding("com.minonia.storage.factory.FileFactory", ClientDynamicInventorySelectionActivity.class, getClass().getClassLoader());
    dataStorageBinding = (Binding<DataStorage>) linker.requestBinding("com.minonia.storage.DataStorage", ClientDynamicInventorySelectionActivity.class, getClass().getClassLoader());
    // Requests the superclass's members binding, not an instance; the trailing false and true are
    // Dagger's mustHaveInjections and library flags.
    activityBinding = (Binding<AbstractSelectDynamicContentActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectDynamicContentActivity", ClientDynamicInventorySelectionActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(fileFactoryBinding);
    injectMembersBindings.add(dataStorageBinding);
    injectMembersBindings.add(activityBinding);
  }

  @Override
  public final void injectMembers(ClientDynamicInventorySelectionActivity object) {
    object.mFileFactory = fileFactoryBinding.get();
    object.mDataStorage = dataStorageBinding.get();
    // The superclass's fields are filled after this class's two.
    activityBinding.injectMembers(object);
  }

  @Override
  public final ClientDynamicInventorySelectionActivity get() {
    ClientDynamicInventorySelectionActivity activity = new ClientDynamicInventorySelectionActivity();
    injectMembers(activity);
    return activity;
  }
}

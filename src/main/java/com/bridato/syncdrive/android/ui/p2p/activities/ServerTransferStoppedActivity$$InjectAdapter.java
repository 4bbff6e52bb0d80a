/*
 * Dagger binding that builds and injects ServerTransferStoppedActivity. attach resolves the
 * DialogFactory provider and the members binding of BaseActivity. getDependencies reports both as
 * member-injection dependencies. injectMembers sets mDialogFactory, then delegates to the
 * BaseActivity binding for inherited fields. get constructs a new activity and runs that injection
 * before returning it.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger injection adapter for {@link ServerTransferStoppedActivity}.
 */
public final class ServerTransferStoppedActivity$$InjectAdapter extends Binding<ServerTransferStoppedActivity> {
  private Binding<DialogFactory> dialogFactoryBinding;
  private Binding<BaseActivity> baseActivityBinding;

  public ServerTransferStoppedActivity$$InjectAdapter() {
    // Passes the provide key, the "members/" key, a false singleton flag and the activity class as
    // the requester.
    super("com.bridato.syncdrive.android.ui.p2p.activities.ServerTransferStoppedActivity", "members/com.bridato.syncdrive.android.ui.p2p.activities.ServerTransferStoppedActivity", false, ServerTransferStoppedActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    dialogFactoryBinding = (Binding<DialogFactory>) linker.requestBinding("com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory", ServerTransferStoppedActivity.class, getClass().getClassLoader());
    // Requests the BaseActivity members binding as a library binding that need not have injectable
    // members.
    baseActivityBinding = (Binding<BaseActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.activities.BaseActivity", ServerTransferStoppedActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dialogFactoryBinding);
    injectMembersBindings.add(baseActivityBinding);
  }

  @Override
  public void injectMembers(ServerTransferStoppedActivity object) {
    object.mDialogFactory = dialogFactoryBinding.get();
    // Inherited fields are filled after mDialogFactory.
    baseActivityBinding.injectMembers(object);
  }

  @Override
  public ServerTransferStoppedActivity get() {
    ServerTransferStoppedActivity result = new ServerTransferStoppedActivity();
    injectMembers(result);
    return result;
  }
}

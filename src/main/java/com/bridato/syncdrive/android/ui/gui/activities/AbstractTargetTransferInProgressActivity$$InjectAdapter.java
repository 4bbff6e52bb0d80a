/*
 * Dagger binding that fills the injected fields of the target transfer activity. The linker calls
 * attach first, which resolves bindings for the dialog factory, the API configuration manager, the
 * file factory and the parent activity's members binding. getDependencies then reports all four as
 * members-injection dependencies so the object graph can check them. injectMembers needs attach to
 * have run: it assigns the three fields from their bindings, then delegates to the parent binding
 * so inherited injected fields are filled as well.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.storage.factory.FileFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractTargetTransferInProgressActivity$$InjectAdapter extends Binding<AbstractTargetTransferInProgressActivity>
{
  private Binding<DialogFactory> dialogFactoryBinding;
  private Binding<ApiConfigManager> apiConfigManagerBinding;
  private Binding<FileFactory> fileFactoryBinding;
  private Binding<AbstractTransferInProgressActivity> supertypeBinding;

  public AbstractTargetTransferInProgressActivity$$InjectAdapter()
  {
    // The binding has only a members key and a null provide key. It can inject fields into an
    // activity the platform already created, but it cannot construct one, and it is not a
    // singleton.
    super(null, "members/com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity", false, AbstractTargetTransferInProgressActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    dialogFactoryBinding = (Binding<DialogFactory>) linker.requestBinding("com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory", AbstractTargetTransferInProgressActivity.class, getClass().getClassLoader());
    apiConfigManagerBinding = (Binding<ApiConfigManager>) linker.requestBinding("com.bridato.syncdrive.android.model.configuration.ApiConfigManager", AbstractTargetTransferInProgressActivity.class, getClass().getClassLoader());
    fileFactoryBinding = (Binding<FileFactory>) linker.requestBinding("com.minonia.storage.factory.FileFactory", AbstractTargetTransferInProgressActivity.class, getClass().getClassLoader());
    // The parent members binding is requested with the extra flags set so that a parent class with
    // no injected members is still accepted.
    supertypeBinding = (Binding<AbstractTransferInProgressActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferInProgressActivity", AbstractTargetTransferInProgressActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(dialogFactoryBinding);
    injectMembersBindings.add(apiConfigManagerBinding);
    injectMembersBindings.add(fileFactoryBinding);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override
  public void injectMembers(AbstractTargetTransferInProgressActivity object)
  {
    object.mDialogFactory = dialogFactoryBinding.get();
    object.mApiConfigManager = apiConfigManagerBinding.get();
    object.mFileFactory = fileFactoryBinding.get();
    // The parent's fields are injected after this class's own three fields, which don't depend on
    // them.
    supertypeBinding.injectMembers(object);
  }
}

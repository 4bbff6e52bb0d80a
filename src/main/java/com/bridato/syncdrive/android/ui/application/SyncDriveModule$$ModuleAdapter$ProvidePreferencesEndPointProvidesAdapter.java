/*
 * Supplies the singleton PreferencesEndPoint binding by calling
 * SyncDriveModule.providePreferencesEndPoint with a Context and the String qualified as
 * @Named("applicationLabel"). The linker calls attach first to resolve both dependency bindings.
 * getDependencies reports them for graph validation, and get then reads their current values and
 * passes them in that order.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class SyncDriveModule$$ModuleAdapter$ProvidePreferencesEndPointProvidesAdapter extends ProvidesBinding
{
  private Binding<Context> contextBinding;
  private Binding<String> isApplicationLabelProvidedBy;
  private final SyncDriveModule module;

  public SyncDriveModule$$ModuleAdapter$ProvidePreferencesEndPointProvidesAdapter(SyncDriveModule module)
  {
    super("com.minonia.storage.preferences.PreferencesEndPoint", true, "com.bridato.syncdrive.android.ui.application.SyncDriveModule", "providePreferencesEndPoint");
    this.module = module;
    setLibrary(true);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", SyncDriveModule.class, getClass().getClassLoader());
    // The key string includes the qualifier, so only a String binding declared with
    // @Named("applicationLabel") matches; an unqualified String binding does not satisfy this
    // request.
    this.isApplicationLabelProvidedBy = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=applicationLabel)/java.lang.String", SyncDriveModule.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set membersDependencies)
  {
    dependencies.add(this.contextBinding);
    dependencies.add(this.isApplicationLabelProvidedBy);
  }

  @Override
  public final Object get()
  {
    return this.module.providePreferencesEndPoint(this.contextBinding.get(), this.isApplicationLabelProvidedBy.get());
  }
}

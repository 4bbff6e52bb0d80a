/*
 * Dagger binding that creates MctSplashStartupActivity and fills its two @Inject fields. attach
 * must run first: it asks the linker for the ActivityLauncher and ApiConfigManager bindings by
 * their class-name keys. getDependencies reports both as members-injection dependencies.
 * injectMembers copies each binding's get() result into the matching field.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MctSplashStartupActivity$$InjectAdapter
  extends Binding<MctSplashStartupActivity>
{
  private Binding<ActivityLauncher> activityLauncherBinding;
  private Binding<ApiConfigManager> apiConfigManagerBinding;
  
  public MctSplashStartupActivity$$InjectAdapter()
  {
    // The two keys are the provider key and the members key. false means the binding is not a
    // singleton, so each get() builds a new activity.
    super("com.bridato.syncdrive.android.ui.p2p.activities.MctSplashStartupActivity", "members/com.bridato.syncdrive.android.ui.p2p.activities.MctSplashStartupActivity", false, MctSplashStartupActivity.class);
  }
  
  @Override
  public void attach(Linker linker)
  {
    this.activityLauncherBinding = (Binding<ActivityLauncher>) linker.requestBinding("com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher", MctSplashStartupActivity.class, getClass().getClassLoader());
    this.apiConfigManagerBinding = (Binding<ApiConfigManager>) linker.requestBinding("com.bridato.syncdrive.android.model.configuration.ApiConfigManager", MctSplashStartupActivity.class, getClass().getClassLoader());
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this.activityLauncherBinding);
    injectMembersBindings.add(this.apiConfigManagerBinding);
  }
  
  @Override
  public void injectMembers(MctSplashStartupActivity activity)
  {
    // Both bindings must have been set by attach, or these calls have nothing to read from.
    activity.mActivityLauncher = ((ActivityLauncher)this.activityLauncherBinding.get());
    activity.mApiConfigManager = ((ApiConfigManager)this.apiConfigManagerBinding.get());
  }
  
  @Override
  public MctSplashStartupActivity get()
  {
    MctSplashStartupActivity activity = new MctSplashStartupActivity();
    // A new activity gets the same field injection that injectMembers gives an existing one.
    injectMembers(activity);
    return activity;
  }
}

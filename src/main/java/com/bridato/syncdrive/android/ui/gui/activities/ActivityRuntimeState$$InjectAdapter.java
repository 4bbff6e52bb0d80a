/*
 * Dagger binding that creates ActivityRuntimeState objects from a Log. attach must run first to
 * resolve the Log binding through the linker, and getDependencies then reports that binding. get
 * passes the resolved Log to the constructor. The true flag given to the superclass marks the
 * binding as a singleton.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ActivityRuntimeState$$InjectAdapter extends Binding<ActivityRuntimeState>
{
  private Binding<Log> logBinding;

  public ActivityRuntimeState$$InjectAdapter()
  {
    super("com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState", "members/com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState", true, ActivityRuntimeState.class);
  }

  @Override
  public final void attach(Linker linker)
  {
    this.logBinding = (Binding<Log>)linker.requestBinding("com.minonia.util.Log", ActivityRuntimeState.class, getClass().getClassLoader());
  }

  @Override
  public final void getDependencies(Set dependencies, Set memberDependencies)
  {
    dependencies.add(this.logBinding);
  }

  @Override
  public final ActivityRuntimeState get()
  {
    return new ActivityRuntimeState(this.logBinding.get());
  }
}

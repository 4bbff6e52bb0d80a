/*
 * Dagger binding that builds and injects ServerIpAndPortDisplayActivity. attach resolves two
 * bindings from the linker: the WifiHotSpotManager provider and the members binding of
 * ContentTransferBaseActivity. getDependencies reports both as member-injection dependencies.
 * injectMembers sets mHotSpotManager, then hands the instance to the superclass binding so
 * inherited fields are filled too. get creates the activity with its no-argument constructor and
 * injects it.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger injection adapter for {@link ServerIpAndPortDisplayActivity}.
 */
public final class ServerIpAndPortDisplayActivity$$InjectAdapter extends Binding<ServerIpAndPortDisplayActivity> {
  private Binding<WifiHotSpotManager> hotSpotManagerBinding;
  private Binding<ContentTransferBaseActivity> baseActivityBinding;

  public ServerIpAndPortDisplayActivity$$InjectAdapter() {
    // Passes the provide key, the members key (prefixed with "members/"), a false singleton flag
    // and the class that needs the binding.
    super("com.bridato.syncdrive.android.ui.p2p.activities.ServerIpAndPortDisplayActivity", "members/com.bridato.syncdrive.android.ui.p2p.activities.ServerIpAndPortDisplayActivity", false, ServerIpAndPortDisplayActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    hotSpotManagerBinding = (Binding<WifiHotSpotManager>) linker.requestBinding("com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager", ServerIpAndPortDisplayActivity.class, getClass().getClassLoader());
    // Requests the superclass's members binding as a library binding that isn't required to have
    // injectable members.
    baseActivityBinding = (Binding<ContentTransferBaseActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity", ServerIpAndPortDisplayActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(hotSpotManagerBinding);
    injectMembersBindings.add(baseActivityBinding);
  }

  @Override
  public void injectMembers(ServerIpAndPortDisplayActivity object) {
    object.mHotSpotManager = hotSpotManagerBinding.get();
    // The superclass fields are injected after this class's own field.
    baseActivityBinding.injectMembers(object);
  }

  @Override
  public ServerIpAndPortDisplayActivity get() {
    ServerIpAndPortDisplayActivity result = new ServerIpAndPortDisplayActivity();
    injectMembers(result);
    return result;
  }
}

/*
 * Selection screen for uploading the session's content to the cloud. onCreate takes the SDK's
 * MobileContentTransfer and starts ContentUploadActivity$1 on a background thread. That thread
 * checks cloud usage, then on the UI thread shows the space and calls startInitialization to load
 * the list. Space checks assume a fixed 1000 MB cloud allowance, shared by isTransferAllowed,
 * getTransferLimitMb and showAvailableSpace. startTransfer only opens
 * ContentUploadInProgressActivity, while setDataCollection tags the collection "cloud" and passes
 * its JSON to the transfer service.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.app.AlertDialog;
import android.os.Bundle;

import android.view.View;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectDynamicContentActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.DataCollection;

import java.util.List;
import java.util.Map;

public class ContentUploadActivity
  extends AbstractSelectDynamicContentActivity
{
  /**
   * Written by ContentUploadActivity$1 on its background thread. It is null until then, and stays
   * null if the lookup throws.
   */
  UsageInfo usageInfo = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setActionBarTitle(R.string.Q);
    // This must be set before the thread starts, because ContentUploadActivity$1 uses it at once.
    mMobileContentTransfer = MctLauncherWrapper.getMobileContentTransfer();
    new Thread(new ContentUploadActivity$1(this)).start();
  }
  
  @Override
  public final void startInitialization()
  {
    super.startInitialization();
    // The list shows what the SDK holds for this session (the old phone's scan).
    inventoryLoaded.set(true);
    loadAdapterFinal(true);
  }

  @Override
  protected final boolean usesLocalStorage()
  {
    return false;
  }
  
  @Override
  protected final void initViews()
  {
    super.initViews();
    spinner.setItems(getBaseContext(), R.array.j, R.array.k);
    spinner.setSelection(getResources().getInteger(R.integer.e));
    headerView.setText(R.string.N);
    // Later setText calls on these views do not make them visible.
    statusView.setVisibility(View.GONE);
    sizeView.setVisibility(View.GONE);
    etaView.setVisibility(View.GONE);
    infoView.setVisibility(View.GONE);
    transferButton.setText(R.string.F);
    spinner.setItems(getBaseContext(), R.array.c, R.array.d);
    spinner.setSelection(getResources().getInteger(R.integer.e));
  }
  
  @Override
  protected final boolean isMediaIncluded()
  {
    // Photos, videos and music go to the cloud too.
    return true;
  }

  @Override
  protected final boolean isCategorySelectionDisabled()
  {
    // Initialization waits for the cloud usage check (ContentUploadActivity$1).
    return true;
  }
  
  @Override
  protected final boolean onAllSelected(boolean isChecked)
  {
    return false;
  }
  
  @Override
  public final void onTransferCancelled() {}
  
  @Override
  protected final boolean isScanningEnabled()
  {
    return getResources().getBoolean(R.bool.an);
  }
  
  @Override
  protected final String formatSize(long sizeInBytes)
  {
    // The readable size is wrapped in the R.string.o template, unlike restore, which returns a
    // fixed string.
    return getString(R.string.o, new Object[] { MobileContentTransferUtils.formatSize(sizeInBytes) });
  }
  
  @Override
  protected final String formatTime(long l)
  {
    mLog.log("ContentUploadActivity[Dynamic]", "getReadableSizeTime()");
    String formattedSize = MobileContentTransferUtils.formatSize(l);
    mLog.log("ContentUploadActivity[Dynamic]", new StringBuilder("getReadableSizeTime(), ").append(formattedSize).toString());
    return formattedSize;
  }
  
  @Override
  protected final void applyTimeSpan(int val)
  {
    // The span is not stored, whereas ContentRestoreActivity writes it as time_line_days.
    mLog.log("ContentUploadActivity[Dynamic]", "setDataProviderTimeLineSpanValue(), empty implementation");
  }
  
  @Override
  protected final boolean isTransferAllowed()
  {
    long l = adapter.getSizeInBytes();
    String str = MobileContentTransferUtils.formatSize(l);
    mLog.log("ContentUploadActivity[Dynamic]", "Required Size: %s, %db", new Object[] { str, Long.valueOf(l) });
    sizeView.setText(getEtaTimeString(l));
    summaryView.setText(str);
    // 1000 * 1048576 is 1,048,576,000 bytes, within int range, and is widened when l is
    // subtracted. With 300 MB selected (314,572,800 bytes), the remaining space is 734,003,200
    // bytes. A selection over 1000 MB passes a negative value to allowTransfer.
    long l1 = 1000 * 1048576 - l;
    mLog.log("ContentUploadActivity[Dynamic]", "remainingSpace: %d", new Object[] { Long.valueOf(l1) });
    return allowTransfer(l1, l);
  }
  
  @Override
  protected final int getTransferLimitMb()
  {
    // Must match the 1000 MB used in isTransferAllowed and showAvailableSpace.
    return 1000;
  }
  
  @Override
  public final void onTransferStatus(int status) {}
  
  @Override
  protected final void onTransferResult(String result) {}
  
  @Override
  protected final void onScanStarted() {}
  
  @Override
  protected final void onScanFinished() {}
  
  @Override
  protected final String getSourceName()
  {
    return "";
  }
  
  @Override
  protected final Map<String, Item> getItemMap()
  {
    return mMobileContentTransfer.getItems();
  }
  
  @Override
  protected final List<TransferableCategory> getTransferableCategories(int groupings)
  {
    return mMobileContentTransfer.getCategories(groupings, true);
  }
  
  @Override
  protected final void startTransfer()
  {
    // Unlike restore, no start date is recorded and no thread is started; the next screen takes
    // over.
    launchActivity(ContentUploadInProgressActivity.class);
  }
  
  @Override
  protected final void showTransferWarning(MctSelection mctSelection)
  {
    // The title names the selection. The message fills R.string.ft with the transferred count, the
    // name, the total count and the name again.
    AlertDialog alertDialog = DialogFactory.createAlertDialog(new DialogDetails(this, MessageType.WARNING, getString(R.string.fu, new Object[] { mctSelection.getName() }), getString(R.string.ft, new Object[] { Integer.valueOf(mctSelection.getTransferred()), mctSelection.getName(), Integer.valueOf(mctSelection.getCount()), mctSelection.getName() }), getString(R.string.fR), null));
    alertDialog.setOwnerActivity(this);
    alertDialog.show();
  }
  
  @Override
  protected final void setDataCollection()
  {
    // The base class fills the data first. link_type is then set to "cloud" before the collection
    // is serialized for the transfer service.
    super.setDataCollection();
    try
    {
      DataCollection dataCollection = mDataCollectionWrapper.getCollection();
      dataCollection.getNetworking().putString("link_type", "cloud");
      // The transfer service receives the collection as JSON text. Any exception from reading,
      // tagging or serializing is logged, and the method returns normally.
      transferService.resetDataCollection(dataCollection.toJson().toString());
      return;
    }
    catch (Exception exception)
    {
      mLog.log("ContentUploadActivity[Dynamic]", "ContentUploadActivity, setDataCollection", exception, new Object[0]);
    }
  }

  // Shows the fixed 1000 MB cloud space in the info view.
  static void showAvailableSpace(ContentUploadActivity activity)
  {
    // This is computed in long: 1,048,576,000 bytes, the same figure isTransferAllowed uses.
    activity.infoView.setText(MobileContentTransferUtils.formatSize(1000 * 1024L * 1024L));
  }
}

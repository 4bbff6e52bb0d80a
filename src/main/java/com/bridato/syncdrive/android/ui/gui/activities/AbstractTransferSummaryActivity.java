/*
 * Base screen that shows the results of a content transfer as an expandable category list.
 * onCreate sets the layout and calls initViews, which sizes the group indicator, starts the
 * background task that builds the adapter and reads the moved counts. Later status arrives through
 * the adapter callback, which updates the header, through updateCategoryStatus, and through a
 * preference listener on the per-category status store once registerPrefsListener has run. The
 * error dialog appears at most once per screen instance, and the back key is ignored.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.ui.adapters.ContentSummaryAdapter;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.storage.factory.FileFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class AbstractTransferSummaryActivity extends ContentTransferBaseActivity
  implements View.OnClickListener
{
  /**
   * Null until the background task builds it, which is why the readers in this screen check it
   * before use.
   */
  protected ContentSummaryAdapter adapter;
  protected Button actionButton;
  ExpandableListView categoryList;
  protected TextView headerText;
  protected List<String> categoryOrder;
  SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
  SharedPreferences prefs;
  /**
   * Set after the first error dialog, so showErrorDialog shows it only once.
   */
  private boolean dialogShown;

  @Inject
  FileFactory mFileFactory;

  public AbstractTransferSummaryActivity()
  {
    this.adapter = null;
    this.dialogShown = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Exceptions from layout or view setup are caught here and not reported. Mobile data is
    // toggled only when the auto-connect flag resource is set.
    try
    {
      setContentView(getLayoutResId());
      initViews();
      this.categoryOrder = Arrays.asList(getResources().getStringArray(R.array.category_order));
      if (getResources().getBoolean(R.bool.auto_connect_on_summary))
        toggleMobileDataIfNeeded(this.mAutoConnectionHandler, true, false);
      return;
    }
    catch (Exception e)
    {
    }
  }

  protected void initViews()
  {
    try
    {
      this.headerText = ((TextView)findViewById(R.id.summary_header_text));
      ProgressBar progressBar = (ProgressBar)findViewById(R.id.summary_progress_bar);
      // The bar is shown full.
      progressBar.setProgress(progressBar.getMax());
      this.categoryList = ((ExpandableListView)findViewById(R.id.category_list));
      ExpandableListView listView = this.categoryList;
      Display display = getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      // Example: at density 2.0 the indicator is 128 px, so on a 1080 px wide display the bounds
      // run from 952 to 1080.
      int indicatorWidth = (int)(metrics.density * 64.0F);
      // The bounds assume the list spans the full display width. API 18 and later use the relative
      // form; older releases use the absolute one.
      int width = display.getWidth();
      // group indicator sits at the right edge, 64dp wide
      if (Build.VERSION.SDK_INT < 18)
        listView.setIndicatorBounds(width - indicatorWidth, width);
      else
        listView.setIndicatorBoundsRelative(width - indicatorWidth, width);
      this.actionButton = ((Button)findViewById(R.id.action_button));
      this.actionButton.setOnClickListener(this);
      // Loaded before the background task starts, because onCreate sets categoryOrder only after
      // initViews returns, and the task's sort would otherwise see null.
      this.categoryOrder = Arrays.asList(getResources().getStringArray(R.array.category_order));
      // loadCategories runs straight after on this thread and does not wait for the task.
      new AbstractTransferSummaryActivity$1(this, this.mLog).execute(new Void[0]);
      loadCategories();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Joins the settings category titles, each followed by a newline. With no categories it returns
   * "", and on an exception it returns whatever was appended so far.
   */
  public final String buildCategoryNamesText()
  {
    StringBuffer buffer = new StringBuffer();
    try
    {
      List categories = this.mMobileContentTransfer.getSettingsCategories();
      int i = 0;
      while (i < categories.size())
      {
        buffer.append(getCategoryTitle(((ItemCategory)categories.get(i)).getName()) + "\n");
        i += 1;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return buffer.toString();
  }

  public static boolean isHiddenCategory(ItemCategory category)
  {
    // Wi-Fi and wallpaper categories are always hidden, ignoring case. settings.sync is hidden
    // only when it has no error files, so a failed settings restore still shows.
    return (category.getName().equalsIgnoreCase("wifi")) || (category.getName().equalsIgnoreCase("wallpapers")) || ((category.getName().equalsIgnoreCase("settings.sync")) && (category.getErrorFiles() == 0));
  }

  /**
   * Sets the normal icon on every call. The failure icon and text replace it only when failures
   * exist and the suppress flag is off.
   */
  protected final void updateHeaderIcon()
  {
    ImageView iconView = (ImageView)findViewById(R.id.summary_header_icon);
    iconView.setImageResource(R.drawable.summary_icon);
    if ((!getResources().getBoolean(R.bool.suppress_failure_header)) && (hasFailures()))
    {
      iconView.setImageResource(R.drawable.summary_failure_icon);
      this.headerText.setText(R.string.summary_failure_text);
    }
  }

  /**
   * Writes to static fields of ContentSummaryAdapter, then redraws. Nothing is stored before the
   * adapter exists.
   */
  public final void updateCategoryStatus(int count, int total, String category)
  {
    if (this.adapter != null)
    {
      ContentSummaryAdapter.currentCategory = category;
      ContentSummaryAdapter.progress = count;
      ContentSummaryAdapter.maxProgress = total;
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * The listener is kept in a field because SharedPreferences holds its listeners weakly; a
   * local-only listener could be garbage collected and stop firing. Mode 0 is private mode.
   */
  protected final void registerPrefsListener()
  {
    this.prefs = getSharedPreferences("RESTORE_PREF_CATEGORY_STATUS", 0);
    this.prefsListener = new AbstractTransferSummaryActivity$3(this);
    this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
  }

  /**
   * Without the custom-header flag, the default header is used whatever finished says. With it, a
   * finished transfer gets the stopped header when getLogTag equals "MCT_TransferSummaryStopped"
   * ignoring case, and the finished header otherwise. Every call ends by disabling the action
   * button.
   */
  protected final void updateScreenHeader(boolean finished)
  {
    int headerResId = R.string.summary_header;
    if (getResources().getBoolean(R.bool.use_custom_summary_header))
    {
      if (finished)
        headerResId = getLogTag().toString().equalsIgnoreCase("MCT_TransferSummaryStopped") ? R.string.summary_header_stopped : R.string.summary_header_finished;
      else
        headerResId = R.string.summary_header_unfinished;
      this.mLog.debug(TAG, "updateScreenHeader:" + getResources().getString(headerResId));
    }
    setActionBarTitle(headerResId);
    refreshViews();
    setActionsEnabled(false);
  }

  ContentSummaryAdapter createAdapter(List categories, Map categoryStatuses)
  {
    // Called from the background task, so the adapter is built off the main thread.
    return new ContentSummaryAdapter(this, categories, categoryStatuses, new AbstractTransferSummaryActivity$2(this), this.mFileFactory, getResources().getBoolean(R.bool.content_summary_option), this.mPermissionHelper.getPermissionState());
  }

  protected abstract int getLayoutResId();

  /** The categories the summary lists, in the order they were found. */
  protected final java.util.List<String> registeredCategories = new java.util.ArrayList<String>();

  final void registerCategory(String category)
  {
    // Duplicates are kept. Entries are appended from the background task's thread.
    this.registeredCategories.add(category);
  }

  protected final boolean hasFailures()
  {
    // False when no transfer object exists.
    return this.mMobileContentTransfer != null && this.mMobileContentTransfer.getFailedItemsCount() > 0;
  }

  protected final boolean isTransferActive()
  {
    // True as long as a service reference is held; the connection itself is not checked.
    return this.transferService != null;
  }

  /**
   * The moved categories' counts this screen reads: messagesCount (sms, mms and their parts
   * together), callLogCount and contactCount.
   */
  protected void loadCategories()
  {
    // Only messagesCount is reset, so callLogCount and contactCount keep earlier values when their
    // category is absent. Example: sms with 4 completed files and mms with 2 give messagesCount 6.
    this.messagesCount = 0;
    Iterator iterator = this.mMobileContentTransferUtils.toItemCategories(this.mMobileContentTransfer.getTransferCategories()).iterator();
    while (iterator.hasNext())
    {
      ItemCategory category = (ItemCategory)iterator.next();
      if (MobileContentTransferUtils.isMessagesCategory(category.getName()))
        this.messagesCount += category.getCompletedFiles();
      else if ("calllogs.sync".equals(category.getName()))
        this.callLogCount = category.getCompletedFiles();
      else if ("contacts.sync".equals(category.getName()))
        this.contactCount = category.getCompletedFiles();
    }
  }

  protected void refreshViews()
  {
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
    updateHeaderIcon();
  }

  protected final void setActionsEnabled(boolean enabled)
  {
    if (this.actionButton != null)
      this.actionButton.setEnabled(enabled);
  }

  public final void showErrorDialog()
  {
    // Shows only while a service is bound, the resource flag allows it, and no dialog has been
    // shown on this instance yet.
    if ((!isTransferActive()) || (!getResources().getBoolean(R.bool.show_summary_error_dialog)) || (this.dialogShown))
      return;
    DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.ERROR, getResources().getString(R.string.summary_error_title), getResources().getString(R.string.summary_error_message), getResources().getString(R.string.summary_error_button), null);
    details.setPositiveListener(new AbstractTransferSummaryActivity$4(this));
    DialogFactory.createDialog(details).show();
    this.dialogShown = true;
  }

  /**
   * Left empty, so the back key does nothing on this screen.
   */
  @Override
  public void onBackPressed()
  {
  }
}

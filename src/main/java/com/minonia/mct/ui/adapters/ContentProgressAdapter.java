/*
 * Binds an array of ItemCategory rows to backup or restore progress list items, drawing each row's
 * icon, progress bar, percentage text, summary line and status icon. Labels and icon resource ids
 * come from the Callback, so the adapter only decides which state a row is in. A resource boolean
 * picks whether progress is measured in bytes or in files, and completion, the loading animation
 * and the summary format all branch on it. setCategories swaps the array and triggers a redraw.
 * getView keeps tags on each view so that a recycled row resets its bar when it starts showing a
 * different category.
 */
package com.minonia.mct.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonia.mct.sdk.R;
import com.minonia.p2p.containers.ItemCategory;

/**
 * Backup/Restore progress adapter.
 */
public class ContentProgressAdapter extends BaseAdapter {

    /**
     * Interface with the data source.
     */
    public interface Callback {

        /**
         * Returns the display name of the category.
         * @param category the category
         * @return the display name of the category
         */
        String getCategoryLabel(String category);

        /**
         * Return finish resource id.
         * @return finish resource id.
         */
        int getFinishedIcon();

        /**
         * Return error resource id.
         * @return error resource id.
         */
        int getErrorIcon();

        /**
         * Return drawable resource id for the category.
         * @param category the category
         * @return drawable resource id for the category.
         */
        int getCategoryIcon(String category);

        /**
         * Return finishing icon resource Id.
         * @param category Category
         * @return Return finishing icon resource Id.
         */
        int getFinishedCategoryIcon(String category);
    }

    public static String label;
    public static int maxProgress = 100, maxPercent = 100;

    /**
     * Backing array read by getCount, getItem and getView, and replaced by setCategories. getCount
     * reads its length directly, so it must not be null when the list asks for rows.
     */
    private ItemCategory[] categories;

    private final Callback callback;
    private final LayoutInflater inflater;

    /**
     * Kept so that getView can read the progress_by_bytes flag from resources on every bind.
     */
    private Context context;
    /**
     * @param categories the progress data source
     * @param context the context
     * @param callback the actual data source for the given progress
     */
    public ContentProgressAdapter(ItemCategory[] categories, Context context,
            Callback callback) {
        this.callback = callback;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Sets the category data source and notifies the registered observers that
     * the data set has been changed.
     *
     * @param categories the categories data source
     */
    public final void setCategories(ItemCategory[] categories) {
        this.categories = categories;
        // Without this notification the list keeps drawing rows from the old array.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return categories[position];
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemCategory item = (ItemCategory) getItem(position);
        final View view;
        if (convertView == null) {
            // Rows are inflated without a parent, so the layout root's layout parameters are not
            // applied. A recycled convertView is reused as it is, and its widgets are reset below.
            view = inflater.inflate(R.layout.content_progress_item, null);
        } else {
            view = convertView;
        }
        final ImageView categoryIcon = (ImageView) view.findViewById(R.id.category_icon);
        final ImageView loadingIcon = (ImageView) view.findViewById(R.id.loading_icon);
        final ImageView statusIcon = (ImageView) view.findViewById(R.id.status_icon);
        // The status icon starts hidden on every bind and is shown again at the end only if an
        // error or finished icon is chosen, so a recycled row never keeps a stale icon.
        statusIcon.setVisibility(View.GONE);
        final ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        bar.setMax(100);
        final TextView percent = (TextView) view.findViewById(R.id.progress_percent);
        // The view's tag under the progress_bar id remembers which category this view last showed.
        // When a recycled view now shows another category, the bar, its tag and the percentage
        // text restart at zero. The bar's own tag holds the highest percentage drawn so far, and
        // the byte branch compares against it.
        if (!item.getName().equals(view.getTag(R.id.progress_bar))) {
            view.setTag(R.id.progress_bar, item.getName());
            bar.setTag(0);
            bar.setProgress(0);
            percent.setText("0%");
        }
        boolean isComplete = false;
        String summary;
        // The two sync categories show only their label. Any other category starts as a count plus
        // its label, e.g. 12 files of a category labelled Photos give "12 Photos".
        if (item.getName().equalsIgnoreCase("settings.sync")
                || item.getName().equalsIgnoreCase("application_shortcuts.sync")) {
            summary = String.format("%s",
                    callback.getCategoryLabel(item.getName()));
        } else {
            summary = String.format("%d %s", item.getTotalFiles(),
                    callback.getCategoryLabel(item.getName()));
        }

        // progress is measured either in bytes or in files, depending on configuration
        if (context.getResources().getBoolean(R.bool.progress_by_bytes)) {
            // Equal completed and total bytes mark the row complete here, and the finished look is
            // applied further down.
            if (item.getCompletedBytes() == item.getTotalBytes()) {
                isComplete = true;
            } else {
                categoryIcon.setImageResource(callback.getCategoryIcon(item.getName()));
                // When nothing has been transferred yet, the bar is zeroed, the percentage is
                // hidden and the looping loading animation replaces the category icon.
                if (item.getCompletedBytes() <= 0) {
                    bar.setProgress(0);
                    percent.setVisibility(View.GONE);
                    startAnimation(loadingIcon);
                    loadingIcon.setVisibility(View.VISIBLE);
                    categoryIcon.setVisibility(View.GONE);
                } else {
                    // Once bytes are flowing, rows other than the sync ones drop the file count
                    // and show just the label.
                    if (!item.getName().equalsIgnoreCase("settings.sync")
                            && !item.getName().equalsIgnoreCase("application_shortcuts.sync")) {
                        summary = String.format("%s", callback.getCategoryLabel(item.getName()));
                    }

                    if (!isComplete(item)) {
                        // Example: 30 of 120 bytes gives 0.25 * 100 = 25. The cast truncates, so
                        // 119 of 120 shows 99 rather than rounding up.
                        final int percentage = (int) (((double) item.getCompletedBytes() / (double) item
                                .getTotalBytes()) * 100.0);

                        // The bar only moves forward: a percentage not above the one stored in the
                        // bar's tag is ignored, so an update that arrives out of order cannot make
                        // the bar jump back. The tag holds an Integer, so it is compared through
                        // its string form.
                        if (bar != null
                                && percentage > Integer.parseInt(bar
                                        .getTag().toString())) {
                            bar.setTag(percentage);
                            bar.setProgress(percentage);
                            percent.setText(String.valueOf(percentage) + "%");
                        }
                        percent.setVisibility(View.VISIBLE);
                    }
                    categoryIcon.setVisibility(View.GONE);
                    loadingIcon.setVisibility(View.GONE);
                }

            }
        } else {
            // In file mode completion is judged on file counts, but the idle check just below
            // still tests completed bytes.
            if (item.getCompletedFiles() == item.getTotalFiles()) {
                isComplete = true;
            } else {
                categoryIcon.setImageResource(callback.getCategoryIcon(item.getName()));
                if (item.getCompletedBytes() <= 0) {
                    bar.setProgress(0);
                    percent.setVisibility(View.GONE);
                    startAnimation(loadingIcon);
                    loadingIcon.setVisibility(View.VISIBLE);
                    categoryIcon.setVisibility(View.GONE);
                } else {
                    if (!item.getName().equalsIgnoreCase("settings.sync")
                            && !item.getName().equalsIgnoreCase("application_shortcuts.sync")) {
                        // Example: 3 of 10 files labelled Photos shows "3/10 Photos" and sets the
                        // bar to 30, with the percentage text hidden in this mode.
                        summary = String.format("%d/%d %s",
                                item.getCompletedFiles(),
                                item.getTotalFiles(),
                                callback.getCategoryLabel(item.getName()));
                    }
                    int progress = (int) ((double) item.getCompletedFiles()
                            / (double) item.getTotalFiles() *
                            100.0);
                    bar.setProgress(progress);
                    percent.setVisibility(View.GONE);
                    categoryIcon.setVisibility(View.VISIBLE);
                    loadingIcon.setVisibility(View.GONE);

                }
            }
        }
        // Rechecked with the static helper, which counts a row complete when either its files or
        // its bytes are all done. A byte-complete row in file mode, or a file-complete row in byte
        // mode, still gets the finished look and the final summary.
        if (isComplete(item)) {
            isComplete = true;
            if (!item.getName().equalsIgnoreCase("settings.sync")
                    && !item.getName().equalsIgnoreCase("application_shortcuts.sync")) {
                if (context.getResources().getBoolean(R.bool.progress_by_bytes)) {
                    summary = String.format("%d %s",
                            item.getTotalFiles(),
                            callback.getCategoryLabel(item.getName()));
                } else {
                    summary = String.format("%d/%d %s",
                            item.getCompletedFiles(),
                            item.getTotalFiles(),
                            callback.getCategoryLabel(item.getName()));
                }
            } else {
                summary = String.format("%s",
                        callback.getCategoryLabel(item.getName()));
            }
        }

        // Completed rows fill the bar, hide the percentage and the loading icon, and swap in the
        // category's finished icon.
        if (isComplete) {
            bar.setMax(100);
            bar.setProgress(100);
            percent.setVisibility(View.GONE);
            categoryIcon.setImageResource(callback.getFinishedCategoryIcon(item.getName()));
            categoryIcon.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.category_summary)).setText(summary);
        // Status icon choice: any error file wins. Otherwise, completed plus error files reaching
        // the total picks the finished icon. Otherwise, once some file is done, the row only makes
        // sure the bar is visible. An icon value of 0 leaves the status icon hidden.
        int icon = 0;
        if (item.getErrorFiles() > 0) {
            icon = callback.getErrorIcon();
        } else if (item.getTotalFiles() == item.getCompletedFiles()
                + item.getErrorFiles()) {
            icon = callback.getFinishedIcon();
        } else if (item.getCompletedFiles() > 0) {
            if (bar.getVisibility() == View.GONE) {
                bar.setVisibility(View.VISIBLE);
            }
        }

        if (icon == 0) {
            statusIcon.setVisibility(View.GONE);
        } else {
            statusIcon.setVisibility(View.VISIBLE);
        }
        statusIcon.setImageResource(icon);
        return view;
    }

    /**
     * True when all files or all bytes are done, so a row with zero totals and zero progress
     * counts as complete.
     */
    private static boolean isComplete(ItemCategory item) {
        return item.getCompletedFiles() == item.getTotalFiles()
                || item.getCompletedBytes() == item.getTotalBytes();
    }

    /**
     * Sets the loading animation as the view's background and starts it looping, and the cast
     * assumes that drawable is an animation list. A null view is ignored.
     */
    private static void startAnimation(ImageView loadingIcon) {
        if (loadingIcon == null) {
            return;
        }
        loadingIcon.setBackgroundResource(R.drawable.loading_animation);
        AnimationDrawable animation = (AnimationDrawable) loadingIcon.getBackground();
        animation.setOneShot(false);
        animation.start();
    }

}

package com.minonia.mct.ui.adapters.helpers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The views of one list row, kept in the row's tag.
 */
public class ViewHolder {
    public View container;
    public ImageView icon;
    public ImageView statusIcon;
    public ImageView infoIcon;
    public TextView title;
    public TextView name;
    public TextView nonTransferrableName;
    public TextView summary;
    public TextView notFoundSummary;
    public TextView sizeTime;
    public TextView subTitle;
    public TextView error;
    public CheckBox checkBox;
    public ProgressBar progressBar;
    public Switch switchView;
}

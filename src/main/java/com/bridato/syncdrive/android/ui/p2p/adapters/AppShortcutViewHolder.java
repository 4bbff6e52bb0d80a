package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Views of one application shortcut row.
 */
class AppShortcutViewHolder {
    ImageView imageView;
    TextView labelView;
    Switch checkBox;
}

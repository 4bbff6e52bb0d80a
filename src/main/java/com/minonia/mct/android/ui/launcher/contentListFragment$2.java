/*
 * Handles a click on the content list's transfer button. It finds the button under R.id.h, R.id.i
 * and R.id.b, disables it and dims its text, then runs sendTransferCommands.
 */
package com.minonia.mct.android.ui.launcher;

import com.bridato.syncdrive.android.launcher.R;
import android.view.View;
import android.widget.TextView;


class contentListFragment$2 implements View.OnClickListener {
    final contentListFragment fragment;

    contentListFragment$2(contentListFragment mctcontentListfragment) {
        this.fragment = mctcontentListfragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.log.logDebug("contentListFragment", "onBtnTransfer()");
        View footer = null;
        View nodeView = this.fragment.getView().findViewById(R.id.h);
        if (nodeView != null) {
            footer = nodeView.findViewById(R.id.i);
        }
        View button = null;
        if (footer != null) {
            button = footer.findViewById(R.id.b);
        }
        // When the button is not found, the commands are still sent. Disabling it only stops
        // repeat clicks from sending the commands again.
        if (button != null) {
            TextView tv = (TextView) footer.findViewById(R.id.p);
            this.fragment.log.logDebug("contentListFragment", "disable transfer button to prevent multiple transfer commands");
            button.setEnabled(false);
            button.setClickable(false);
            contentListFragment.dimView(tv);
        }
        contentListFragment.sendTransferCommands(this.fragment);
    }
}

/*
 * Click handler that dismisses its dialog and then calls cleanUpTransfer on its activity; both
 * fields must be set before any click.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.support.v7.app.AlertDialog;
import android.view.View;

class ATTOverviewTransferActivity$2 implements View.OnClickListener {
  AlertDialog dialog;
  ATTOverviewTransferActivity activity;

  @Override
  public void onClick(View v) {

    dialog.dismiss();
    activity.cleanUpTransfer();
  }
}

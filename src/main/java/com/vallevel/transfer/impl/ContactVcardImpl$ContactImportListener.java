/*
 * Adapts import events from a contacts import controller to an IContactImportListener and tallies
 * per-contact outcomes along the way. State 0 records the total, and state 1 forwards progress and
 * counts the result code as transferred, partially transferred or not transferred. State 2 with
 * result -1 signals completion. The tallies are instance fields, so they accumulate over every
 * event sent to the same instance.
 */
package com.vallevel.transfer.impl;

import android.util.Log;

import com.vallevel.transfer.IContactImportListener;
import com.minonia.syncdrive.android.nab.vox.imports.BContactsImportController$IImportEventListener;

import java.util.HashMap;
import java.util.Map;

class ContactVcardImpl$ContactImportListener
  implements BContactsImportController$IImportEventListener
{
  final ContactVcardImpl owner;
  long totalToTransfer;
  long transferredCount;
  long partiallyTransferredCount;
  long notTransferredCount;
  IContactImportListener listener;

  public ContactVcardImpl$ContactImportListener(ContactVcardImpl owner, IContactImportListener listener)
  {
    this.owner = owner;
    this.totalToTransfer = 0L;
    this.transferredCount = 0L;
    this.partiallyTransferredCount = 0L;
    this.notTransferredCount = 0L;
    this.listener = listener;
  }

  @Override
  public final boolean onContactsImportEvent(int state, String name, long currentContactId, long total, int nResult)
  {
    // With no listener nothing is recorded or counted; the event is only logged as an error.
    if (this.listener != null) {
      switch (state)
      {
      case 0:
        this.totalToTransfer = total;
        break;
      case 1:
        // The casts to int truncate ids or totals beyond the int range.
        this.listener.onProgress((int)currentContactId, (int)total);
        // Any result code other than -5, -4 or -1 leaves all three tallies unchanged.
        switch (nResult) {
        case -5:
          this.notTransferredCount += 1L;
          break;
        case -4:
          this.partiallyTransferredCount += 1L;
          break;
        case -1:
          this.transferredCount += 1L;
          break;
        }
        break;
      case 2:
        // Any other final result ends the run without calling onComplete.
        if (nResult == -1) {
          Map contactsList = new HashMap();
          contactsList.put("items_total_to_transfer", Long.valueOf(this.totalToTransfer));
          contactsList.put("items_transferred", Long.valueOf(this.transferredCount));
          contactsList.put("items_partially_transferred", Long.valueOf(this.partiallyTransferredCount));
          contactsList.put("items_not_transferred", Long.valueOf(this.notTransferredCount));
          this.listener.onComplete();
        }
        break;
      }
    }
    else {
      Log.e(ContactVcardImpl.logTag, "onImportState invalid mContactsImportListener");
    }
    // Returns true for every event, whether or not a listener is set.
    return true;
  }
}

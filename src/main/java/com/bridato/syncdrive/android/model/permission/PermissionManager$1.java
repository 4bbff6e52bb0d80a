/*
 * Handler callback for PermissionManager: message 1 carries a request code in arg1 and a grant
 * state in arg2, and removes that code's entry from the manager's pending operations. Any other
 * message returns false, leaving it to the handler.
 */
package com.bridato.syncdrive.android.model.permission;

import android.os.Handler;
import android.os.Message;

class PermissionManager$1 implements Handler.Callback {
  final PermissionManager manager;

  PermissionManager$1(PermissionManager manager) {
    this.manager = manager;
  }

  @Override
  public boolean handleMessage(Message msg) {
    boolean result;
    switch (msg.what) {
      case 1:
        // permission result for a pending operation
        PermissionManager$OperationEntry operationEntry = this.manager.pendingOperations.remove(Integer.valueOf(msg.arg1));
        if (operationEntry != null) {
          int grantResult = msg.arg2;
        }
        result = true;
        break;
      default:
        result = false;
        break;
    }
    return result;
  }
}

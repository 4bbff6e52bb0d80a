/*
 * A Runnable for NabManager's executor that names its NabActions action.
 */
package com.minonia.syncdrive.android.nab;

import com.bridato.syncdrive.android.model.nab.util.NabActions;

public interface NabManager$WsgRunnable extends Runnable {
    NabActions getAction();
}

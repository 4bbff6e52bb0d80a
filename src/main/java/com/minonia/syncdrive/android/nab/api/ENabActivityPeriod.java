package com.minonia.syncdrive.android.nab.api;

/** The periods the address book activity is counted over. */
public enum ENabActivityPeriod {
    TODAY, SEVENDAYS, THIRTYDAYS
}

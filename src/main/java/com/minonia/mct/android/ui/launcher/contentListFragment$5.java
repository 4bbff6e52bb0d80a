package com.minonia.mct.android.ui.launcher;

/**
 * The transfer thread: tells the host which categories were sent and closes the selection screen.
 */
class contentListFragment$5 implements Runnable {
    final contentListFragment fragment;
    final String transferCity;

    contentListFragment$5(contentListFragment fragment, String transferCity) {
        this.fragment = fragment;
        this.transferCity = transferCity;
    }

    @Override
    public void run() {
        this.fragment.log.logDebug("contentListFragment", "transfer thread: %s", this.transferCity);
        if (this.fragment.selectionsListener != null) {
            this.fragment.selectionsListener.onSelectionsSent(this.transferCity);
        }
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().finish();
        }
    }
}

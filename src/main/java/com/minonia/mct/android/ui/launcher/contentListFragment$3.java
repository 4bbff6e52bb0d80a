package com.minonia.mct.android.ui.launcher;

/**
 * On the UI thread: shows the adapter's rows in the list.
 */
class contentListFragment$3 implements Runnable {
    final contentListFragment fragment;

    contentListFragment$3(contentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.listView != null && this.fragment.adapter != null) {
            if (this.fragment.listView.getAdapter() != this.fragment.adapter) {
                this.fragment.listView.setAdapter(this.fragment.adapter);
            }
            this.fragment.adapter.notifyDataSetChanged();
        }
    }
}

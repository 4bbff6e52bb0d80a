package com.minonia.mct.ui.adapters;

/**
 * The summary list's Callback under the name the summary screens implement.
 */
public interface ContentSummaryAdapter$Callback extends Callback {
}

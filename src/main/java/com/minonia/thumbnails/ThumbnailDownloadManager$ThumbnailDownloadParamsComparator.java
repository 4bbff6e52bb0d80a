/*
 * Sorts download params by descending timestamp, casting both raw Objects to the params type, so a
 * non-params argument throws ClassCastException.
 */
package com.minonia.thumbnails;

import java.util.Comparator;

/** Orders download params newest first. */
class ThumbnailDownloadManager$ThumbnailDownloadParamsComparator implements Comparator {

       @Override
        public int compare(final Object param1, final Object param2) {
            // Example: timestamps 5 and 9 give 1, which places 9 before 5; equal timestamps give
            // 0.
            if (((ThumbnailDownloadManager$ThumbnailDownloadParams) param1).timestamp
                    < ((ThumbnailDownloadManager$ThumbnailDownloadParams) param2).timestamp) {
                return 1;
            } else if (((ThumbnailDownloadManager$ThumbnailDownloadParams) param1).timestamp
                    > ((ThumbnailDownloadManager$ThumbnailDownloadParams) param2).timestamp) {
                return -1;
            }
            return 0;
        }
}

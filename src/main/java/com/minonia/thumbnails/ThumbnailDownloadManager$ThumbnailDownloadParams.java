package com.minonia.thumbnails;

/**
 * One thumbnail download: the url, the size wanted, the view size and when it was asked for. Two
 * params are equal for the same url and time.
 */
class ThumbnailDownloadManager$ThumbnailDownloadParams {

    final String url;
    final int maxWidth;
    final int maxHeight;
    final int width;
    final int height;
    final long timestamp;
    private ThumbnailCacheManagerImpl$CloudLoadRequest request;

    ThumbnailDownloadManager$ThumbnailDownloadParams(String url, int maxWidth, int maxHeight, int width, int height, long timestamp) {
        this.url = url;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    ThumbnailCacheManagerImpl$CloudLoadRequest getLoadRequest() {
        return request;
    }

    void setRequest(ThumbnailCacheManagerImpl$CloudLoadRequest request) {
        this.request = request;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ThumbnailDownloadManager$ThumbnailDownloadParams)) {
            return false;
        }
        ThumbnailDownloadManager$ThumbnailDownloadParams other = (ThumbnailDownloadManager$ThumbnailDownloadParams) o;
        return timestamp == other.timestamp && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        return (url == null ? 0 : url.hashCode()) * 31 + (int) (timestamp ^ (timestamp >>> 32));
    }
}

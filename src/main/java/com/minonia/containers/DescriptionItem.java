/*
 * Holds the metadata of one content item, such as identifiers, content type, repository paths,
 * dates, permission flags, transfer state and thumbnail, preview and download links. Several
 * getters (download URL, id path, URI, thumbnail and preview URL) return the value of an attached
 * builder when one is set and fall back to the stored string otherwise. Formatted size and
 * creation date are computed once from a DetailFormatter and cached; setSize clears the size
 * cache. The synchronized state setters write state and progress together. Subclasses override the
 * visitor hook, file type and displayed title.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.builders.DownloadUrlBuilder;
import com.minonia.containers.builders.IdUrlBuilder;
import com.minonia.containers.builders.ThumbnailLinkBuilder;
import com.minonia.containers.builders.UriBuilder;
import com.minonia.containers.visitors.DescriptionVisitor;

import java.util.Date;

public class DescriptionItem extends AbstractDescriptionItem {

    private static final long serialVersionUID = -4953894003900721703L;

    private boolean mFavorite;
    protected String mGroupUid;
    protected ContentType mContentType;
    protected String mIdPathFile;
    protected String mUri;
    protected String mResourceUid;
    protected String mExtension;
    protected String mAuthor;
    protected String mContentToken;
    protected String mFileType;
    protected String mFileName;
    private String mThumbNailFileName;
    private String mThumbNailFolderPath;
    // Ui info
    protected String mDetailTitle;
    private String mFormattedCreationDate;// Date formatted as a String used in the detail view
    /**
     * Null means not formatted yet; getFormattedSize fills it on demand and setSize puts it back
     * to null so the next call recomputes it.
     */
    private String mFormattedSize = null;// Size formatted as a String used in the detail view
    // Url info
    private String mTranscodedPath;
    protected String mRepoName;

    private SortInfo mSortInfoDto;
    private String mCollectionName;
    protected String mParentFolderPath;
    private Date mCaptureDate;
    private Date mUploadDate;
    private String mCiComplete = null;

    private boolean mLinkFound = false;
    /**
     * Starts at -1 and keeps that value until setSize is called; it is independent of the size
     * held by the content type.
     */
    private long mSize = -1;

    private boolean mIsNewSizeFound;

    private String mServer;
    private String mDvServer = null;

    // Download url with possible parameter
    private DownloadUrlBuilder mDownloadUrlBuilder;

    /**
     * Only returned by getDownloadUrl when no download URL builder is attached.
     */
    private String mDownloadUrl = null;

    // Url from which thumbNail can be retrieved
    private String mThumbnailUrl = null;
    /**
     * When set, this builder takes precedence over mThumbnailUrl and mPreviewUrl and supplies
     * thumbnail dimensions lazily.
     */
    protected ThumbnailLinkBuilder mThumbnailLinkBuilder;
    // Thumbnail width & height
    private int mThumbnailWidth = -1;
    /**
     * The value -1 marks a dimension as not known yet; the thumbnail size getters treat it as the
     * signal to read the builder.
     */
    private int mThumbnailHeight = -1;
    // Url from which preview can retrieved
    private String mPreviewUrl = null;
    private IdUrlBuilder mIdUrlBuilder;
    private String mLocalFilePath;
    private UriBuilder mUriBuilder;
    // Flag that indicates if a file is manually uploaded
    private boolean mIsManualUpload = false;

    /**
     * Captured once at construction in milliseconds since the epoch and never changed;
     * getItemCreatedTimeStamp returns it.
     */
    private long mTimeStamp = System.currentTimeMillis();

    // state of the file
    protected DescriptionItemState mState = DescriptionItemState.UNDEFINED;
    /**
     * Progress as a percentage: the state setters put 0 for failed or pending and 100 for
     * downloaded or uploaded, while setProgress stores any int unchecked.
     */
    protected int mProgress;
    /**
     * Stays -1 until setId assigns the item's id.
     */
    protected long mId = -1; // id of the file in the container
    // Content Permission
    private ContentPermission mContentPermission;

    // Number of the content in a list
    private int mContentNumber;
    private String mShareUid = null;

    private String mChecksum;
    private boolean mBackedUp;
    // store the adapter type is currently used
    private String mAdapterType;

    /**
     * Fills most string fields with empty strings and creates a ContentType and ContentPermission
     * so getters such as getFileSize, getMimeType and getCopyrighted can dereference them;
     * mFileName, mChecksum, mParentFolderPath and the dates are left null.
     */
    public DescriptionItem() {
        mProgress = 0;
        mSize = -1;
        mGroupUid = "";
        mContentType = new ContentType("", 0);
        mIdPathFile = "";
        mUri = "";
        mResourceUid = "";
        mExtension = "";
        mAuthor = "";
        mContentToken = "";
        mFileType = "";
        mThumbNailFileName = "";
        mThumbNailFolderPath = "";
        mRepoName = "";
        mContentPermission = new ContentPermission();
        mBackedUp = false;
        mCiComplete = null;
        mFormattedCreationDate = "";// Date formatted as a String used in the detail view
        mDetailTitle = "info";
        mTranscodedPath = "";
    }

    public void setAdapterType(String adapterType) {
        mAdapterType = adapterType;
    }

    public String getAdapterType() {
        return mAdapterType;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(String checksum) {
        mChecksum = checksum;
    }

    public DescriptionItemState getState() {
        return mState;
    }

    public void setManualUpload(final boolean isManual) {
        mIsManualUpload = isManual;
    }

    public boolean isManualUpload() {
        return mIsManualUpload;
    }

    public void setState(final DescriptionItemState state) {
        mState = state;
    }

    /**
     * Writes state and progress under the instance lock so a synchronized reader never sees FAILED
     * paired with an old progress value.
     */
    public synchronized void setFailed() {
        mState = DescriptionItemState.FAILED;
        mProgress = 0;
    }

    /**
     * Pending resets progress to 0, like a failure.
     */
    public synchronized void setPending() {
        mState = DescriptionItemState.PENDING;
        mProgress = 0;
    }

    /**
     * A finished download is reported as 100 percent.
     */
    public synchronized void setDownloaded() {
        mState = DescriptionItemState.DOWNLOADED;
        mProgress = 100;
    }

    public synchronized void setUploaded() {
        mState = DescriptionItemState.UPLOADED;
        mProgress = 100;
    }

    public void setId(final long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    /**
     * Reads the size carried by the content type, not mSize set through setSize.
     */
    public long getFileSize() {
        return mContentType.getSize();
    }

    public String getGroupUID() {
        return mGroupUid;
    }

    public void setGroupUID(String groupUid) {
        mGroupUid = groupUid;
    }

    public void setThumbNailFileName(String thumbNailFileName) {
        // A null name is ignored, so the previous value, initially "", is kept.
        if (thumbNailFileName != null) {
            mThumbNailFileName = thumbNailFileName;
        }
    }

    public String getThumbNailFileName() {
        return mThumbNailFileName;
    }

    public void setThumbNailFolderPath(String thumbNailFolderPath) {
        // A null path is ignored and the previous value is kept.
        if (thumbNailFolderPath != null) {
            mThumbNailFolderPath = thumbNailFolderPath;
        }
    }

    public String getThumbNailFolderPath() {
        return mThumbNailFolderPath;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public void setDownloadUrlBuilder(DownloadUrlBuilder downloadUrlBuilder) {
        mDownloadUrlBuilder = downloadUrlBuilder;
    }

    /**
     * The builder wins when present and is asked to build on every call; the stored string is used
     * only without it.
     */
    public String getDownloadUrl() {
        if (mDownloadUrlBuilder != null) {
            return mDownloadUrlBuilder.build();
        }
        return mDownloadUrl;
    }

    /**
     * Two items are equal only when both id paths, as returned by getIdPathFile, are non-empty and
     * identical; an item with an empty id path equals nothing, not even itself. Any
     * DescriptionItem subclass can match.
     */
    @Override
    public boolean equals(final Object object) {
        boolean equals = false;
        if (object instanceof DescriptionItem) {
            DescriptionItem item = (DescriptionItem) object;
            if (!TextUtils.isEmpty(getIdPathFile()) && !TextUtils.isEmpty(item.getIdPathFile())) {
                equals = getIdPathFile().equals(item.getIdPathFile());
            }
        }
        return equals;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String clientName) {
        mAuthor = clientName;
    }

    /**
     * A set id URL builder overrides the stored id path, and equals compares through this getter.
     */
    public String getIdPathFile() {
        if (mIdUrlBuilder != null) {
            return mIdUrlBuilder.build();
        }
        return mIdPathFile;
    }

    public void setIdPathFile(String idPathFile) {
        mIdPathFile = idPathFile;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public void setUriBuilder(UriBuilder uriBuilder) {
        mUriBuilder = uriBuilder;
    }

    /**
     * The URI builder, when set, overrides the stored URI string.
     */
    public String getUri(DetailFormatter detailFormatter) {
        if (mUriBuilder != null) {
            return mUriBuilder.build();
        }
        return mUri;
    }

    public void setResourceUid(String id) {
        mResourceUid = id;
    }

    public String getResourceUid() {
        return mResourceUid;
    }

    public void setIdUrlBuilder(final IdUrlBuilder idUrlBuilder) {
        mIdUrlBuilder = idUrlBuilder;
    }

    public String getContentToken() {
        return mContentToken;
    }

    public void setContentToken(String contentToken) {
        mContentToken = contentToken;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public String getMimeType() {
        return mContentType.getType();
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    public String getFileType() {
        return mFileType;
    }

    /**
     * The base hook does nothing; subclasses override this two-argument form, and the
     * three-argument overload delegates here without passing its layout flag.
     */
    public synchronized void acceptVisitor(final DescriptionVisitor v, final ContainersViewHolder holder) {
    }

    public void acceptVisitor(final DescriptionVisitor v, final ContainersViewHolder holder,
                               boolean isTabletAndLandscape) {
        acceptVisitor(v, holder);
    }

    public String getCollectionName() {
        return mCollectionName;
    }

    public void setCollectionName(String collectionName) {
        mCollectionName = collectionName;
    }

    public void setCaptureDate(final Date captureDate) {
        mCaptureDate = captureDate;
    }

    public void setUploadDate(final Date uploadDate) {
        mUploadDate = uploadDate;
    }

    public Date getCaptureDate() {
        return mCaptureDate;
    }

    public Date getUploadDate() {
        return mUploadDate;
    }

    /**
     * The formatter is consulted only while the cached string is empty; after the first non-empty
     * result it is no longer called.
     */
    public String getFormattedCreationDate(final DetailFormatter detailFormatter) {
        if (TextUtils.isEmpty(mFormattedCreationDate)) {
            mFormattedCreationDate = detailFormatter.getCreationDate();
        }
        return mFormattedCreationDate;
    }

    public String getRepoName() {
        return mRepoName;
    }

    public void setRepoName(DetailFormatter formatter, final String repoName) {
        // A null repository name is ignored and the previous value, initially "", remains.
        if (repoName == null) {
            return;
        }
        mRepoName = repoName;
    }

    public boolean getCopyrighted() {
        // These flag getters delegate to mContentPermission, so it must not be replaced with null
        // through setContentPermission.
        return mContentPermission.isCopyrigthed();
    }

    public void setContentPermission(final ContentPermission contentPermission) {
        mContentPermission = contentPermission;
    }

    public ContentPermission getContentPermission() {
        return mContentPermission;
    }

    public boolean getVirus() {
        return mContentPermission.isVirus();
    }

    public boolean getShareForbidden() {
        return mContentPermission.isShareForbidden();
    }

    public boolean getBlockPending() {
        return mContentPermission.isBlockPending();
    }

    /**
     * @return true if there is a pending special operation on this file
     */
    public boolean getPending() {
        return mContentPermission.isPending();
    }

    public String getTranscodedPath() {
        return mTranscodedPath;
    }

    public void setTranscodedPath(String transcodedPath) {
        mTranscodedPath = transcodedPath;
    }

    public void setFileName(final String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isBackedUp() {
        return mBackedUp;
    }

    public void setBackup(boolean isBackedUp) {
        mBackedUp = isBackedUp;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setLocalFilePath(final String localFilePath) {
        mLocalFilePath = localFilePath;
    }

    public void setCiComplete(final String ciComplete) {
        mCiComplete = ciComplete;
    }

    public String getCiComplete() {
        return mCiComplete;
    }

    public void setLinkFound(final boolean linkFound) {
        mLinkFound = linkFound;
    }

    public boolean getLinkFound() {
        return mLinkFound;
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Formats once from the formatter's size and caches the string until setSize clears it.
     */
    public String getFormattedSize(final DetailFormatter detailFormatter) {
        if (mFormattedSize == null) {
            mFormattedSize = detailFormatter.getSize().toString();
        }
        return mFormattedSize;
    }

    /**
     * Clearing the cached text keeps getFormattedSize from showing the previous size.
     */
    public void setSize(final long size) {
        mSize = size;
        mFormattedSize = null;
    }

    public long getItemCreatedTimeStamp() {
        return mTimeStamp;
    }

// ---------------------------------------------------------------------------
//                          UI related part
// ---------------------------------------------------------------------------

    public String getDetailTitle() {
        return mDetailTitle;
    }

    public void setContentNumber(int contentNumber) {
        mContentNumber = contentNumber;
    }

    public int getContentNumber() {
        return mContentNumber;
    }

    public boolean getIsNewSizeFound() {
        return mIsNewSizeFound;
    }

    public void setIsNewSizeFound(boolean isNewSizeFound) {
        mIsNewSizeFound = isNewSizeFound;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * A plain item has no children, so the count is always 0 and the setter below ignores its
     * argument; group subclasses override both.
     */
    public int getNumberOfElements() {
        return 0;
    }

    public void setNumberOfElements(int numberOfElements) {
        // not supported for description item
    }

    /**
     * Placeholder title; each concrete subclass overrides it.
     */
    public String getDisplayedTitle() {
        return "Loading...";
    }


    public String getParentPath() {
        return "";
    }

    /**
     * Builds "repo:parent/file": repo "photos", file "a.jpg" and parent "/" give "photos:/a.jpg",
     * parent "/trip" gives "photos:/trip/a.jpg", and a null or blank parent becomes "" and also
     * yields "photos:/a.jpg".
     */
    public String getSingleDescriptionItemRepoPath() {
        return "/".equals(mParentFolderPath) ? getRepoName() + ":/" + getFileName() :
                getRepoName() + ":" + getParentFolderPath() + "/" + getFileName();
    }

    public void setParentFolderPath(final String parentFolderPath) {
        mParentFolderPath = parentFolderPath;
    }

    /**
     * A null or whitespace-only parent path is reported as "" so callers can concatenate it.
     */
    public String getParentFolderPath() {
        if (mParentFolderPath == null || mParentFolderPath.trim().length() == 0) {
            return "";
        } else {
            return mParentFolderPath;
        }
    }

    public void setSortInfo(final SortInfo sortInfo) {
        mSortInfoDto = sortInfo;
    }

    public SortInfo getSortInfo() {
        return mSortInfoDto;
    }

    /**
     * The base item has no modification date and returns null.
     */
    @Override
    public Date getLastModifiedDate() {
        return null;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    public void setShareUid(String mShareUid) {
        this.mShareUid = mShareUid;
    }

    public String getShareUid() {
        return mShareUid;
    }

    public void setServer(String server) {
        mServer = server;
    }

    public String getServer() {
        return mServer;
    }

    public void setDvServer(final String dvServer) {
        mDvServer = dvServer;
    }

    public String getDvServer() {
        return mDvServer;
    }

    /**
     * Stores the values exactly as given, including null and non-positive sizes, unlike
     * setThumbnailProperties.
     */
    public void setThumbnailUrl(final String thumbnailUrl,
                                final int thumbnailWidth,
                                final int thumbnailHeight) {
        mThumbnailUrl = thumbnailUrl;
        mThumbnailWidth = thumbnailWidth;
        mThumbnailHeight = thumbnailHeight;
    }

    /**
     * A missing dimension copies the other one: width 0 and height 200 give 200 by 200. A null URL
     * clears the URL and resets both dimensions to -1.
     */
    public void setThumbnailProperties(final String thumbnailUrl,
                                       final int thumbnailWidth,
                                       final int thumbnailHeight) {
        if (thumbnailUrl != null) {
            mThumbnailUrl = thumbnailUrl;
            mThumbnailWidth = thumbnailWidth > 0 ? thumbnailWidth : thumbnailHeight;
            mThumbnailHeight = thumbnailHeight > 0 ? thumbnailHeight : thumbnailWidth;
        } else {
            mThumbnailUrl = null;
            mThumbnailWidth = -1;
            mThumbnailHeight = -1;
        }
    }

    public void setThumbnailLinkBuilder(final ThumbnailLinkBuilder thumbnailLinkBuilder) {
        mThumbnailLinkBuilder = thumbnailLinkBuilder;
    }

    public ThumbnailLinkBuilder getThumbnailLinkBuilder() {
        return mThumbnailLinkBuilder;
    }

    /**
     * Only checks the stored URL, not the thumbnail link builder.
     */
    public boolean isThumbnailUrlSet() {
        return !TextUtils.isEmpty(mThumbnailUrl);
    }

    /**
     * The link builder, when attached, supplies the URL; otherwise the stored URL is returned.
     */
    public String getThumbnailUrl() {
        if (mThumbnailLinkBuilder != null) {
            return mThumbnailLinkBuilder.getUrl();
        }
        return mThumbnailUrl;
    }

    /**
     * While the width is still -1 it is taken from the builder, using its height when its width is
     * not positive; the result is cached, so later builder changes are not seen once a value other
     * than -1 is stored.
     */
    public int getThumbnailWidth() {
        if (mThumbnailWidth == -1 && mThumbnailLinkBuilder != null) {
            mThumbnailWidth = mThumbnailLinkBuilder.getWidth() > 0 ? mThumbnailLinkBuilder.getWidth() : mThumbnailLinkBuilder.getHeight();
        }
        return mThumbnailWidth;
    }

    /**
     * Same lazy rule as the width: builder height, or its width when the height is not positive,
     * cached once set.
     */
    public int getThumbnailHeight() {
        if (mThumbnailHeight == -1 && mThumbnailLinkBuilder != null) {
            mThumbnailHeight = mThumbnailLinkBuilder.getHeight() > 0 ? mThumbnailLinkBuilder.getHeight() : mThumbnailLinkBuilder.getWidth();
        }
        return mThumbnailHeight;
    }

    /**
     * The link builder's preview URL wins when a builder is attached; otherwise the value kept by
     * setPreviewProperties is returned.
     */
    public String getPreviewUrl(final int width, final int height) {
        if (mThumbnailLinkBuilder != null) {
            return mThumbnailLinkBuilder.getPreviewUrl();
        }
        return mPreviewUrl;
    }

    public void setPreviewProperties(final String previewUrl) {
        // A null preview URL leaves the current one unchanged.
        if (previewUrl != null) {
            mPreviewUrl = previewUrl;
        }
    }
}

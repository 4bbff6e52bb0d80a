/*
 * Lists one remote folder into a local Folder by paging through the repository API twenty entries
 * at a time. executeOperation casts the parameters to a Folder array and passes them to
 * listFolder. listFolder requests pages starting at page 1, turns each returned file into a
 * CloudFile and each subfolder into a child Folder, and stops once the page number reaches the
 * page count derived from totalCount. Children are capped at 10000 through addObject; reaching the
 * cap ends the listing early and returns what was collected. processResult only logs the child
 * count and returns the folder unchanged.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import android.text.TextUtils;

import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.mct.sdk.transfer.dv.model.File;
import com.minonia.mct.sdk.transfer.dv.model.Link;
import com.minonia.util.Log;

import java.util.List;

public class GetFolderCloudOperation extends CloudOperation {
    /**
     * @param log LogInterface
     * @param configuration DvConfiguration
     * @param authHelper CloudAuthHelper
     * @param api DvApi
     */
    public GetFolderCloudOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
    }

    /* (non-Javadoc)
     * @see com.minonia.mct.sdk.transfer.dv.operations.CloudOperation#runOperation(java.lang.Object[])
     */
    @Override
    protected final Object executeOperation(Object[] params) {
        // The array must hold at least one Folder; only the first one is listed.
        return listFolder((Folder[]) params);
    }

    /* (non-Javadoc)
     * @see com.minonia.mct.sdk.transfer.dv.operations.CloudOperation#checkResult(java.lang.Object, java.lang.Object[])
     */
    @Override
    protected final Object processResult(Object result, Object[] params) {
        Folder folder = (Folder) result;
        // A null result is logged and passed through as null.
        if (folder == null) {
            log.debug("GetFolderCloudOperation", "folder is null");
        } else if (folder.getChildren() != null) {
            log.debug("GetFolderCloudOperation", "result.getContents().size(): %d", folder.getChildren().size());
        }
        return folder;
    }

    /**
     * @param params folders, the first one is listed
     * @return folder with children filled
     */
    private Folder listFolder(Folder... params) {

        String path = params[0].getPath();
        // Children are gathered on a new Folder with the requested path, not on the Folder object
        // the caller passed in.
        Folder folder = new Folder(path);
        try {
            int pageCounter = 1;
            // start is the 1-based page number sent to the API, with a page size of 20.
            int start = 1;
            out: while (true) {
                log.debug("GetFolderCloudOperation", "start: %d", start);
                Folder requestedFolder = params[0];
                configuration.getRootPath();
                // The page size of 20 here must match the divisor used for pageCounter below, or
                // pages would be skipped or requested twice.
                com.minonia.mct.sdk.transfer.dv.model.Folder  dvMetadata = api.getFolder(configuration.getRepositoryName(), requestedFolder.getPath(), start, 20);
                // A null page ends the listing, keeping the entries gathered from earlier pages.
                if (dvMetadata == null) {
                    break out;
                }
                // files
                List<File> files = dvMetadata.files;
                if (files != null) {
                    String file_link = null;
                    for (File file : files) {
                        String filePath;
                        String videoPathPre = file.path;
                        String videoPathPost = file.name;

                        // An empty path puts the file at the root: path "" and name "a.mp4" give
                        // "/a.mp4". Path "/docs" gives "/docs/a.mp4", and a trailing slash in
                        // "/docs/" does not produce a double slash.
                        if (TextUtils.isEmpty(videoPathPre)) {
                            filePath = "/" + videoPathPost;
                        } else {
                            filePath = videoPathPre + (videoPathPre.endsWith("/") ? "" : "/") + videoPathPost;
                        }

                        // Links are matched by their rel value; a missing link becomes null in the
                        // CloudFile.
                        file_link = findLink(file, "file");
                        String media_link = findLink(file, "content");
                        CloudFile cloudFile = new CloudFile(filePath,
                                file_link,
                                file.checksum,
                                media_link,
                                file.size);
                        addObject(folder, cloudFile);
                    }
                }
                // folders
                List<com.minonia.mct.sdk.transfer.dv.model.Folder> folders = dvMetadata.folders;
                if (folders != null) {
                    for (com.minonia.mct.sdk.transfer.dv.model.Folder dvFolder : folders) {
                        // Folder paths always end in "/": path null and name "x" give "/x/", and
                        // path "/a" gives "/a/x/".
                        String folderPath = dvFolder.path == null ? "/" : dvFolder.path;
                        folderPath = !folderPath.endsWith("/") ? (folderPath + "/") : folderPath;
                        folderPath += dvFolder.name + "/";

                        Folder dirObject = new Folder(folderPath);
                        addObject(folder, dirObject);
                    }
                }
                // next loop, 20 items per page
                pageCounter = (int) (dvMetadata.totalCount / 20L);
                if (dvMetadata.totalCount % 20L > 0L) {
                    pageCounter++;
                }
                log.debug("GetFolderCloudOperation", "pageCounter: %d", pageCounter);
                // Comparing with >= also ends the loop when the count is smaller than the current
                // page.
                if (start >= pageCounter) {
                    break out;
                }
                start++;
            }
        } catch (GetFolderCloudOperation$MaxItemsInFolderException e) {
            log.error("GetFolderCloudOperation", "Error in executeOperation()", e);
        }
        return folder;
    }

    /**
     * @param folder Folder to add child to
     * @param child Child
     * @throws GetFolderCloudOperation$MaxItemsInFolderException if max items per folder reached
     */
    private void addObject(Folder folder, StorageObject child) throws GetFolderCloudOperation$MaxItemsInFolderException {
        // The check runs before adding, so at most 10000 children are kept; a null child list
        // skips the check.
        if (folder.getChildren() != null && folder.getChildren().size() >= 10000) {
            throw new GetFolderCloudOperation$MaxItemsInFolderException(this, String.format("The result exceed value for DvConfiguration.getMaxItemsInGetFolder(): %d",
                    10000));
        }
        folder.addChild(child);
    }

    /**
     * Returns the href of the first link whose rel equals the given rel exactly, or null when none
     * matches or the file has no link list.
     */
    private static String findLink(File file, String rel) {
        List<Link> links = file.links;
        if (links != null) {
            for (Link link : links) {
                if (rel.equals(link.rel)) {
                    return link.href;
                }
            }
        }
        return null;
    }
}

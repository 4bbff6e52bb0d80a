/*
 * Uploads one local file to the configured repository as a two-part multipart request: an XML part
 * with name, parent path, size, checksum and MIME type, then a part that streams the file body.
 * The checksum is computed from the whole file first and also names the body part. HTTP 401 or 403
 * surfaces as AuthenticationException, while encoding failures and other HTTP errors return null.
 * toFile() turns the server's Files response into a transfer File taken from the link named
 * "file".
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.Utilities;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.mct.sdk.transfer.dv.model.Files;
import com.minonia.mct.sdk.transfer.dv.model.Link;
import com.minonia.mct.utils.Security;
import com.minonia.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

public class CreateSingleFileOperation extends CreateFileOperation {


    private final Security security;


    public CreateSingleFileOperation(File transferFile, TransferCallback cb, Log log,
                                     DvConfiguration configuration, CloudAuthHelper authHelper,DvApi api) {
        super(transferFile, cb, log, configuration, authHelper,api);

        this.security = new Security(this.log);
    }

    @Override
    public final void markCancelled() {
        cancelled = true;
    }

    @Override
    public final Object uploadFile() throws AuthenticationException {
        final java.io.File file = new java.io.File(transferFile.getPath());
        // A null digest leaves sChecksum empty, so both the XML checksum element and the body part
        // name become empty strings.
        byte[] checksum = security.digestFile(file.getAbsolutePath(), -1L, -1L);
        String sChecksum = "";
        if (checksum != null) {
            sChecksum = Security.toHex(checksum);
        }

        try {
            final ProgressUpdate progressUpdate = new ProgressUpdate();
            // A marker in the file name means the file belongs in the root folder.
            boolean containsMarker = file.getName().contains("9c892fbd-8cac-4476-adfa-11799eac6ba9");
            // The marker is removed wherever it occurs in the name, not only at its start or end.
            final String fileName = containsMarker
                    ? file.getName().replace("9c892fbd-8cac-4476-adfa-11799eac6ba9", "")
                    : file.getName();

            String parentPath;
            if (containsMarker) {
                 parentPath = "/";
            }else{
                 // Without the marker, the parent path is the local absolute directory:
                 // "/data/cache/docs/a.txt" gives "/data/cache/docs". A file directly under "/"
                 // gives an empty string, because the separator sits at index 0.
                 parentPath = file.getAbsolutePath();
                 int iLastFileSepator = parentPath.lastIndexOf(java.io.File.separator);
                 if (iLastFileSepator >= 0) {
                      parentPath = parentPath.substring(0, iLastFileSepator);
                 }
            }

            log.debug("CreateSingleFileOperation", "parentPath=%s", parentPath);

            MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
            long lFileSize = file.length();
            String mimeType = Utilities.getMimeType(file);
            // The size is read once here, while the body part reads the length again when it is
            // sent.
            byte[] xml = String.format("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<files xmlns=\"http://dv.example/ns/1.0\">\n  <file>\n    <name>%s</name>\n    <parentPath>%s</parentPath>\n    <size>%d</size>\n    <checksum>%s</checksum>\n    <systemAttribute name=\"Mime-Type\">%s</systemAttribute>\n  </file>\n</files>",
                    fileName, parentPath , lFileSize, sChecksum,mimeType).getBytes("UTF-8");
            final byte[] finalXml = xml;
            // Wraps the fixed XML bytes as the "files" part; the part's file name is the upload
            // name plus ".xml".
            TypedOutput typedOutputXml = new TypedOutput() {
                @Override
                public String fileName() {
                    return String.format("%s.xml", fileName);
                }

                @Override
                public long length() {
                    return finalXml.length;
                }

                @Override
                public void writeTo(OutputStream outputStream) throws IOException {
                    outputStream.write(finalXml);
                }

                @Override
                public String mimeType() {
                    return "application/vnd.example.dv-1.11+xml";
                }
            };
            multipartTypedOutput.addPart("files", typedOutputXml);
            // The body part reports the upload name rather than the local name and reads the file
            // itself in writeTo.
            TypedFile typedFile = new TypedFile("application/octet-stream", file) {
                @Override
                public String fileName() {
                    return fileName;
                }

                @Override
                public long length() {
                    return file.length();
                }

                @Override
                public void writeTo(OutputStream out) throws IOException {
                    try {
                        FileInputStream in = new FileInputStream(file);
                        try {
                            byte[] buffer = new byte[32768];
                            long bucket = 0;
                            long rest = file.length();
                            // Sends at most the length measured when writeTo starts, in chunks of
                            // up to 32768 bytes: 70000 bytes go out as 32768, 32768 and 4464. A
                            // read of zero or fewer bytes ends the loop early.
                            for (int cnt = 0; rest > 0; rest -= cnt) {
                                bucket = rest < buffer.length ? rest : buffer.length;
                                cnt = in.read(buffer, 0, (int) bucket);
                                if (cnt <= 0) {
                                    break;
                                }
                                out.write(buffer, 0, cnt);
                                progressUpdate.addBytes(cnt);
                            }
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        // Ignore when the client decides to cancel.
                        if (!cancelled) {
                            log.debug("CreateFileOperation", "Unhandled exception", e);
                        }
                        // The exception is rethrown in both cases so the request fails; only the
                        // log entry is skipped after a cancel.
                        throw e;
                    }
                }
            };
            multipartTypedOutput.addPart(sChecksum, typedFile);

            log.debug("CreateSingleFileOperation", "Uploads: localFilePath=%s", file.getAbsolutePath());
            progress.setTotal(file.length());
            updateProgress(0L);
            // Clear out an old cancel request
            cancelled = false;
            // Retrofit streams the multipart body while this call runs, so writeTo and the
            // progress counting happen inside it.
            return api.createFile(configuration.getRepositoryName(), multipartTypedOutput);

        } catch (UnsupportedEncodingException e) {
            log.debug("CreateSingleFileOperation", "ERROR", e);
            return null;
        } catch (RetrofitError e) {
            final Response response = e.getResponse();
            if (response != null) {
                final int statusCode = response.getStatus();
                log.error("CreateSingleFileOperation", "Error: execute(), status: %d, reason: %s",
                        statusCode, response.getReason());
                // Auth failures become AuthenticationException so the caller can renew the token;
                // any other status is logged and yields null.
                if (statusCode == 403 || statusCode == 401) {
                    throw new AuthenticationException("Received 401 or 403");
                }
                log.debug("CreateSingleFileOperation", "ERROR ignored error: %s", e);
            }
            return null;
        }
        finally {
            // Runs on every exit, including a thrown AuthenticationException.
            pendingCallback = null;
        }
    }

    /**
     * Returns the value of the first link with the given name, or null when the file has no links
     * or none matches.
     */
    private static String findLinkValue(com.minonia.mct.sdk.transfer.dv.model.File file, String linkName) {
        List<Link> links = file.links;
        if (links != null) {
            for (Link link : links) {
                if (linkName.equals(link.name)) {
                    return link.value;
                }
            }
        }
        return null;
    }

    @Override
    public final File toFile(Object o) {
        // Only a non-empty Files object yields a File, built from the first item's "file" link;
        // anything else, null included, gives null.
        if (o instanceof Files) {
            Files files = (Files) o;
            if (files != null && files.items != null && files.items.size() > 0) {
                return new File(findLinkValue(files.items.get(0), "file"));
            }
        }
        return null;
    }
}

/*
 * Uploads a local file into a repository folder as a resumable, multi-step operation that run()
 * drives. The file is first split into blocks, and may be hashed per block and as a whole. With
 * hashing on, the server is asked whether it already holds content with that checksum; it may
 * answer with a content token or with a challenge, which is met by hashing a byte range of the
 * file. Blocks without a content token are then uploaded one by one, and a file entry is created
 * from the joined tokens, possibly through a server job that is polled until it ends. Progress
 * lives in fields, so calling run() again after a cancel or an error resumes from the blocks
 * already computed and uploaded, and each REST call runs synchronously, with one-element arrays
 * carrying its results and errors out of the callback.
 */
package com.bridato.lcc.dv;

import com.bridato.http.Hex;
import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.Attribute;
import com.bridato.lcc.dv.model.ContentChallenge;
import com.bridato.lcc.dv.model.ContentChallengeResponse;
import com.bridato.lcc.dv.model.ContentChallengeResponses;
import com.bridato.lcc.dv.model.Contents;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.dv.model.File;
import com.bridato.lcc.dv.model.Files;
import com.bridato.lcc.dv.model.Job;
import com.bridato.lcc.dv.user.useruid.Content;
import com.bridato.lcc.dv.user.useruid.content.Query;
import com.bridato.lcc.dv.user.useruid.content.query.Response;
import com.bridato.lcc.io.BoundedInputStream;
import com.bridato.lcc.io.ChecksumInputStream;
import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reports its outcome through the callback: onResponse with the created file, or onError with a
 * mapped throwable. A run that ends cancelled reports neither.
 */
public class UploadOperation implements LCCOperation {

    private static final String        TAG        = "UploadOperation";

    /**
     * Digest algorithm used for block hashes, the whole-file checksum and challenge responses.
     */
    private static final String        SHA_256    = "SHA-256";

    private LCCCallback                callback;

    Platform                           platform;

    DVOperationFactory                 operationFactory;

    /**
     * Volatile so that a change made on another thread is seen by the loops that poll it. run()
     * clears it on entry, and waitForJob sets it when the server reports the job as cancelled.
     */
    volatile boolean                   cancelled;

    String                             localFilePath;

    String                             folderPath;

    String                             repository;

    /**
     * Hex SHA-256 of the whole file. computeBlocks sets it when hashing up front and uploadParts
     * sets it otherwise; it keys the content query and goes into the create-file request.
     */
    String                             fileChecksum;

    /**
     * Total byte count, taken either from the reported file length or from the bytes actually read
     * while hashing.
     */
    long                               fileSize;

    String                             fileName;

    /**
     * Size of every block except a possibly shorter last one. It must be positive, because
     * computeBlocks divides by it.
     */
    int                                blockSize;

    /**
     * Ordered Block entries covering the file. They are kept across runs, so blocks that already
     * have tokens are not sent again.
     */
    Vector                             blocks;

    /**
     * Set once the file entry exists; a later run() then returns at once and calls no callback.
     */
    boolean                            completed;

    int                                bufferSize;

    RESTDispatcher                     dispatcher;

    HttpUtils                          httpUtils;

    /**
     * The REST call now in progress; each phase replaces it before running it.
     */
    RESTOperation                      currentOperation;

    Log                                log;

    Object                             requestTag;

    private FileStreamFactory          fileStreamFactory;

    private long                       pollIntervalMillis;

    /**
     * Server token for content identical to the whole file, found by queryContent. When set, no
     * blocks are uploaded and this token alone goes into the create request.
     */
    String                             contentToken;
    /**
     * When true, the blocks and the whole file are hashed before any upload so the server can be
     * queried by checksum. When false, the whole-file checksum is built during the upload pass
     * instead.
     */
    boolean                            computeChecksum;
    /**
     * Attributes attached to the created file; both arrays are empty unless replaced.
     */
    Attribute[]                        clientAttributes;
    Attribute[]                        systemAttributes;
    /**
     * When true, the create-file request carries the argument "copy"; otherwise null is passed in
     * its place.
     */
    boolean                            copyOnUpload;

    /**
     * Uploads localFilePath as fileName into folderPath of repository, in blocks of blockSize
     * bytes. With computeChecksum the blocks are hashed first, so content the server already holds
     * is not sent again.
     */
    public UploadOperation(DVOperationFactory operationFactory, String localFilePath, String repository, String folderPath,
            String fileName, int blockSize, boolean computeChecksum, Object requestTag, LCCCallback callback, Log log) {
        this.operationFactory = operationFactory;
        this.platform = operationFactory.platform;
        this.fileStreamFactory = platform.getFileStreamFactory();
        this.dispatcher = operationFactory.dispatcher;
        this.httpUtils = operationFactory.httpUtils;
        this.localFilePath = localFilePath;
        this.repository = repository;
        this.folderPath = folderPath;
        this.fileName = fileName;
        this.blockSize = blockSize;
        this.computeChecksum = computeChecksum;
        this.requestTag = requestTag;
        this.callback = callback;
        this.log = log;
        this.blocks = new Vector();
        // Defaults: an 8 KB read buffer and job polling every half second.
        this.bufferSize = 8192;
        this.pollIntervalMillis = 500;
        this.clientAttributes = new Attribute[0];
        this.systemAttributes = new Attribute[0];
    }

    /**
     * Per-block state. A non-null contentToken means the server has the block; checksum is filled
     * only when blocks are hashed up front.
     */
    class Block {
        String contentToken;
        String checksum;
        int    size;
    }

    @Override
    public void run() {
        // A new run starts uncancelled, so a cancel that stopped an earlier run does not stop this
        // one.
        cancelled = false;
        try {
            if (completed) {
                log.debug(TAG, "Operation already completed");
                return;
            }
            log.debug(TAG, "Operation not yet completed");
            // Blocks survive a cancelled or failed run, so they are normally computed only on the
            // first run. computeBlocks empties the list if it stops early, which makes the next
            // run compute them again.
            if (blocks.isEmpty()) {
                log.debug(TAG, "Calculating blocks");
                computeBlocks();
                if (cancelled) {
                    return;
                }
            }
            // The content query needs the checksum produced by computeBlocks, and it is skipped
            // once a content token is known.
            if (computeChecksum && contentToken == null) {
                log.debug(TAG, "Querying content");
                queryContent();
                if (cancelled) {
                    return;
                }
            }
            // A known content token means the server already holds the bytes, so parts are
            // uploaded only when there is no such token.
            if (contentToken == null) {
                log.debug(TAG, "Uploading parts");
                uploadParts();
                if (cancelled) {
                    return;
                }
            }
            log.debug(TAG, "Creating file");
            RESTResponse restResponse = createFile();
            if (cancelled) {
                return;
            }
            File file;
            int statusCode;
            // A Job object means the server creates the file asynchronously; the status is then
            // reported as 201 and the file comes from polling. Otherwise the response lists the
            // created files and the first one is used.
            if (restResponse.getObject() instanceof Job) {
                statusCode = 201;
                Job job = (Job) restResponse.getObject();
                file = waitForJob(job.getUid());
            }
            else {
                statusCode = restResponse.getStatusCode();
                Files files = (Files) restResponse.getObject();
                file = (File) files.getFiles().elementAt(0);
            }
            // waitForJob sets cancelled when the server cancels the job, so in that case no
            // callback is made either.
            if (cancelled) {
                return;
            }
            log.debug(TAG, "File uploaded");
            completed = true;
            LCCResponse lccResponse = new LCCResponse(statusCode, restResponse.getHeaders(), file, null);
            callback.onResponse(lccResponse);
        }
        catch (Throwable e) {
            log.error(TAG, e.getMessage(), e);
            callback.onError(ThrowableMapper.mapThrowable(e));
            return;
        }
    }

    /**
     * Asks the server whether it holds content whose checksum equals fileChecksum. A match sets
     * contentToken, and a challenge is answered by proving access to a byte range of the file.
     * Errors from the callback, including those of the nested challenge request, are rethrown
     * unless the operation was cancelled.
     */
    private void queryContent() throws Throwable {
        Query query = new Query(dispatcher, httpUtils, operationFactory.getDefaultServer(), null, null,
                operationFactory.getUserUid());
        // One-element arrays let the anonymous callbacks hand values back, since they can only
        // capture final locals.
        final Throwable[] errorRef = new Throwable[] { null };
        currentOperation = query.queryContent(false, requestTag, new RESTCallback() {
            @Override
            public final void onError(Throwable t) {
                errorRef[0] = t;
            }

            @Override
            public final void onResponse(RESTResponse restResponse) {
                try {
                    if (cancelled) {
                        return;
                    }
                    Contents contents = (Contents) restResponse.getObject();
                    // The first matching content item is enough; its token later replaces all the
                    // block tokens in the create request.
                    if (contents.getContentItems().size() > 0) {
                        com.bridato.lcc.dv.model.Content content = (com.bridato.lcc.dv.model.Content) contents
                                .getContentItems().elementAt(0);
                        contentToken = content.getContentToken();
                        log.debug(TAG, "Received content token:" + contentToken);
                        return;
                    }
                    // Only the first challenge is answered.
                    if (contents.getContentChallenges().size() > 0) {
                        log.debug(TAG, "Received content challenge");
                        ContentChallenge challenge = (ContentChallenge) contents.getContentChallenges().elementAt(0);
                        String token = challenge.getToken();
                        log.debug(TAG, "Challenge token =  " + token);
                        Long offset = challenge.getOffset();
                        log.debug(TAG, "Challenge offset =  " + offset);
                        Integer length = challenge.getLength();
                        log.debug(TAG, "Challenge length =  " + length);
                        String challengeResponse = computeChallengeResponse(token, offset, length);
                        if (cancelled) {
                            return;
                        }
                        log.debug(TAG, "Challenge response =  " + challengeResponse);
                        ContentChallengeResponses responses = new ContentChallengeResponses();
                        ContentChallengeResponse response = new ContentChallengeResponse();
                        response.setToken(token);
                        response.setResponse(challengeResponse);
                        responses.getContentChallengeResponses().addElement(response);
                        Response queryResponse = new Response(dispatcher, httpUtils, operationFactory.getDefaultServer(),
                                null, null, operationFactory.getUserUid());
                        // This holder shadows the outer one. An error stored here is thrown inside
                        // onResponse and reaches the outer holder through the catch below.
                        final Throwable[] errorRef = new Throwable[] { null };
                        currentOperation = queryResponse.sendQueryResponse(false, requestTag, new RESTCallback() {
                            @Override
                            public final void onError(Throwable t) {
                                errorRef[0] = t;
                            }

                            @Override
                            public final void onResponse(RESTResponse response) {
                            }
                        }, operationFactory.getAccessToken(), responses, operationFactory.getAcceptType());
                        currentOperation.run();
                        if (!cancelled && errorRef[0] != null) {
                            throw errorRef[0];
                        }
                    }
                }
                catch (Throwable e) {
                    errorRef[0] = e;
                }
            }
        }, operationFactory.getAccessToken(), new String[] { fileChecksum }, operationFactory.getAcceptType());
        // errorRef is read right after run(), so the code relies on the callback having been
        // invoked by the time run() returns.
        currentOperation.run();
        if (!cancelled && errorRef[0] != null) {
            throw errorRef[0];
        }
    }

    /**
     * Returns the hex SHA-256 of the token's UTF-8 bytes followed by the SHA-256 of length bytes
     * starting at offset in the local file, or null if cancelled while reading. If the file ends
     * early, only the bytes present are hashed. For example, offset 100 and length 20000 with an
     * 8192-byte buffer skips 100 bytes, then hashes reads of 8192, 8192 and 3616 bytes.
     */
    final String computeChallengeResponse(String token, Long offset, Integer length) throws IOException {
        MessageDigest digest = platform.getMessageDigest(SHA_256);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = fileStreamFactory.openInputStream(localFilePath);
            long offsetToSkip = offset;
            long skipped = 0;
            // skip may move fewer bytes than asked, so it is repeated until the offset is used up
            // or a call makes no progress.
            while (offsetToSkip > 0 && (skipped = fileInputStream.skip(offsetToSkip)) > 0) {
                if (cancelled) {
                    return null;
                }
                offsetToSkip -= skipped;
            }
            int remainingBytes = length;
            byte[] buffer = new byte[bufferSize];
            while (remainingBytes > 0) {
                // Never asks for more than the bytes still owed, so the range hash stops exactly
                // at offset plus length.
                int bytesRead = fileInputStream.read(buffer, 0, Math.min(remainingBytes, buffer.length));
                if (bytesRead <= 0) {
                    break;
                }
                if (cancelled) {
                    return null;
                }
                remainingBytes -= bytesRead;
                digest.update(buffer, 0, bytesRead);
            }
        }
        finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        // Response is SHA-256(token bytes + SHA-256 of the challenged file range)
        byte[] bytes = token.getBytes("UTF-8");
        byte[] result = digest.digest();
        // The same digest object is reused for the outer hash, so it is reset after the range hash
        // is taken.
        digest.reset();
        digest.update(bytes, 0, bytes.length);
        digest.update(result, 0, result.length);
        result = digest.digest();
        return Hex.toHexString(result, false);
    }

    /**
     * Polls the job every pollIntervalMillis until its status leaves scheduled or running,
     * building a new job resource for each request. On success it returns the first file of the
     * job result. On error it throws an LCCException carrying the job's error text together with
     * the last response's status, headers and stream. A cancelled status sets the cancelled flag,
     * and any other status, or a cancel set elsewhere, ends polling with null.
     */
    private File waitForJob(String jobUid) throws Throwable {
        boolean polling = true;
        File file = null;
        while (polling && !cancelled) {
            com.bridato.lcc.dv.user.useruid.Job job = new com.bridato.lcc.dv.user.useruid.Job(dispatcher, httpUtils,
                    operationFactory.getDefaultServer(), null, null, operationFactory.getUserUid());
            final Job[] jobRef = new Job[] { null };
            final RESTResponse[] restResponseRef = new RESTResponse[] { null };
            final Throwable[] errorRef = new Throwable[] { null };
            currentOperation = job.getJob(false, requestTag, new RESTCallback() {
                @Override
                public final void onError(Throwable t) {
                    errorRef[0] = t;
                }

                @Override
                public final void onResponse(RESTResponse restResponse) {
                    try {
                        jobRef[0] = (Job) restResponse.getObject();
                        restResponseRef[0] = restResponse;
                    }
                    catch (Throwable e) {
                        errorRef[0] = e;
                    }
                }
            }, operationFactory.getAccessToken(), jobUid, null, operationFactory.getAcceptType());
            currentOperation.run();
            if (errorRef[0] != null) {
                throw errorRef[0];
            }
            String status = jobRef[0].getStatus();
            log.debug(TAG, "Job Status: " + status);
            if ("scheduled".equals(status) || "running".equals(status)) {
                try {
                    Thread.sleep(pollIntervalMillis);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else {
                if ("success".equals(status)) {
                    file = (File) jobRef[0].getResult().getFiles().getFiles().elementAt(0);
                }
                else if ("error".equals(status)) {
                    final Errors errors = new Errors();
                    errors.addValue("error", jobRef[0].getError());
                    final RESTResponse restResp = restResponseRef[0];
                    throw new LCCException(restResp.getStatusCode(), restResp.getHeaders(), errors, restResp.getInputStream(),
                            null);
                }
                else if ("cancelled".equals(status)) {
                    cancelled = true;
                }
                polling = false;
            }
        }
        return file;
    }

    /**
     * Builds the single-file body for the create request. Without a whole-file token, the block
     * tokens are joined with commas in block order, so three blocks give t1,t2,t3; with one, that
     * token is sent alone. Client and system attributes are added as repeated values.
     */
    private Files buildFilesRequest() {
        Files files = new Files();
        File file = new File();
        file.setParentPath(folderPath);
        file.setName(fileName);
        file.setChecksum(fileChecksum);
        file.setSize(new Long(fileSize));
        StringBuffer contentTokens = new StringBuffer();
        if (contentToken == null) {
            for (int i = 0; i < blocks.size(); i++) {
                Block block = (Block) blocks.elementAt(i);
                contentTokens.append(block.contentToken);
                if (i < blocks.size() - 1) {
                    contentTokens.append(",");
                }
            }
        }
        else {
            contentTokens.append(contentToken);
        }
        file.setContentToken(contentTokens.toString());
        for (int i = 0; i < clientAttributes.length; i++) {
            file.addValue("clientAttribute", clientAttributes[i]);
        }
        for (int i = 0; i < systemAttributes.length; i++) {
            file.addValue("systemAttribute", systemAttributes[i]);
        }
        files.getFiles().addElement(file);
        return files;
    }

    /**
     * Sends the create-file request built from the current state and returns its response, or null
     * if a cancel happened meanwhile. run() checks cancelled before it reads the response, and a
     * request error is rethrown only after the cancel check.
     */
    private RESTResponse createFile() throws Throwable {
        final RESTResponse[] restResponseRef = new RESTResponse[] { null };
        Files filesRequest = buildFilesRequest();
        com.bridato.lcc.dv.user.useruid.repository.repository.File repositoryFile = new com.bridato.lcc.dv.user.useruid.repository.repository.File(dispatcher, httpUtils,
                operationFactory.getDefaultServer(), null, null, repository, operationFactory.getUserUid());
        String copyStr = null;
        if (copyOnUpload) {
            copyStr = "copy";
        }
        final Throwable[] errorRef = new Throwable[] { null };
        currentOperation = repositoryFile.uploadFile(false, requestTag, new RESTCallback() {
            @Override
            public final void onError(Throwable t) {
                errorRef[0] = t;
            }

            @Override
            public final void onResponse(RESTResponse restResponse) {
                restResponseRef[0] = restResponse;
            }
        }, operationFactory.getAccessToken(), filesRequest, null, copyStr, "true", null, operationFactory.getAcceptType());
        currentOperation.run();
        if (cancelled) {
            return null;
        }
        if (errorRef[0] != null) {
            throw errorRef[0];
        }
        return restResponseRef[0];
    }

    /**
     * Counts uploaded blocks as whole blockSize units, except that when every block is done it
     * returns the exact fileSize, because the last block may be shorter. For example, a
     * 10,000,000-byte file with blocks of 4,194,304 bytes makes three blocks: two uploaded give
     * 8,388,608, and all three give 10,000,000.
     */
    private long uploadedBytes() {
        if (uploadedPartCount() == blocks.size()) {
            return fileSize;
        }
        return (long) uploadedPartCount() * blockSize;
    }

    /**
     * Uploads every block that has no content token, reading the file once from the start through
     * a ChecksumInputStream so that the stream position stays on block boundaries. Each block is
     * either handed to the upload, which consumes its bytes, or passed over by reading or skipping
     * blockSize bytes. A block's token is stored as soon as its upload succeeds, so a rerun skips
     * that block.
     */
    private void uploadParts() throws Throwable {
        Content content = new Content(dispatcher, httpUtils,
                operationFactory.getDefaultServer(), null, null,
                operationFactory.getUserUid());

        int uploadedParts = uploadedPartCount();
        // Nothing is opened when every block already has a token.
        if (uploadedParts < blocks.size()) {
            log.debug(TAG, "Parts need uploading");
            uploadedBytes();
            ChecksumInputStream checksumInputStream = null;
            try {

                checksumInputStream = new ChecksumInputStream(fileStreamFactory.openInputStream(localFilePath),
                        platform, SHA_256);
                long remainingBytes = 0;
                for (int i = 0; i < blocks.size(); i++) {
                    if (cancelled) {
                        return;
                    }
                    Block block = (Block) blocks.elementAt(i);
                    if (block.contentToken == null) {
                        log.debug(TAG, "Uploading part " + i);

                        InputStream streamToUpload = checksumInputStream;
                        // Without precomputed hashes, a BoundedInputStream limits the block to
                        // block.size bytes, so the upload cannot read into the next block.
                        if (fileChecksum == null || block.checksum == null) {
                            BoundedInputStream segmentInputStream = new BoundedInputStream(checksumInputStream,
                                    block.size);
                            segmentInputStream.disableClose(false);
                            checksumInputStream.beginPartialDigest();
                            streamToUpload = segmentInputStream;
                        }
                        // Per-block error holder; the final copies let the callback reach this
                        // block and the shared stream.
                        final Throwable[] errorRef = new Throwable[] { null };
                        final Block finalBlock = block;
                        final ChecksumInputStream finalIn = checksumInputStream;
                        currentOperation = content.uploadContent(false, requestTag, new RESTCallback() {
                            @Override
                            public final void onError(Throwable t) {
                                errorRef[0] = t;
                            }

                            @Override
                            public final void onResponse(RESTResponse restResponse) {
                                try {
                                    // Storing the token marks the block as uploaded for
                                    // uploadedPartCount, for buildFilesRequest and for later runs.
                                    finalBlock.contentToken = ((com.bridato.lcc.dv.model.Content) restResponse
                                            .getObject()).getContentToken();
                                    // In this mode fileChecksum takes the stream's current digest
                                    // after each block, until finishDigest sets its final value
                                    // after the loop.
                                    if (!computeChecksum) {
                                        fileChecksum = finalIn.getDigest();
                                    }
                                }
                                catch (Throwable t) {
                                    errorRef[0] = t;
                                }
                            }
                        }, operationFactory.getAccessToken(), streamToUpload, block.size, "*/*", block.checksum,
                                String.valueOf(block.size), "true", operationFactory.getAcceptType());
                        // The upload runs synchronously; its error is rethrown only if the
                        // operation was not cancelled.
                        currentOperation.run();
                        if (!cancelled && errorRef[0] != null) {
                            throw errorRef[0];
                        }
                        if (cancelled) {
                            return;
                        }
                        uploadedBytes();
                    }
                    else {
                        log.debug(TAG, "Part " + i + " already uploaded so skipping");
                        // The stream has to move past the skipped block so that it stays aligned
                        // with the start of the next block.
                        remainingBytes = blockSize;
                        if (!computeChecksum) {
                            // Read through the part so the whole-file checksum still covers it
                            byte[] buffer = new byte[bufferSize];
                            while (remainingBytes > 0) {
                                long bytesRead = checksumInputStream.read(buffer, 0,
                                        (int) (remainingBytes > bufferSize ? bufferSize : remainingBytes));
                                if (bytesRead > 0) {
                                    if (cancelled) {
                                        return;
                                    }
                                    remainingBytes -= bytesRead;
                                }
                            }
                        }
                        else {
                            // With precomputed hashes the skipped bytes need not be read, so skip
                            // is used; the loop stops if skip makes no progress.
                            while (remainingBytes > 0) {
                                long bytesSkipped = checksumInputStream.skip(remainingBytes);
                                if (bytesSkipped <= 0) {
                                    break;
                                }
                                if (cancelled) {
                                    return;
                                }
                                remainingBytes -= bytesSkipped;
                            }
                        }
                    }
                }
                // Only in this mode does the whole-file checksum come from the upload pass.
                if (!computeChecksum) {
                    fileChecksum = checksumInputStream.finishDigest();
                    log.debug(TAG, "File checksum = " + fileChecksum);
                }
            }
            finally {
                if (checksumInputStream != null) {
                    checksumInputStream.close();
                }
            }
        }
        else {
            log.debug(TAG, "No parts need uploading");
        }
    }

    /**
     * A block counts as uploaded once it has a content token; an empty block list gives zero.
     */
    private int uploadedPartCount() {
        int uploadedParts = 0;
        for (int i = 0; i < blocks.size(); i++) {
            Block block = (Block) blocks.elementAt(i);
            if (block.contentToken != null) {
                ++uploadedParts;
            }
        }
        return uploadedParts;
    }

    /**
     * Splits the file into blocks. Without computeChecksum, only sizes are derived from the
     * reported file length. With it, the whole file is read once: each block is hashed separately,
     * and the whole file is hashed through the ChecksumInputStream, which yields fileChecksum.
     */
    private void computeBlocks() throws Throwable {
        log.debug(TAG, "Entering calculateBlocks");

        if (!computeChecksum) {
            long size = platform.getFileStreamFactory().fileSize(localFilePath);
            // A missing or empty file is rejected in this mode.
            if (size <= 0) {
                throw new IllegalArgumentException("Invalid localFilePath");
            }
            fileSize = size;

            // Example: 10,000,000 bytes with a blockSize of 4,194,304 gives two full blocks and a
            // last block of 1,611,392 bytes.
            int partialBlockSize = (int) (fileSize % blockSize);
            long numberOfRegularBlocks = fileSize / blockSize;

            for (long i = 0; i < numberOfRegularBlocks; i++) {
                Block block = new Block();
                block.size = blockSize;
                blocks.addElement(block);
            }
            if (partialBlockSize != 0) {
                Block block = new Block();
                block.size = partialBlockSize;
                blocks.addElement(block);
            }
        }
        else {
            // blockDigest hashes one block at a time and is reset after each full block.
            MessageDigest blockDigest = platform.getMessageDigest(SHA_256);
            int currentBlockSize = 0;

            log.debug(TAG, "currentBlockSize = " + currentBlockSize);
            byte[] buffer = new byte[bufferSize];
            ChecksumInputStream checksumInputStream = null;
            long totalBytesRead = 0;
            boolean finished = false;
            try {
                checksumInputStream = new ChecksumInputStream(fileStreamFactory.openInputStream(localFilePath),
                        platform, SHA_256);
                int bytesRead;
                while ((bytesRead = checksumInputStream.read(buffer)) > 0) {
                    if (cancelled) {
                        return;
                    }
                    log.debug(TAG, "Read " + bytesRead + " bytes");
                    totalBytesRead += bytesRead;
                    // One buffer read can finish a block and start the next, so it is consumed in
                    // pieces; bytesRead minus bytesLeftToProcess is the offset of the unprocessed
                    // part.
                    int bytesLeftToProcess = bytesRead;
                    while (bytesLeftToProcess > 0) {
                        if (cancelled) {
                            return;
                        }
                        log.debug(TAG, "bytesLeftToProcess = " + bytesLeftToProcess);
                        // Trace with a blockSize of 10000 and 8192-byte reads: the first read only
                        // grows the block to 8192 bytes. In the second read, 1808 bytes complete
                        // the block, and the remaining 6384 bytes start the next block at buffer
                        // offset 1808. Because the test is strictly less than, a block that is
                        // filled exactly is closed at once.
                        if ((currentBlockSize + bytesLeftToProcess) < blockSize) {
                            log.debug(TAG, "Not enough bytes read to fill block");
                            blockDigest.update(buffer, bytesRead - bytesLeftToProcess, bytesLeftToProcess);
                            currentBlockSize += bytesLeftToProcess;
                            bytesLeftToProcess = 0;
                            log.debug(TAG, "currentBlockSize = " + currentBlockSize);
                        }
                        else {
                            Block block = new Block();
                            blockDigest.update(buffer, bytesRead - bytesLeftToProcess, blockSize - currentBlockSize);
                            block.checksum = Hex.toHexString(blockDigest.digest(), false);
                            block.size = blockSize;
                            blocks.addElement(block);
                            log.debug(TAG,
                                    "Added block with size = " + block.size + " and checksum = " + block.checksum);
                            blockDigest.reset();
                            bytesLeftToProcess -= (blockSize - currentBlockSize);
                            currentBlockSize = 0;
                            log.debug(TAG, "currentBlockSize = " + currentBlockSize);
                        }
                    }
                }
                finished = true;
            }
            finally {
                // If reading stops early, through a cancel or a failure, the partial block list is
                // dropped so that the next run() recomputes it from scratch.
                if (!finished) {
                    blocks.removeAllElements();
                }
                if (checksumInputStream != null) {
                    checksumInputStream.close();
                }
            }

            // Bytes after the last full block form a shorter final block; an empty file yields no
            // blocks in this mode.
            if (currentBlockSize > 0) {
                Block block = new Block();
                block.checksum = Hex.toHexString(blockDigest.digest(), false);
                block.size = currentBlockSize;
                blocks.addElement(block);
                log.debug(TAG, "Added block with size = " + block.size + " and checksum = " + block.checksum);
            }

            // fileSize here is the number of bytes actually read, not a separately queried length.
            fileSize = totalBytesRead;
            fileChecksum = checksumInputStream.finishDigest();
            log.debug(TAG, "File checksum = " + fileChecksum);
        }
        log.debug(TAG, "File size = " + fileSize);
    }

}

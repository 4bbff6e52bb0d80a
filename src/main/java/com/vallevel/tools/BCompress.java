package com.vallevel.tools;

import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BCompress {

	private static boolean debug;

	static {
		boolean verbose = CoreConfig.DEBUG;
		debug = false;
	}

	/*
	 * Compresses the data with GZIP (level 6); returns null for null input.
	 */
	public static byte[] gzip(byte[] stream) {
		GZIPOutputStream gzipStream = null;
		byte[] zippedData = null;
		if (stream == null) {
			return zippedData;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			gzipStream = new GZIPOutputStream(output, 6);
			gzipStream.write(stream);
		} catch (IOException e) {
			Log.e(CoreConfig.serviceName, "BCompress - gzip() IOException while processing", e);
		}
		if (gzipStream != null) {
			try {
				// Close before toByteArray, because the gzip trailer is written on close and the
				// output is incomplete without it. After a write error the partial output is still
				// returned.
				gzipStream.close();
			} catch (IOException e) {
				Log.e(CoreConfig.serviceName, "BCompress - gzip() IOException while closing", e);
			}
		}
		zippedData = output.toByteArray();
		if (debug) new StringBuilder("BCompress - gzip() ").append(stream.length)
				.append(" -> ").append(zippedData.length);
		return zippedData;
	}

	/*
	 * Wraps the stream in a GZIPInputStream; falls back to the given stream's data, unread, on error.
	 */
	public static InputStream gunzip(InputStream gzippedStream) {
		InputStream uncompressedStream;
		BufferedInputStream bufferedStream = new BufferedInputStream(gzippedStream);
		bufferedStream.mark(Integer.MAX_VALUE);
		try {
			// The constructor reads the header at once, so non-gzip input fails here rather than
			// on the first read.
			uncompressedStream = new GZIPInputStream(bufferedStream);
			bufferedStream.mark(0);
			return uncompressedStream;
		} catch (IOException e) {
			Log.e(CoreConfig.serviceName, "BCompress - gunzip() IOException while uncompressing", e);
		}
		try {
			bufferedStream.reset();
		} catch (IOException e) {
			Log.e(CoreConfig.serviceName, "BCompress - gunzip() IOException while resetting", e);
			return gzippedStream;
		}
		return bufferedStream;
	}
}

/*
 * Parses a summary XML response of per-category item counts and byte sizes, then rewrites the
 * local storage table with one row per category. The parser calls startElement to record the
 * current tag in _current, dataElement to parse that tag's text into the matching long field, and
 * endElement to clear _current, so each value is stored only while its own element is open.
 * saveResponse then turns those fields into rows, each with a type code, the shared available
 * space, an occupied space and an item count. Fields for tags that never appear stay 0.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.BAbstractRequestXmlConnector;
import com.vallevel.service.userdirectory.UserDirectoryProvider;
import com.vallevel.service.userdirectory.UserDirectoryTables;

import java.util.ArrayList;
import java.util.Map;

public class BRequestGetSummary extends BAbstractRequestXmlConnector {
	/**
	 * Counts and sizes parsed from the response, one field per tag; each is overwritten whenever
	 * its tag's text is parsed.
	 */
	private long audioCount;
	private long imageCount;
	private long videoCount;

	private long eventCount;
	private long smsCount;
	private long mmsCount;
	private long callLogCount;
	private long contactCount;
	private long contactCombinedCount;
	private long contactInTrashCount;
	private long contactNoAccountCount;
	private long contactNoAccountInTrashCount;

	private long imageUsedSpace;
	private long audioUsedSpace;
	private long videoUsedSpace;
	private long availableSpace;
	private long usedSpace;
	private long docUsedSpace;
	private long multimediaUsedSpace;
	private long trashUsedSpace;


	public BRequestGetSummary() {}

	@Override
	public String getServiceUrl() {
		// Stays null when no URL was passed; the failure is only logged, not thrown.
		String serviceUurl = null;

		// Indexing element 0 requires the request to have been given at least one string
		// parameter.
		if (!TextUtils.isEmpty(_stringParameters[0])) {
			// deviceagents URL
			serviceUurl = _stringParameters[0];
		} else {
			Log.e(CoreConfig.serviceName, "BRequestGetSummary - getServiceUrl - Error: No deviceagents url");
		}

		return serviceUurl;
	}

	@Override
	public void getRequestParameters(Map<String, String> o_oOutParameters) {
		// Asks the server for the detailed summary, which supplies the per-category tags matched
		// below.
		o_oOutParameters.put("detail", "true");
	}

	@Override
	public String getSuffixUrl() {
		return null;
	}

	@Override
	protected boolean isBasicAuthenticationRequired() {
		return true;
	}

	@Override
	public void startElement(String a_Name, Map<String, String> a_oAttributes) {
		if (TextUtils.isEmpty(a_Name)) {
			return;
		}

		// A root html element means the server sent a web page, not the summary XML; the error
		// type set here is left for checkError to handle.
		if (a_Name.equalsIgnoreCase("html")) {
			_errorType = 1;
			return;
		}

		// Each known tag name is stored in _current so that dataElement knows which field its text
		// belongs to. Unknown tags leave _current as it is.
		if ("audioNb".equalsIgnoreCase(a_Name)) {
			_current = "audioNb";
			return;
		}
		if ("calllogNb".equalsIgnoreCase(a_Name)) {
			_current = "calllogNb";
			return;
		}
		if ("contactNb".equalsIgnoreCase(a_Name)) {
			_current = "contactNb";
			return;
		}
		if ("contactCombinedNb".equalsIgnoreCase(a_Name)) {
			_current = "contactCombinedNb";
			return;
		}
		if ("contactInTrashNb".equalsIgnoreCase(a_Name)) {
			_current = "contactInTrashNb";
			return;
		}
		if ("contactNoAccountNb".equalsIgnoreCase(a_Name)) {
			_current = "contactNoAccountNb";
			return;
		}
		if ("contactNoAccountInTrashNb".equalsIgnoreCase(a_Name)) {
			_current = "contactNoAccountInTrashNb";
			return;
		}
		if ("eventNb".equalsIgnoreCase(a_Name)) {
			_current = "eventNb";
			return;
		}
		if ("imageNb".equalsIgnoreCase(a_Name)) {
			_current = "imageNb";
			return;
		}
		if ("mmsNb".equalsIgnoreCase(a_Name)) {
			_current = "mmsNb";
			return;
		}
		if ("smsNb".equalsIgnoreCase(a_Name)) {
			_current = "smsNb";
			return;
		}
		if ("videoNb".equalsIgnoreCase(a_Name)) {
			_current = "videoNb";
			return;
		}
		if ("imageUsedSpace".equalsIgnoreCase(a_Name)) {
			_current = "imageUsedSpace";
			return;
		}
		if ("audioUsedSpace".equalsIgnoreCase(a_Name)) {
			_current = "audioUsedSpace";
			return;
		}
		if ("videoUsedSpace".equalsIgnoreCase(a_Name)) {
			_current = "videoUsedSpace";
			return;
		}
		if ("availableSpace".equalsIgnoreCase(a_Name)) {
			_current = "availableSpace";
			return;
		}
		if ("usedSpace".equalsIgnoreCase(a_Name)) {
			_current = "usedSpace";
			return;
		}
		if ("docUsedSpace".equalsIgnoreCase(a_Name)) {
			_current = "docUsedSpace";
			return;
		}
		if ("multimediaUsedSpace".equalsIgnoreCase(a_Name)) {
			_current = "multimediaUsedSpace";
			return;
		}
		if ("trashUsedSpace".equalsIgnoreCase(a_Name)) {
			_current = "trashUsedSpace";
			return;
		}
	}

	@Override
	public void endElement(String a_Name) {
		// Clearing _current stops text outside any known element, such as whitespace between tags,
		// from being parsed into the last field.
		_current = null;

		if (LOCAL_DEBUG_ELEMENT) {
			Log.d(CoreConfig.serviceName, "BRequestGetSummary - endElement - current: " + a_Name);
		}
	}

	@Override
	public void dataElement(String a_Data) {
		if (LOCAL_DEBUG_ELEMENT) {
			Log.d(CoreConfig.serviceName, "BRequestGetSummary - dataElement - current: " + _current + " - a_Data: " + a_Data);
		}

		// Text arriving with no current tag, or empty text, is skipped, so a field keeps its
		// previous value or 0.
		if (TextUtils.isEmpty(a_Data) || TextUtils.isEmpty(_current)) {
			return;
		}

		// Long.parseLong throws NumberFormatException on text that is not a plain integer, such as
		// surrounding whitespace, and nothing here catches it.
		if (_current.equalsIgnoreCase("audioNb")) {
			audioCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("calllogNb")) {
			callLogCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("contactNb")) {
			contactCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("contactCombinedNb")) {
			contactCombinedCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("contactInTrashNb")) {
			contactInTrashCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("contactNoAccountNb")) {
			contactNoAccountCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("contactNoAccountInTrashNb")) {
			contactNoAccountInTrashCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("eventNb")) {
			eventCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("imageNb")) {
			imageCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("mmsNb")) {
			mmsCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("smsNb")) {
			smsCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("videoNb")) {
			videoCount = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("imageUsedSpace")) {
			imageUsedSpace = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("audioUsedSpace")) {
			audioUsedSpace = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("videoUsedSpace")) {
			videoUsedSpace = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("availableSpace")) {
			availableSpace = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("usedSpace")) {
			usedSpace = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("docUsedSpace")) {
			docUsedSpace = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("multimediaUsedSpace")) {
			multimediaUsedSpace = Long.parseLong(a_Data);
			return;
		}
		if (_current.equalsIgnoreCase("trashUsedSpace")) {
			trashUsedSpace = Long.parseLong(a_Data);
			return;
		}

		Log.w(CoreConfig.serviceName, "BRequestGetSummary - dataElement - unknown tag in xml file: " + _current);
	}

	@Override
	public void saveResponse() {
		// Nothing is deleted or written when checkError reports a failed response.
		if (checkError()) {
			return;
		}

		// delete old datas from database
		_context.getContentResolver().delete(UserDirectoryTables.Storage.CONTENT_URI, null, null);

		// create a new arraylist used by provider batch method
		ArrayList<ContentProviderOperation> l_oOperations = new ArrayList<ContentProviderOperation>();

		// The "all" count sums eight per-category counts. It uses contactCount rather than the
		// combined contact count, and leaves out docs and trash. For example, 3 audio, 10 call
		// logs, 5 contacts, 2 events, 4 images, 1 MMS, 6 SMS and 0 videos give 31.
		long l_NbElement = audioCount + callLogCount + contactCount + eventCount + imageCount + mmsCount + smsCount + videoCount;

		// create a new content values used to set datas to insert
		ContentValues l_oContentValues = new ContentValues(4);

		// add "all" mode
		l_oContentValues.put("type", 2);
		// Every row repeats the same availableSpace. Only this row uses the overall usedSpace as
		// its occupied space.
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", usedSpace);
		l_oContentValues.put("number", l_NbElement);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		// One ContentValues is reused for all rows, so it is cleared after each insert is built to
		// keep keys from one row out of the next.
		l_oContentValues.clear();

		// add "audio" mode
		l_oContentValues.put("type", 16);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", audioUsedSpace);
		l_oContentValues.put("number", audioCount);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "image" mode
		l_oContentValues.put("type", 32);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", imageUsedSpace);
		l_oContentValues.put("number", imageCount);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "video" mode
		l_oContentValues.put("type", 64);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", videoUsedSpace);
		l_oContentValues.put("number", videoCount);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "contact" mode
		l_oContentValues.put("type", 4);
		l_oContentValues.put("availablespace", availableSpace);
		// Contacts, events, SMS, MMS and call logs have no size in the response, so their occupied
		// space is written as 0.
		l_oContentValues.put("occupiedspace", 0);
		// The contact count excludes items in the trash. For example, 120 combined contacts with
		// 20 in the trash give 100. The result is negative if the trash count exceeds the combined
		// count.
		l_oContentValues.put("number", (contactCombinedCount - contactInTrashCount));
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "contact without account" mode
		l_oContentValues.put("type", 8192);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", 0);
		// Contacts without an account are reported the same way: 15 such contacts with 3 in the
		// trash give 12.
		l_oContentValues.put("number", (contactNoAccountCount - contactNoAccountInTrashCount));
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "event" mode
		l_oContentValues.put("type", 8);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", 0);
		l_oContentValues.put("number", eventCount);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "sms" mode
		l_oContentValues.put("type", 1024);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", 0);
		l_oContentValues.put("number", smsCount);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "mms" mode
		l_oContentValues.put("type", 2048);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", 0);
		l_oContentValues.put("number", mmsCount);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "calllog" mode
		l_oContentValues.put("type", 4096);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", 0);
		l_oContentValues.put("number", callLogCount);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "doc" mode
		l_oContentValues.put("type", 256);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", docUsedSpace);
		// The response has no document count, so only the size is written and the count is 0.
		l_oContentValues.put("number", 0);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "multimédia" mode
		l_oContentValues.put("type", 512);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", multimediaUsedSpace);
		// The multimedia count is images plus videos only; audio is not included. For example, 4
		// images and 0 videos give 4.
		l_oContentValues.put("number", (imageCount + videoCount));
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());
		l_oContentValues.clear();

		// add "trash" mode, number of items unknown
		l_oContentValues.put("type", 128);
		l_oContentValues.put("availablespace", availableSpace);
		l_oContentValues.put("occupiedspace", trashUsedSpace);
		// Unlike the other rows, this last one is not cleared, because no further rows are built.
		l_oContentValues.put("number", -1);
		l_oOperations.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(l_oContentValues).build());

		// apply batch for all insert
		if (!l_oOperations.isEmpty()) {
			try {
				// All inserts go to the provider in one applyBatch call. The delete above already
				// ran on its own, outside this batch.
				_context.getContentResolver().applyBatch(UserDirectoryProvider.getProviderAuthorities(), l_oOperations);
			} catch (RemoteException a_RemoteException) {
				// Batch failures are only logged. Execution falls through, so the response is
				// still set below.
				Log.e(CoreConfig.serviceName, "BRequestGetSummary - saveInDatabase - RemoteException: " + a_RemoteException);
			} catch (OperationApplicationException a_OperationApplicationException) {
				Log.e(CoreConfig.serviceName, "BRequestGetSummary - saveInDatabase - OperationApplicationException: " + a_OperationApplicationException);
			}
		}

		// set response
		setResponse(0, String.valueOf((usedSpace > 0) ? true : false), 0);
	}
}

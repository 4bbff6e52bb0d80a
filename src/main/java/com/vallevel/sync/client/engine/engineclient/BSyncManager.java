/*
 * Runs a SyncML client session. It builds one BSyncEngine per data database and one BCmdsEngine
 * per command database, writes each outgoing message through BSyncMLWriter, posts it over HTTP and
 * feeds the reply to BSyncMLReader, which calls back the ISyncHandler methods below. Those
 * handlers queue TStatus replies in pendingStatuses, route commands to the engine named by the
 * current Sync, and set errorCode, authenticated and nonce, which the loop in runSync reads to
 * build the next message. Engines must be prepared (prepareEngines, resume or initWithConstraints)
 * before sync runs them; sync calls prepareEngines itself when no connection exists. Interrupted
 * sessions are saved as BSuspendInfos records, which are later either resumed or discarded by
 * restoreSuspended.
 */
package com.vallevel.sync.client.engine.engineclient;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.engine.parser.BSyncMLReader;
import com.vallevel.sync.client.engine.parser.BSyncMLWriter;
import com.vallevel.sync.client.engine.parser.ISyncHandler;
import com.vallevel.sync.client.engine.parser.PARSERENUM$SyncMode;
import com.vallevel.sync.client.engine.parser.SyncParserException;
import com.vallevel.sync.client.engine.parser.TAlert;
import com.vallevel.sync.client.engine.parser.TCredential;
import com.vallevel.sync.client.engine.parser.TDataStore;
import com.vallevel.sync.client.engine.parser.TDevInf;
import com.vallevel.sync.client.engine.parser.TGet;
import com.vallevel.sync.client.engine.parser.TItem;
import com.vallevel.sync.client.engine.parser.TPut;
import com.vallevel.sync.client.engine.parser.TResults;
import com.vallevel.sync.client.engine.parser.TSourceTarget;
import com.vallevel.sync.client.engine.parser.TStartSync;
import com.vallevel.sync.client.engine.parser.TStatus;
import com.vallevel.sync.client.engine.parser.TSyncCmd;
import com.vallevel.sync.client.engine.parser.TSyncHeader;
import com.vallevel.sync.client.http.BAbstractHttpConnection;
import com.vallevel.sync.client.http.BHttpConnection;
import com.vallevel.sync.client.http.BHttpException;
import com.vallevel.sync.client.http.BSyncHttpConnection;
import com.vallevel.sync.client.http.HttpRedirectException;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.Base64;
import com.vallevel.tools.device.DeviceTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class BSyncManager implements ISyncHandler
{
	/**
	 * The trailing false keeps VERBOSE off even in debug builds, so every block guarded by it is
	 * skipped.
	 */
	private static final boolean VERBOSE = CoreConfig.DEBUG && false;
	
	/**
	 * Engine whose source ref matched the target of the Sync being parsed; set in handleStartSync
	 * and cleared in handleEndSync. While it is null, handleSyncCmd answers every command with
	 * status 500.
	 */
	private BSyncEngine activeEngine;
	/**
	 * Data engines of the current session; null outside a session because closeEngines and suspend
	 * drop them, and prepareSend shrinks the array when an engine's alert fails.
	 */
	private BSyncEngine[] engines;
	/**
	 * Engines for databases in sync modes 2001 to 2003; they write Gets and Maps and take Results
	 * instead of exchanging items.
	 */
	private BCmdsEngine[] cmdEngines;
	
	/**
	 * Starts at 1 in startSession and is incremented for each message after the first; statuses
	 * queued while parsing a reply use it as msgRef.
	 */
	protected int messageId;
	/**
	 * Reset to 1 for every message and handed out by nextCmdId, so command ids restart in each
	 * message.
	 */
	protected int cmdCounter;
	/**
	 * Set only by an accepted header status (212 or 217); until then every header carries
	 * credentials.
	 */
	protected boolean authenticated;
	/**
	 * Updated by handleSyncBodyEnd; when false, runSync sends no engine data and marks the message
	 * as not final.
	 */
	protected boolean needsRefresh;
	/**
	 * Whether the message being built is the final one; passed to setEndOfMessage.
	 */
	protected boolean finished;
	/**
	 * Read from the config, then switched off for good if the server header's verDtd is anything
	 * other than "1.2L".
	 */
	protected boolean liteSync;
	protected boolean stopped;
	/**
	 * Set only when the server sends alert 224; it makes runSync close out the message instead of
	 * building more commands.
	 */
	protected boolean aborted;
	/**
	 * Set when the client has written alert 224; passed to shouldMakeLocalSync at the end of each
	 * sync body.
	 */
	protected boolean alertSent;
	/**
	 * Statuses owed to the server; filled by the handlers while parsing, written and cleared by
	 * sendPendingStatuses, and counted by isSyncFinished.
	 */
	protected ArrayList<TStatus> pendingStatuses;
	protected BHttpConnection httpConnection;
	protected String serverUrl;
	protected BSuspendInfos suspendInfos;
	/**
	 * Suspend records are written only while this is true.
	 */
	protected boolean saveOnSuspend;
	protected BSyncInfos syncInfos;
	/**
	 * Nonce taken from the server's 401 challenge; addMd5Auth hashes it with the login and
	 * password on the retry pass.
	 */
	protected String nonce;
	/**
	 * True when the server URL or login differs from the last stored one; it adds DevInf to the
	 * first message and normalizes sync modes.
	 */
	protected boolean configChanged;
	/**
	 * Set by sendDevInf so prepareSend does not write the DevInf block a second time.
	 */
	protected boolean devInfSent;
	protected boolean skipDevInf;
	protected boolean authRetryAllowed;
	/**
	 * Number of md5 retry passes already spent; runSync allows only one.
	 */
	protected int authAttempts;
	protected IConnectorFactory connectorFactory;
	/**
	 * Stored DevInf Get from the server; sendResults answers it in the next message and then
	 * clears it.
	 */
	protected TGet devInfGet;
	protected ISyncEvent syncEvent;
	/**
	 * Zero while the session is healthy; any other value ends the runSync loop and makes
	 * isSyncFinished return true.
	 */
	protected int errorCode;
	/**
	 * True while a resumed session has not yet sent a full message; runSync then cleans the saved
	 * suspend data.
	 */
	protected boolean resumeMode;
	protected int httpStatus;
	protected String sessionId;
	/**
	 * Shared by the HTTP connection, which fills it, and the reader, which parses it; sized
	 * maxMaxMsgSize + 1000 in startSession.
	 */
	protected byte[] buffer;
	/**
	 * Last size sent in a lite header; lite update headers repeat maxMsgSize only when it changes.
	 */
	protected int lastMaxMsgSize;
	private BSyncMLWriter writer;
	private BSyncMLReader reader;
	
	/**
	 * Leaves every field unset, including the reader, the writer and the status list.
	 */
	protected BSyncManager()
	{
	}

	/**
	 * The writer is capped at the largest allowed message size, and liteSync, skipDevInf and
	 * authRetryAllowed are copied from the config once, so later config changes do not reach this
	 * manager.
	 */
	public BSyncManager(IConnectorFactory cf, ISyncEvent se, BSyncInfos syncInfos)
	{
		this.connectorFactory = cf;
		this.syncInfos = syncInfos;
		this.syncEvent = se;
		this.writer = new BSyncMLWriter(this.syncInfos.getMaxMaxMsgSize());
		this.reader = new BSyncMLReader(this);
		this.pendingStatuses = new ArrayList<TStatus>();
		this.configChanged = false;
		this.liteSync = this.syncInfos.getApplicationConfig().liteSync;
		this.skipDevInf = this.syncInfos.getApplicationConfig().skipDevInf;
		this.authRetryAllowed = this.syncInfos.getApplicationConfig().authRetryAllowed;
		this.suspendInfos = new BSuspendInfos(this.syncInfos.getContext());
		this.saveOnSuspend = true;
	}

	public final IConnectorFactory getConnectorFactory()
	{
		return this.connectorFactory;
	}

	/**
	 * True when a saved suspend record exists, which makes initWithConstraints resume instead of
	 * starting fresh.
	 */
	public final boolean hasSuspendedSync()
	{
		return this.suspendInfos.alreadyExist();
	}

	public final boolean isAborted()
	{
		return this.aborted;
	}

	public final boolean isStopped()
	{
		return this.stopped;
	}

	public final boolean isAuthRetryAllowed()
	{
		return this.authRetryAllowed;
	}

	public final void disableSuspendSave(boolean _disable)
	{
		this.saveOnSuspend = false;
	}

	/**
	 * Discards a saved suspended session without syncing. Each record is read in the layout
	 * suspend writes (int database id, int sync mode, UTF source ref, then engine state); the
	 * connector for that id is initialised with the state and terminated, and the database mapping
	 * is reset. The saved data is cleaned at the end even when reading fails.
	 */
	public static void restoreSuspended(IConnectorFactory cf, BSyncInfos si)
	{
		BSuspendInfos s = BSuspendInfos.load(si.getContext());
		if (s.alreadyExist() == false)
		{
			// nothing saved
			return;
		}
		try
		{
			ArrayList<byte[]> data = s.getByteArrays();
			if (data == null)
			{
				// Nothing readable was saved, so the record is dropped at once.
				s.clean();
				return;
			}

			Iterator<byte[]> iter = data.iterator();
			int dbId = 0;
			int dbType = 0;
			while (iter.hasNext())
			{
				byte[] b = iter.next();
				ByteArrayInputStream bain = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bain);
				dbId = dis.readInt();
				dbType = dis.readInt();
				// The source ref is read only to move the stream past it.
				dis.readUTF();
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The second int is the sync mode stored by suspend, handed to the connector under
				// "CR".
				params.put("CR", dbType);
				if (DeviceFactory.getExistingInstance() != null)
				{
					params.put("DEVICE", DeviceFactory.getExistingInstance());
				}
				IDataConnector dc = cf.createConnector(dbId, si.getContext());
				if (dc != null)
				{
					try
					{
						// Moves past the engine's own state so the connector reads only its part
						// of the record.
						BSyncEngine.skipSuspendState(dis);
						dc.init(params, dis);
						dc.terminate();
					}
					catch (Exception e)
					{
						Log.e(CoreConfig.serviceName, "SYNC", e);
					}
				}
				dis.close();
				// Mapping is reset for every record, including those whose connector could not be
				// created.
				BDataManager.resetMapping(si.getContext(), dbId);
			}
		}
		catch (Exception e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
		catch (OutOfMemoryError e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
		s.clean();
	}

	/**
	 * Resets the per-session counters and flags and opens a new HTTP connection on a new shared
	 * buffer. It has to run before the first header is written, since sendHeader reads messageId,
	 * serverUrl and authenticated.
	 */
	private void startSession()
	{
		this.httpStatus = 0;
		this.authAttempts = 0;
		this.messageId = 1;
		this.cmdCounter = 1;
		this.authenticated = false;
		// Leaves 1000 bytes beyond the largest allowed message size.
		this.buffer = new byte[this.syncInfos.getMaxMaxMsgSize() + 1000];
		this.httpConnection = new BSyncHttpConnection(this.syncInfos.getContext(), this.syncInfos, this.buffer, this.syncEvent, this.syncInfos.getHttpParams());
		this.httpConnection.onFinish();
		this.serverUrl = this.syncInfos.getServerURL();

		// reuse the stored jsessionid if there is one
		String jSId = this.syncInfos.getJSessionId();
		// A stored session id is appended as ";jsessionid=" before any query part; for example
		// "/sync?x=1" with id "abc" becomes "/sync;jsessionid=abc?x=1".
		if (jSId != null && jSId.length() > 0)
		{
			// drop the session id once it is older than the configured timeout
			long sessionIdDate = this.syncInfos.getJSessionIdDate();
			long deltaSinceLastId = System.currentTimeMillis() - sessionIdDate;
			// The age is measured from the stored id date; an expired id is removed and the plain
			// URL is used.
			if (deltaSinceLastId > syncInfos.getApplicationConfig().jSessionIdTimeout)
			{
				this.syncInfos.resetJSessionId();
			}
			else
			{
				int intJSId = this.serverUrl.indexOf("?");
				if (intJSId == -1)
					this.serverUrl += ";jsessionid=" + jSId;
				else
					this.serverUrl = this.serverUrl.substring(0, intJSId) + ";jsessionid=" + jSId + this.serverUrl.substring(intJSId);
			}
		}
		// Starting with finished true makes prepareSend mark the first message as final.
		this.finished = true;
		this.needsRefresh = true;
		this.errorCode = 0;
		// Clearing stopped here is what lets sync run again after a previous session closed its
		// engines.
		this.stopped = false;
		this.alertSent = false;
		// configChanged == true if login or server url changed
		if (this.syncInfos.getServerURL().equals(this.syncInfos.getLastServerURL()) == false)
		{
			this.configChanged = true;
		}
		if (this.syncInfos.getLogin().equals(this.syncInfos.getLastLogin()) == false)
		{
			this.configChanged = true;
		}

		this.writer.setMaxMsgSize(this.syncInfos.getMaxMaxMsgSize());
		// The last sync date is stamped when the session starts, not when it ends.
		this.syncInfos.getLastSyncInfos().setLastSyncDate(System.currentTimeMillis());
		this.httpConnection.setUrl(this.syncInfos.getSyncType());
	}

	/**
	 * Suspends every engine and drops all session references. Reason 0 maps to engine code 0 when
	 * authenticated and 2 otherwise, reason 1 maps to 1, and anything else maps to 2. Because
	 * stopped stays true, a later sync call returns 8197 until prepareEngines or resume starts a
	 * new session.
	 */
	public final void closeEngines(int reason)
	{
		this.stopped = true;
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				int r;
				if (reason == 0)
				{
					r = (this.authenticated == true) ? 0 : 2;
				}
				else if (reason == 1)
				{
					r = 1;
				}
				else
				{
					r = 2;
				}
				this.engines[i].suspend(r, null);
			}
		}
		if (this.httpConnection != null)
		{
			// Traffic size is recorded for every reason except 2.
			if (reason != 2)
			{
				syncInfos.getLastSyncInfos().setLastSyncSize(this.httpConnection.getBytesReceived() + this.httpConnection.getBytesSent());
			}
		}
		this.engines = null;
		this.cmdEngines = null;
		this.httpConnection = null;
		this.serverUrl = null;
		this.buffer = null;
	}

	/**
	 * Starts a fresh session: it discards saved suspend data, calls startSession and builds
	 * engines from the database list of the last sync infos. A database whose engine cannot be
	 * built is logged and skipped, but its code (8236 or 8237 for exception types 23 or 24, 8194
	 * otherwise) is returned, and only the last failure's code survives. Because sync only runs on
	 * 0, one such failure stops the whole sync.
	 */
	public final int prepareEngines()
	{
		ArrayList<BSyncEngine> sync = new ArrayList<BSyncEngine>();
		ArrayList<BCmdsEngine> data = new ArrayList<BCmdsEngine>();
		int errCode = 0;
		try
		{
			this.resumeMode = false;
			this.suspendInfos.clean();
			startSession();
			Iterator<TDataBaseParameters> it = syncInfos.getLastSyncInfos().getDatabases();
			if (it != null && it.hasNext())
			{
				while (it.hasNext())
				{
					TDataBaseParameters dbParams = it.next();
					try
					{
						// Modes 2001 to 2003 go to command engines, and every other mode goes to a
						// data engine.
						if (dbParams.syncMode == 2001 || dbParams.syncMode == 2002 || dbParams.syncMode == 2003)
						{
							BCmdsEngine cmdEngine = new BCmdsEngine(this, dbParams, this.syncEvent, null, this.syncInfos.getDeviceId());
							data.add(cmdEngine);
						}
						else
						{
							if (this.configChanged)
							{
								// After a URL or login change the mode is normalized, so the saved
								// mode is not reused as it stands.
								dbParams.syncMode = PARSERENUM$SyncMode.normalize(dbParams.syncMode);
							}
							BSyncEngine bsyncEng = new BSyncEngine(this, dbParams, this.syncEvent, null, this.syncInfos.getDeviceId(), true);
							sync.add(bsyncEng);
						}
					}
					catch (SyncException se)
					{
						Log.e(CoreConfig.serviceName, "SYNC - Error creating engine for database: " + dbParams.id, se);
						if (se.getExceptionType() == 23)
							errCode = 8236;
						else if (se.getExceptionType() == 24)
							errCode = 8237;
						else
							errCode = 8194;
					}
				}

				// An empty list leaves the matching array as it was, which is null after
				// closeEngines.
				if (data.size() > 0)
				{
					this.cmdEngines = new BCmdsEngine[data.size()];
					data.toArray(this.cmdEngines);
				}
				if (sync.size() > 0)
				{
					this.engines = new BSyncEngine[sync.size()];
					sync.toArray(this.engines);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			errCode = 8195;
			Log.e(CoreConfig.serviceName, "SYNC - Error returned " + errCode, e);
		}
		catch (Exception e)
		{
			errCode = 8194;
			Log.e(CoreConfig.serviceName, "SYNC - Error returned " + errCode, e);
		}
		return errCode;
	}

	/**
	 * Returns the state of the engine with this database id, or -1 when no engine matches or
	 * getState throws.
	 */
	public final int getEngineStatus(int dbId)
	{
		try
		{
			if (this.engines != null)
			{
				for (int i = 0; i < this.engines.length; i++)
				{
					if (this.engines[i].getParams().id == dbId)
					{
						return this.engines[i].getState(false);
					}
				}
			}
		}
		catch (SyncException se)
		{
			Log.e(CoreConfig.serviceName, "SYNC", se);
		}
		return -1;
	}
	
	/**
	 * False when no engine matches, including outside a session.
	 */
	public final boolean isEngineDone(int dbId)
	{
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].getParams().id == dbId)
					return this.engines[i].isLoaded();
			}
		}
		return false;
	}

	/**
	 * Runs one whole session and returns its final code. When stopped it returns 8197 at once. The
	 * finally block always records duration and error through finishSync, so even a thrown error
	 * is saved, and the returned code is whatever the last sync infos report after
	 * determineSyncResult, which may differ from runSync's code.
	 */
	public final int sync()
	{
		long startDate = System.currentTimeMillis();
		if (stopped)
		{
			return 8197;
		}
		int errCode = 0;
		// With no connection yet, the engines are prepared here, so a caller can call sync alone.
		if (this.httpConnection == null)
		{
			errCode = prepareEngines();
		}
		if (errCode == 0)
		{
			try
			{
				errCode = runSync();
			}
			catch (OutOfMemoryError e)
			{
				errCode = 8195;
				Log.e(CoreConfig.serviceName, "SYNC - Error returned " + errCode, e);
			}
			catch (Exception e)
			{
				errCode = 8194;
				Log.d(CoreConfig.serviceName, "SYNC - Error returned " + errCode, e);
			}
			finally
			{
				errCode = finishSync(startDate, errCode);
				// These codes count as a completed first sync; any other code keeps the first-sync
				// flag.
				if (errCode == 0 || errCode == 8225 || errCode == 8212 || errCode == 8224 || errCode == 8200 || errCode == 8222)
					this.syncInfos.unsetFirstSync();
				this.syncInfos.save();
			}
		}
		return errCode;
	}

	/**
	 * Rebuilds engines from saved suspend records, passing each record's remaining bytes to the
	 * BSyncEngine constructor as its saved state. The client for each record is looked up by
	 * database id, and a missing entry gives a null client. When nothing was saved or no engine
	 * could be rebuilt, it falls back to prepareEngines and returns 8201, leaving fresh engines
	 * ready. If a record fails midway, the engines built before it are kept and the error code is
	 * still returned.
	 */
	public final int resume(Hashtable<Integer, Object> clients)
	{
		ArrayList<BSyncEngine> sync = new ArrayList<BSyncEngine>();
		int errCode = 0;
		if (this.stopped)
		{
			return 8197;
		}

		// startSession runs before loading, so a stored session id is reused for the resumed
		// exchange.
		startSession();

		try
		{
			this.resumeMode = true;
			this.suspendInfos = BSuspendInfos.load(this.syncInfos.getContext());
			ArrayList<byte[]> data = this.suspendInfos.getByteArrays();
			if (data == null)
			{
				prepareEngines();
				return 8201;
			}

			// Build engines ...
			Iterator<byte[]> iter = data.iterator();
			while (iter.hasNext())
			{
				byte[] b = iter.next();
				ByteArrayInputStream bain = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bain);
				int dbId = dis.readInt();
				int dbType = dis.readInt();
				dis.readUTF();

				Object client = clients.get(dbId);
				TDataBaseParameters dbParams = this.syncInfos.getLastSyncInfos().addDatabase(dbId, dbType, client, null);
				BSyncEngine bsyncEng = new BSyncEngine(this, dbParams, this.syncEvent, dis, this.syncInfos.getDeviceId(), true);
				sync.add(bsyncEng);
				dis.close();
			}
		}
		catch (SyncException se)
		{
			if (se.getExceptionType() == 23)
				errCode = 8236;
			else if (se.getExceptionType() == 24)
				errCode = 8237;
			else
				errCode = 8194;
			Log.e(CoreConfig.serviceName, "SYNC - Error returned " + errCode, se);
		}
		catch (Exception e)
		{
			errCode = 8194;
			Log.e(CoreConfig.serviceName, "SYNC - Error returned " + errCode, e);
		}
		catch (OutOfMemoryError e)
		{
			errCode = 8195;
			Log.e(CoreConfig.serviceName, "SYNC - Error returned " + errCode, e);
		}
		if (sync.size() > 0)
		{
			// Compression is requested only for a resumed session.
			this.httpConnection.requestCompression(true);
			this.engines = new BSyncEngine[sync.size()];
			sync.toArray(this.engines);
		}
		else
		{
			prepareEngines();
			errCode = 8201;
		}
		return errCode;
	}

	/**
	 * Stores duration and error, lets the last sync infos derive the result, and returns the error
	 * as they hold it after that step.
	 */
	private int finishSync(long startDate, int errCode)
	{
		syncInfos.getLastSyncInfos().setLastSyncDuration(System.currentTimeMillis() - startDate);
		syncInfos.getLastSyncInfos().setLastSyncError(errCode);
		syncInfos.getLastSyncInfos().determineSyncResult();
		syncInfos.getLastSyncInfos().save(true);
		return syncInfos.getLastSyncInfos().getLastSyncError();
	}

	/**
	 * Ends the session while keeping engine state when possible. With force true (close only) or
	 * saveOnSuspend false, nothing is saved and running engines are suspended with code 2.
	 * Otherwise each running, non-paused engine writes a record of id, sync mode, source ref and
	 * its own state, and all records are saved together. Paused engines get suspend(0, null)
	 * without a record, and terminated engines are left alone.
	 */
	private void suspend(boolean force)
	{
		if (VERBOSE)
		{
			Log.v(CoreConfig.serviceName, "SYNC: suspend synchronization, close only=" + force + ", _saveSuspendInfos=" + this.saveOnSuspend);
		}
		BSuspendInfos s = null;
		if (!force && this.saveOnSuspend)
		{
			if (this.engines != null && this.engines.length > 0)
			{
				s = new BSuspendInfos(this.syncInfos.getContext(), this.engines.length);
			}
		}
		try
		{
			if (this.engines != null)
			{
				for (int i = 0; i < this.engines.length; i++)
				{
					if (this.engines[i].isSyncTerminated() == false)
					{
						if (this.engines[i].isPaused())
						{
							this.engines[i].suspend(0, null);
						}
						else
						{
							if (s != null)
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
								DataOutputStream os = new DataOutputStream(baos);
								os.writeInt(this.engines[i].getParams().id);
								os.writeInt(this.engines[i].getParams().syncMode);
								os.writeUTF(this.engines[i].getSourceRef());
								this.engines[i].suspend(0, os);
								s.add(baos.toByteArray());
								os.close();
							}
							else
							{
								this.engines[i].suspend(2, null);
							}
						}
					}
				}
				// Records are saved only after every engine has written its own, so a thrown
				// IOException leaves nothing saved.
				if (s != null)
				{
					s.save();
				}
			}

		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
		finally
		{
			// The finally block always drops the session references, even when writing a record
			// failed.
			if (this.httpConnection != null)
			{
				syncInfos.getLastSyncInfos().setLastSyncSize(this.httpConnection.getBytesReceived() + this.httpConnection.getBytesSent());
			}
			this.engines = null;
			this.cmdEngines = null;
			this.httpConnection = null;
			this.serverUrl = null;
		}
	}

	/**
	 * Only the first call has an effect. It marks the session stopped, optionally cancels the HTTP
	 * request in flight, tells each engine to stop, and emits event 6 with the given code. runSync
	 * then sends alert 224 on its next pass if the sync is not finished.
	 */
	public final void stop(boolean forceCloseConnection, boolean dataSourcesCallback, int errorCode)
	{
		if (this.stopped == false)
		{
			Log.w(CoreConfig.serviceName, "SYNC - stop requested from client, error code: " + errorCode + " forceCloseConnection=" + forceCloseConnection);
			this.stopped = true;
			if (this.httpConnection != null && forceCloseConnection)
			{
				this.httpConnection.cancel();
			}
			if (this.engines != null)
			{
				for (int i = 0; i < this.engines.length; i++)
				{
					if (this.engines[i] != null)
					{
						this.engines[i].setStopping(dataSourcesCallback);
					}
				}
			}
			syncEvent.onSyncEvent(6, errorCode, null);
		}
	}

	/**
	 * Writes the first message of a session, or the whole retry message after an md5 challenge:
	 * header, DevInf when the config changed, one alert per engine, Gets from command engines,
	 * then the end-of-message flag. An engine whose sendAlert throws is aborted with 8201 and
	 * removed.
	 */
	private void prepareSend() throws SyncException, IOException
	{
		sendHeader();
		if (this.configChanged)
		{
			sendDevInf();
		}
		if (this.engines != null)
		{
			TAlert[] alerts = new TAlert[this.engines.length];
			int nbFailures = 0;
			boolean sendDevInfGet = false;
			for (int i = 0; i < this.engines.length; i++)
			{
				try
				{
					alerts[i] = this.engines[i].sendAlert();					
					// One DevInf Get is added when any engine is syncing its database for the
					// first time, unless DevInf was already written.
					if (devInfSent == false && sendDevInfGet == false)
					{
						if (this.syncInfos.isDatabaseFirstSync(this.engines[i].getParams().id) || this.engines[i].needsFirstSync())
						{
							sendDevInfGet = true;
						}
					}
				}
				catch (SyncException e)
				{
					Log.e(CoreConfig.serviceName, "SYNC", e);
					this.engines[i].abort(8201);
					this.engines[i] = null;
					nbFailures++;
				}
			}
			if (nbFailures > 0)
			{
				// The array is rebuilt without failed slots and keeps their order; for example,
				// three engines with the middle one failing become two. The alerts array keeps its
				// old indices, so the null slots are skipped below.
				BSyncEngine[] newengines = new BSyncEngine[this.engines.length - nbFailures];
				int index = 0;
				for (int i = 0; i < this.engines.length; i++)
				{
					if (this.engines[i] != null)
					{
						newengines[index] = this.engines[i];
						index++;
					}
				}
				this.engines = newengines;
			}

			// the DevInf commands go before the alerts
			if (sendDevInfGet)
			{
				sendDevInf();
			}

			for (int i = 0; i < alerts.length; i++)
			{
				if (alerts[i] != null)
				{
					this.writer.writeAlert(alerts[i]);
				}
			}

		}
		if (this.cmdEngines != null)
		{
			for (int i = 0; i < this.cmdEngines.length; i++)
			{
				this.cmdEngines[i].writeGet(this.writer);
			}
		}
		// The first message is marked final only when finished is still true from startSession.
		setEndOfMessage(this.finished);
	}

	/**
	 * Main session loop. Each pass posts the writer's bytes, parses the reply into the handlers
	 * and builds the next message, which leaves the writer empty once the sync is finished or
	 * aborted. The loop runs while errorCode is 0 and the writer holds data, and an empty reply
	 * also ends it. Every failure path suspends or closes the engines before returning its code.
	 */
	private int runSync()
	{
		long startDate = 0L;
		if (VERBOSE)
		{
			startDate = System.currentTimeMillis();
			Log.d(CoreConfig.serviceName, "SYNC - sync, Start at : " + startDate);
		}
		boolean needsAuthParams = false;
		boolean cancelAlertSent = false;
		// suspend data is only saved once a full exchange has been done
		boolean closeOnly = true;
		int read = 0;
		// The session id is the current time in milliseconds, fixed for the whole session.
		this.sessionId = String.valueOf(System.currentTimeMillis());
		if (syncEvent != null)
		{
			syncEvent.onSyncEvent(1, 0, null);
		}
		try
		{
			prepareSend();
		}
		catch (SyncException se)
		{
			this.errorCode = 8194;
			Log.e(CoreConfig.serviceName, "SYNC", se);
			closeEngines(1);
			return this.errorCode;
		}
		catch (IOException ioe)
		{
			this.errorCode = 8194;
			Log.e(CoreConfig.serviceName, "SYNC", ioe);
			closeEngines(1);
			return this.errorCode;
		}
		do
		{
			// Redirects are counted per message. A type-24 redirect with a non-empty URL resends
			// the same bytes there: redirects one to five are followed, and the sixth ends the
			// session with 8213. A redirect of another type or with no URL ends the retries.
			int nbRedirection = 0;
			byte[] buf = this.writer.toByteArray();

			boolean retry = true;
			while (retry)
			{
				try
				{
					read = ((BAbstractHttpConnection) this.httpConnection).sendRequest(this.serverUrl, buf, true);
					retry = false;
				}
				catch (HttpRedirectException hre)
				{
					retry = false;
					if (hre.getExceptionType() == 24)
					{
						this.serverUrl = hre.getMessage();
						if (this.serverUrl != null && this.serverUrl.length() > 0)
						{
							if (nbRedirection >= 5)
							{
								suspend(closeOnly);
								this.errorCode = 8213;
								return this.errorCode;
							}
							nbRedirection++;
							retry = true;
						}
					}
				}
				catch (BHttpException he)
				{
					// Engines are suspended first, so state is saved once closeOnly has been
					// cleared.
					suspend(closeOnly);
					if (he.getExceptionType() == 16 || he.getExceptionType() == 23)
					{
						Log.e(CoreConfig.serviceName, "SYNC", he);
						this.errorCode = 8196;
						this.httpStatus = he.getStatusCode();
					}
					else if (he.getExceptionType() == 30)
					{
						Log.e(CoreConfig.serviceName, "SYNC", he);
						this.errorCode = 8243;
						this.httpStatus = he.getStatusCode();
					}
					else
					{
						if (he.getExceptionType() == 27)
						{
							this.errorCode = 8233;
						}
						else if (he.getExceptionType() == 25)
						{
							this.errorCode = 8230;
						}
						else if (he.getExceptionType() == 26)
						{
							// 403 and 401 get their own codes only when reportHttpAuthErrors is
							// set; otherwise both become 8232.
							if (he.getStatusCode() == 403 && this.syncInfos.getApplicationConfig().reportHttpAuthErrors)
							{
								this.errorCode = 8206;
							}
							else if (he.getStatusCode() == 401 && this.syncInfos.getApplicationConfig().reportHttpAuthErrors)
							{
								this.errorCode = 8209;
							}
							else
							{
								this.errorCode = 8232;
							}
						}
						else if (he.getExceptionType() == 28)
						{
							this.errorCode = 8234;
						}
						else if (he.getExceptionType() == 29)
						{
							this.errorCode = 8235;
						}
						else
						{
							Log.e(CoreConfig.serviceName, "SYNC", he);
							this.errorCode = 8213;
						}
					}
					return this.errorCode;
				}
				catch (IOException ioe)
				{
					suspend(closeOnly);
					Log.e(CoreConfig.serviceName, "SYNC", ioe);
					this.errorCode = 8196;
					return this.errorCode;
				}
			}

			// A reply with no bytes ends the loop without setting an error.
			if (read <= 0)
			{
				break;
			}

			// The connection has already filled the shared buffer, so the reader parses those read
			// bytes in place.
			this.reader.setInput(this.buffer, read);
			try
			{
				this.reader.parse();
			}
			catch (IOException ioe)
			{
				Log.e(CoreConfig.serviceName, "SYNC", ioe);
				suspend(closeOnly);
				this.errorCode = 8194;
				return this.errorCode;
			}
			if (this.aborted || isSyncFinished())
			{
				this.writer.writeTo(null);
			}
			else
			{
				// After alert 224 has been sent and answered, no further message is built.
				if (cancelAlertSent)
				{
					break;
				}
				if (!authenticated)
				{
					// with md5 authentication, one more pass is allowed to answer the server's nonce
					if (this.authAttempts == 0 && this.syncInfos.getApplicationConfig().md5Auth)
					{
						this.errorCode = 0;
						needsAuthParams = true;
						this.authAttempts++;
					}
					else
					{
						// Any other failed authentication ends the session with whatever code the
						// header status set.
						closeEngines(0);
						return this.errorCode;
					}
				}

				this.messageId++;
				this.cmdCounter = 1;

				try
				{
					// The retry rebuilds the whole first message with credentials now based on the
					// nonce; statuses from the rejected reply are dropped.
					if (needsAuthParams)
					{
						needsAuthParams = false;
						this.pendingStatuses.clear();
						prepareSend();
					}
					else
					{
						// Order within a message: header, statuses owed, engine maps and deletes,
						// then either the cancel alert or DevInf results and engine data.
						sendHeader();
						sendPendingStatuses();
						sendEngineCmds();

						// A stop requested before the sync finished is sent as alert 224 in a
						// final message; the reply is parsed and the loop ends at the
						// cancelAlertSent check.
						if (this.stopped && isSyncFinished() == false)
						{
							TAlert ca = new TAlert();
							ca.cmdId = nextCmdId();

							ca.source = new TSourceTarget();
							ca.source.locUri = this.syncInfos.getDeviceId();

							ca.target = new TSourceTarget();
							ca.target.locUri = this.syncInfos.getServerURL();

							ca.code = 224;

							this.writer.writeAlert(ca);
							this.alertSent = true;
							setEndOfMessage(true);
							cancelAlertSent = true;
						}
						else
						{
							// A stop that arrives after the sync has finished is ignored, so the
							// session closes normally below.
							if (this.stopped)
							{
								this.stopped = false;
							}

							if (this.devInfGet != null)
							{
								sendResults();
							}
							if (this.needsRefresh)
							{
								this.finished = sendEngineData();
								setEndOfMessage(this.finished);
							}
							else
							{
								setEndOfMessage(false);
								this.finished = true;
							}

							// Saved resume data is discarded only after the resumed session has
							// sent a full data message.
							if (this.resumeMode)
							{
								this.resumeMode = false;
								this.suspendInfos.clean();
							}
							// From here on, suspend saves engine state instead of only closing the
							// engines.
							closeOnly = false;
						}
					}
				}
				catch (SyncException se)
				{
					this.errorCode = 8194;
					// Exception type 25 gets code 8239; other engine failures get 8194.
					if (se.getExceptionType() == 25)
					{
						this.errorCode = 8239;
					}
					Log.e(CoreConfig.serviceName, "SYNC", se);
					closeEngines(1);
					return this.errorCode;
				}
				catch (IOException ioe)
				{
					this.errorCode = 8194;
					Log.e(CoreConfig.serviceName, "SYNC", ioe);
					closeEngines(1);
					return this.errorCode;
				}
			}

		}
		while (this.errorCode == 0 && this.writer.getSize() > 0);

		if (VERBOSE)
		{
			long endDate = System.currentTimeMillis();
			Log.d(CoreConfig.serviceName, "SYNC - sync, Duration : " + (endDate - startDate));
		}

		// The current URL and login become the stored ones only after an error-free session.
		if (this.configChanged && this.errorCode == 0)
		{
			syncInfos.setLastServerURL(syncInfos.getServerURL());
			syncInfos.setLastLogin(syncInfos.getLogin());
		}

		// A stopped, unfinished session is saved for resume (unless nothing was exchanged yet) and
		// reported as 8197; otherwise the engines are closed.
		if (isSyncFinished() == false && this.stopped)
		{
			suspend(closeOnly);
			this.errorCode = 8197;
		}
		else
		{
			closeEngines(0);
		}
		return this.errorCode;
	}

	public final int getHttpStatus()
	{
		return this.httpStatus;
	}

	/**
	 * Returns the current counter and then increments it, so the first command of each message
	 * gets id 1.
	 */
	public final int nextCmdId()
	{
		int result = this.cmdCounter;
		this.cmdCounter++;
		return result;
	}

	public final int getMessageId()
	{
		return this.messageId;
	}

	public final void addStatus(TStatus status)
	{
		this.pendingStatuses.add(status);
	}

	/**
	 * removeRef both tests and removes the reference, so a second status for the same command and
	 * message finds no engine.
	 */
	private BSyncEngine findEngine(int cmdId, int msgId)
	{
		BSyncEngine result = null;
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].removeRef(cmdId, msgId))
				{
					result = this.engines[i];
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Matches source refs without regard to case; engines must be non-null when this is called.
	 */
	private BSyncEngine findEngineBySource(String source)
	{
		BSyncEngine result = null;
		for (int i = 0; i < this.engines.length; i++)
		{
			String eSource = this.engines[i].getSourceRef();
			if (eSource != null && eSource.equalsIgnoreCase(source))
			{
				result = this.engines[i];
				break;
			}
		}

		return result;
	}

	/**
	 * Decides whether the session has nothing left to exchange. An unauthenticated md5 session
	 * that has not retried is never finished. Any error finishes it. In full mode, one pending
	 * status is allowed, because handleSyncHeader queues a header status for every reply; in lite
	 * mode, any pending status keeps the session open. Finally, every data and command engine must
	 * report itself terminated.
	 */
	private boolean isSyncFinished()
	{
		if (this.authenticated == false && this.syncInfos.getApplicationConfig().md5Auth && this.authAttempts == 0)
		{
			return false;
		}
		if (this.errorCode != 0)
		{
			if (VERBOSE)
			{
				Log.d(CoreConfig.serviceName, "SYNC - BSyncManager.isTerminated(): true because error code is " + this.errorCode);
			}
			return true;
		}
		if (this.liteSync == false && this.pendingStatuses.size() > 1)
		{
			if (VERBOSE)
			{
				Log.d(CoreConfig.serviceName, "SYNC - BSyncManager.isTerminated(): false because some statuses are not sent: " + pendingStatuses.size());
			}
			return false;
		}
		if (this.liteSync == true && this.pendingStatuses.size() > 0)
		{
			if (VERBOSE)
			{
				Log.d(CoreConfig.serviceName, "SYNC - BSyncManager.isTerminated(): false because some statuses are not sent: " + pendingStatuses.size());
			}
			return false;
		}
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].isSyncTerminated() == false)
				{
					if (VERBOSE)
					{
						Log.d(CoreConfig.serviceName, "SYNC - BSyncManager.isTerminated(): false because sync engine " + this.engines[i].getParams().id + " not terminated");
					}
					return false;
				}
			}
		}
		if (this.cmdEngines != null)
		{
			for (int i = 0; i < this.cmdEngines.length; i++)
			{
				if (this.cmdEngines[i].isTerminated() == false)
				{
					if (VERBOSE)
					{
						Log.d(CoreConfig.serviceName, "SYNC - BSyncManager.isTerminated(): false because get engine " + this.cmdEngines[i].getDbParams().id + " not terminated");
					}
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Same test as isSyncFinished without the md5 retry clause; handleStatus uses it to ignore a
	 * 407 header status at the end of a session.
	 */
	private boolean isReadyToFinish()
	{
		if (this.errorCode != 0)
		{
			return true;
		}
		if (this.liteSync == false && this.pendingStatuses.size() > 1)
		{
			return false;
		}
		if (this.liteSync == true && this.pendingStatuses.size() > 0)
		{
			return false;
		}
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].isSyncTerminated() == false)
				{
					return false;
				}
			}
		}
		if (this.cmdEngines != null)
		{
			for (int i = 0; i < this.cmdEngines.length; i++)
			{
				if (this.cmdEngines[i].isTerminated() == false)
				{
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Builds the SyncHdr. maxMsgSize comes from the first engine still running, with the global
	 * maximum as fallback. Full mode writes the complete header every time, and lite mode writes
	 * it only before authentication. An authenticated lite session writes a short update header
	 * instead. Credentials are added while not authenticated, as basic or md5 according to the
	 * config.
	 */
	private void sendHeader() throws IOException
	{
		boolean isUpdate = false;
		int maxMsgSize = 0;
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].isSyncTerminated() == false)
				{
					maxMsgSize = this.syncInfos.getMaxMsgSize(this.engines[i].getParams().id);
					break;
				}
			}
		}
		// Also covers the case where no engine is running or no engines exist.
		if (maxMsgSize == 0)
		{
			maxMsgSize = this.syncInfos.getMaxMaxMsgSize();
		}
		this.writer.setMaxMsgSize(maxMsgSize);
		TSyncHeader sh = new TSyncHeader();
		sh.source = new TSourceTarget();
		sh.source.locUri = this.syncInfos.getDeviceId();
		sh.msgId = this.messageId;
		String debugMsg = "";
		if (liteSync == false)
		{
			sh.verDtd = "1.2";
			sh.verProto = "SyncML/1.2";
			sh.sessionId = this.sessionId;
		
			sh.target = new TSourceTarget();
			if (this.serverUrl != null && this.serverUrl.length() > 0)
			{
				sh.target.locUri = this.serverUrl;
			}
			else
			{
				sh.target.locUri = this.syncInfos.getServerURL();
			}
			if (CoreConfig.DEBUG == true)
			{
				debugMsg = "DeviceId : " + sh.source.locUri + " Url :" + sh.target.locUri;
			}
			// The app info string is sent as the target name only until authentication succeeds.
			if (this.authenticated == false)
			{
				sh.target.locName = DeviceTools.getAppInfo(this.syncInfos.getContext());
				if (CoreConfig.DEBUG == true)
				{
					debugMsg+= " XVoxKey = " + sh.target.locName;
				}
			}
			sh.maxMsgSize = maxMsgSize;
		}
		else if (this.authenticated)
		{
			sh.verDtd = "1.2L";
			// The size is repeated only on change; for example, with 10000 already sent and 10000
			// again, it is left out.
			if (maxMsgSize != this.lastMaxMsgSize)
			{
				sh.maxMsgSize = maxMsgSize;
				this.lastMaxMsgSize = maxMsgSize;
			}
			isUpdate = true;
		}
		
		if (this.authenticated == false)
		{
			if (this.liteSync == true)
			{
				sh.verDtd = "1.2L";
				sh.verProto = "SyncML/1.2";
				sh.sessionId = this.sessionId;
				
				sh.target = new TSourceTarget();
				sh.target.locUri = this.syncInfos.getServerURL();
				sh.target.locName = DeviceTools.getAppInfo(this.syncInfos.getContext());
				if (CoreConfig.DEBUG == true)
				{
					debugMsg = "DeviceId : " + sh.source.locUri + " Serverurl :" + sh.target.locUri + " XVoxKey = " + sh.target.locName;
				}
				sh.maxMsgSize = maxMsgSize;
				lastMaxMsgSize = maxMsgSize;
			}
			if (this.syncInfos.getApplicationConfig().md5Auth == false)
			{
				addBasicAuth(sh);
			}
			else
			{
				addMd5Auth(sh);
			}
		}
		if (CoreConfig.DEBUG && TextUtils.isEmpty(debugMsg) == false)
		{
			Log.d(CoreConfig.serviceName, "SYNC - " + debugMsg);
		}
		this.writer.writeSyncHeader(sh, isUpdate);
	}

	/**
	 * Sends "login:password" as Base64, using the platform default charset for getBytes.
	 */
	private void addBasicAuth(TSyncHeader header)
	{
		StringBuilder credentials = new StringBuilder(100);
		credentials.append(this.syncInfos.getLogin());
		credentials.append(":");
		credentials.append(this.syncInfos.getPassword());
		header.cred = new TCredential();
		header.cred.format = "b64";
		header.cred.type = "syncml:auth-basic";
		header.cred.data = new String(Base64.encode(credentials.toString().getBytes()));
	}

	/**
	 * The login goes in the source name, and the digest uses an empty nonce until the server has
	 * supplied one.
	 */
	private void addMd5Auth(TSyncHeader header)
	{		
		header.source.locName = this.syncInfos.getLogin();
		header.cred = new TCredential();
		header.cred.format = "md5";
		header.cred.type = "syncml:auth-md5";
		if (this.nonce != null && this.nonce.length() > 0)
		{
			header.cred.data = BUtils.buildMd5Credentials(this.syncInfos.getLogin(), this.syncInfos.getPassword(), this.nonce);
		}
		else
		{
			header.cred.data = BUtils.buildMd5Credentials(this.syncInfos.getLogin(), this.syncInfos.getPassword(), "");
		}
	}

	private void setEndOfMessage(boolean lastPass) throws IOException
	{
		this.writer.writeHeaderEnd(lastPass);
	}

	/**
	 * Answers the stored DevInf Get with the cmdRef and msgRef taken from that Get and targets the
	 * Get's first item source. The data stores come from every engine, in engine order. devInfGet
	 * is cleared even when the writer rejects the Results, so the answer is attempted only once.
	 */
	private void sendResults() throws IOException
	{
		// answer the server's DevInf Get with the device properties
		TResults results = new TResults();
		results.cmdId = this.nextCmdId();
		results.cmdRef = this.devInfGet.cmdId;
		results.msgRef = this.devInfGet.msgId;
		results.type = this.devInfGet.type;
		results.items = new TItem[1];
		results.items[0] = new TItem();
		results.items[0].target = this.devInfGet.items[0].source;
		results.items[0].devInf = new TDevInf();
		results.items[0].devInf.manufacturer = this.syncInfos.getDeviceInfo().manufacturer;
		results.items[0].devInf.model = this.syncInfos.getDeviceInfo().model;
		results.items[0].devInf.oem = this.syncInfos.getDeviceInfo().model;
		results.items[0].devInf.firmwareVersion = this.syncInfos.getDeviceInfo().firmwareVersion;
		results.items[0].devInf.softwareVersion = this.syncInfos.getDeviceInfo().softwareVersion;
		results.items[0].devInf.hardwareVersion = this.syncInfos.getDeviceInfo().hardwareVersion;
		results.items[0].devInf.utc = true;
		results.items[0].devInf.deviceId = this.syncInfos.getDeviceId();
		results.items[0].devInf.deviceType = "Phone";
		results.items[0].devInf.supportLargeObjs = true;
		results.items[0].devInf.supportNumberOfChanges = true;
		results.items[0].devInf.dataStores = new TDataStore[this.engines.length];
		results.noResp = true;
		for (int i = 0; i < this.engines.length; i++)
		{
			results.items[0].devInf.dataStores[i] = this.engines[i].getDataStore();
		}

		try
		{
			this.writer.writeResults(results);
		}
		catch (SyncParserException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}

		this.devInfGet = null;
	}

	/**
	 * Writes a DevInf Put of this device's data stores and a Get for the server's DevInf, both at
	 * "./devinf12". Both are skipped when skipDevInf is set or no engines exist, yet devInfSent is
	 * still set, so prepareSend does not try again.
	 */
	private void sendDevInf() throws IOException
	{
		TGet get = new TGet();
		TPut put = new TPut();

		// add put device info
		if (!skipDevInf && this.engines != null)
		{
			put.devInf = new TDevInf();
			put.cmdId = this.nextCmdId();
			put.source = new TSourceTarget();
			put.source.locUri = "./devinf12";
			put.devInf.manufacturer = this.syncInfos.getDeviceInfo().manufacturer;
			put.devInf.model = this.syncInfos.getDeviceInfo().model;
			put.devInf.oem = this.syncInfos.getDeviceInfo().model;
			put.devInf.firmwareVersion = this.syncInfos.getDeviceInfo().firmwareVersion;
			put.devInf.softwareVersion = this.syncInfos.getDeviceInfo().softwareVersion;
			put.devInf.hardwareVersion = this.syncInfos.getDeviceInfo().hardwareVersion;
			put.devInf.utc = true;
			put.devInf.deviceId = this.syncInfos.getDeviceId();
			put.devInf.deviceType = "Phone";
			put.type = "application/vnd.syncml-devinf+wbxml";
			put.devInf.dataStores = new TDataStore[this.engines.length];
			put.devInf.supportLargeObjs = true;
			put.devInf.supportNumberOfChanges = true;
			for (int i = 0; i < this.engines.length; i++)
			{
				put.devInf.dataStores[i] = this.engines[i].getDataStore();
			}

			this.writer.writePut(put);

			// add get device info
			get.cmdId = this.nextCmdId();
			get.type = "application/vnd.syncml-devinf+wbxml";
			get.items = new TItem[1];
			get.items[0] = new TItem();
			get.items[0].source = new TSourceTarget();
			get.items[0].source.locUri = "./devinf12";
			this.writer.writeGet(get);
		}
		
		devInfSent = true;
	}

	/**
	 * Lets each running engine write its Sync start or its next items. It returns false as soon as
	 * an engine could not finish within this message, which also stops the loop, so later engines
	 * wait for the next message. In sequential mode the loop stops after the first engine that
	 * completes. The result becomes the end-of-message flag.
	 */
	private boolean sendEngineData() throws SyncException, IOException
	{
		boolean finished = true;
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.stopped || finished == false)
				{
					break;
				}
				else if (this.engines[i].isSyncTerminated() == false)
				{
					if (this.engines[i].isWaitingForSync())
					{
						finished = this.engines[i].sendStartSync(this.writer);
						if (finished && this.syncInfos.isSequential())
						{
							break;
						}
					}
					else if (this.engines[i].isPaused())
					{
						finished = this.engines[i].sendItems(this.writer);
						if (finished && this.syncInfos.isSequential())
						{
							break;
						}
					}
				}
			}
		}
		return finished;
	}

	/**
	 * Command ids are assigned at write time, so statuses queued during parsing get ids in this
	 * message. A status the writer rejects is logged and dropped, and the list is always cleared.
	 */
	private void sendPendingStatuses() throws IOException
	{
		Iterator<TStatus> iter = this.pendingStatuses.iterator();
		while (iter.hasNext())
		{
			try
			{
				TStatus clearStatus = iter.next();
				clearStatus.cmdId = this.nextCmdId();
				this.writer.writeStatus(clearStatus);
			}
			catch (SyncParserException e)
			{
				Log.e(CoreConfig.serviceName, "SYNC - sendStatus", e);
			}
		}
		this.pendingStatuses.clear();
	}

	/**
	 * Only engines reporting pending commands write their resumed maps and deletes, while every
	 * command engine is asked to write its map.
	 */
	private void sendEngineCmds() throws IOException
	{
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].hasPendingCmdsForWrite())
				{
					this.engines[i].sendMapResume(this.writer);
					this.engines[i].writeDeletes(this.writer);
				}
			}
		}
		if (this.cmdEngines != null)
		{
			for (int i = 0; i < this.cmdEngines.length; i++)
			{
				this.cmdEngines[i].writeMap(this.writer);
			}
		}
	}

	// ====== BEGIN ISyncHandler handlers ======================================================
	@Override
	public final void handleSyncCmd(TSyncCmd cmd) throws IOException
	{
		// Command types 4 and 8 return a stream that becomes the reader's output, so the item data
		// parsed next goes to the active engine.
		if (this.activeEngine != null)
		{
			if (cmd.type == 3)
			{
				this.activeEngine.handleDelete(cmd);
				return;
			}
			else if (cmd.type == 4 || cmd.type == 8)
			{
				this.reader.setOutputStream(this.activeEngine.handleReplace(cmd));
				return;
			}
			else if (cmd.type == 14)
			{
				this.activeEngine.handleCmdOk(cmd);
				return;
			}
		}

		// unknown command or no target engine for the command,
		// then returns an error status
		TStatus status = new TStatus();
		status.cmd = cmd.type;
		if (cmd.items != null && cmd.items.length > 0)
		{
			if (cmd.items[0].source != null)
			{
				status.sourceRef = cmd.items[0].source.locUri;
			}
			if (cmd.items[0].target != null)
			{
				status.targetRef = cmd.items[0].target.locUri;
			}
		}
		status.msgRef = this.messageId;
		status.cmdRef = cmd.cmdId;
		status.code = 500;
		
		pendingStatuses.add(status);
	}

	@Override
	public final void handleAlert(TAlert alert)
	{
		if (alert.code == 224)
		{
			this.aborted = true;
			stop(true, true, 8197);
			return;
		}
		TStatus status = new TStatus();
		status.cmd = 1;
		status.msgRef = this.messageId;
		status.cmdRef = alert.cmdId;
		status.code = 200;
		if ((alert.items != null) && (alert.items.length > 0))
		{
			status.sourceRef = alert.items[0].source.locUri;
			status.targetRef = alert.items[0].target.locUri;
			
			if (alert.items[0].meta != null && alert.items[0].meta.numberOfChanges != null && syncEvent != null)
			{
				TSyncInf inf = new TSyncInf();
				inf.numberOfChanges = Long.parseLong(alert.items[0].meta.numberOfChanges);
				syncEvent.onSyncEvent(24, 0, inf);
			}
		}
		
		pendingStatuses.add(status);
	}

	@Override
	public final void handleStartSync(TStartSync sync)
	{
		this.activeEngine = findEngineBySource(sync.target.locUri);
		int syncstatus = 0;
		if (this.activeEngine == null)
		{
			// unknown targetRef
			syncstatus = 12295;
		}
		else
		{
			this.activeEngine.onStartSync(sync);
			syncstatus = 200;
		}

		if (sync.noResp == false)
		{
			TStatus status = new TStatus();
			status.cmd = 2;
			status.sourceRef = sync.source.locUri;
			status.targetRef = sync.target.locUri;
			status.msgRef = this.messageId;
			status.cmdRef = sync.cmdId;
			status.code = syncstatus;
			pendingStatuses.add(status);
		}
	}

	@Override
	public final void handleEndSync()
	{
		activeEngine = null;
	}

	// Helper static function to determine the update level 
	private static int getUpdateLevel(TStatus status)
	{
		if (status.items != null && status.items.length > 0)
		{
			for (TItem item: status.items)
			{
				if (item != null && item.meta != null && item.meta.format != null && item.meta.format.equals("x-update-app") && item.meta.type != null)
				{
					if (item.meta.type.equals("available"))
						return 1;
					if (item.meta.type.equals("critical"))
						return 2;
				}
			}
		}

		return 0;
	}

	// Helper static function to check for an access token
	private static boolean hasAuthToken(TStatus status)
	{
		if (status.items != null && status.items.length > 0)
		{
			for (TItem item: status.items)
			{
				if (item != null && item.meta != null && item.meta.type != null && item.meta.type.equals("voxmobili/auth-token"))
				{
					return true;
				}
			}
		}

		return false;
	}
	
	// Helper static function to get the access token
	private static String getAuthTokenValue(TStatus status)
	{
		if (status.items != null && status.items.length > 0)
		{
			for (TItem item: status.items)
			{
				if (item != null && item.meta != null && item.meta.type != null && item.meta.type.equals("voxmobili/auth-token"))
				{
					if (item.data != null)
					{
						try
						{
							return new String(item.data, "UTF-8");
						}
						catch (UnsupportedEncodingException e)
						{
							Log.e(CoreConfig.serviceName, "SYNC", e);
							return null;
						}
					}
					
					return null;
				}
			}
		}

		return null;
	}

	@Override
	public final void handleStatus(TStatus status) throws SyncException
	{
		// Header statuses (cmd 10) drive authentication and session errors. Alert statuses and
		// those for Sync and its child commands are passed to the engine whose reference matches
		// cmdRef and msgRef; other statuses are ignored.
		switch (status.cmd)
		{
		case 10:
			if (CoreConfig.DEBUG) {
				Log.d(CoreConfig.serviceName, "SYNC - Handling status for cmd : StartMessage - cmdId :\t" + status.cmdId + " - retcode : " + status.code);
			}
			// Codes 212 and 217 accept the login. A critical update notice sets 8215 and leaves
			// the session unauthenticated; otherwise update events are raised, any new token is
			// stored, and event 21 reports success.
			if (this.authenticated == false && (status.code == 212 || status.code == 217))
			{
				int l = getUpdateLevel(status);
				if (l == 2) { // CRITICAL
					this.errorCode = 8215;
					break;
				}
				else if (l == 1) { // AVAILABLE
					syncEvent.onSyncEvent(22, -1, null);
				}
				else if (status.code == 217) {
					syncEvent.onSyncEvent(23, -1, null);
				}
				
				// store the new access token if any
				if (hasAuthToken(status))
				{
					this.syncInfos.setAuthToken(getAuthTokenValue(status));
				}

				this.authenticated = true;
				if (syncEvent != null)
				{
					syncEvent.onSyncEvent(21, 0, null);
				}
			}
			else if (this.authenticated && status.code != 212 && status.code != 200)
			{
				if (status.code == 407 && isReadyToFinish())
				{
					if (CoreConfig.DEBUG) {
						Log.d(CoreConfig.serviceName, "SYNC - internal error: SyncHdr response code = " + status.code);
					}
				}
				else
				{
					this.authenticated = false;
					this.errorCode = 8194;
					if (status.code == 406)
					{
						this.errorCode = 8210;
					}
					Log.e(CoreConfig.serviceName, "SYNC - internal error: SyncHdr response code = " + status.code + " (was authenticated)");
				}
			}
			else if (status.code == 401)
			{
				if (this.authAttempts > 0 || this.syncInfos.getApplicationConfig().md5Auth == false)
				{
					this.errorCode = 8209;
				}
				else if (status.chal != null && status.chal.nextNonce != null)
				{
					try
					{
						byte[] n = status.chal.nextNonce.getBytes("UTF-8");
						byte[] encNonce = Base64.decode(n);
						this.nonce = new String(encNonce, "UTF-8");
						if (CoreConfig.DEBUG)
						{
							Log.d(CoreConfig.serviceName, "SYNC - auth status, nonce = " + this.nonce);
						}
					}
					catch (Exception e)
					{
						Log.e(CoreConfig.serviceName, "SYNC", e);
					}
				}
			}
			else if (status.code == 406)
			{
				this.errorCode = 8210;
			}
			else if (status.code == 403)
			{
				this.errorCode = 8206;
			}
			else if (status.code == 405)
			{
				this.errorCode = 8223;
			}
			else if (status.code == 503)
			{
				this.errorCode = 8226;
			}
			else if (status.code == 601)// Product/Service Missing
			{
				this.errorCode = 8220;
			}
			else if (status.code == 425)
			{
				this.errorCode = 8208;
			}
			else if (status.code == 602)// Product/service expired
			{
				this.errorCode = 8221;
			}
			else if (status.code == 603)// Product/Service Added & Synchronized
			{
				this.errorCode = 8229;
			}
			else if (status.code == 504)// Gateway Time-out Response
			{
				this.errorCode = 8231;
			}
			else if (status.code != 200 && status.code != 212)
			{
				this.errorCode = 8194;
				if (CoreConfig.DEBUG)
				{
					Log.d(CoreConfig.serviceName, "SYNC - internal error: SyncHdr response code = " + status.code);
				}
			}
			break;
		case 1:
			//engine is in Charge of status of alert command
			BSyncEngine e = findEngine(status.cmdRef, status.msgRef);
			if (e != null)
			{
				e.onStatus(status);
			}
			// Alert failures of 400 and above, except 508, also raise event 25 with the database
			// id.
			if (status.code != 508 && status.code >= 400)
			{
				if (VERBOSE)
				{
					Log.d(CoreConfig.serviceName, "SYNC - Handling status for cmd Alert - RetCode =" + status.code);
				}
				if (e != null && e.getParams() != null)
				{
					this.syncEvent.onSyncEvent(25, e.getParams().id, null);
				}
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 9:
			e = findEngine(status.cmdRef, status.msgRef);
			if (e != null)
			{
				e.onStatus(status);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void handleSyncHeader(TSyncHeader shdr)
	{
		if (this.liteSync && shdr.verDtd != null && shdr.verDtd.equals("1.2L") == false)
		{
			this.liteSync = false;
		}
		// A response URI replaces serverUrl for the next post, and its jsessionid, if present, is
		// stored for later sessions.
		if (shdr.respUri != null && shdr.respUri.length() > 0)
		{
			this.serverUrl = shdr.respUri;
			if (VERBOSE)
			{
				Log.d(CoreConfig.serviceName, "SYNC - startMessage: ServerUrl = " + this.serverUrl);
			}
			if (shdr.respUri != null)
			{
				int intJSession = shdr.respUri.indexOf(";jsessionid=");
				if (intJSession != -1)
				{
					String jsession = shdr.respUri.substring(intJSession + 12/* length of ";jsessionid=" */);
					if (jsession != null && jsession.length() > 0)
					{
						this.syncInfos.setJSessionId(jsession);
					}
				}
			}
		}
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].isSyncTerminated() == false)
					this.engines[i].startMessage();
			}
		}
		if (this.cmdEngines != null)
		{
			for (int i = 0; i < this.cmdEngines.length; i++)
			{
				this.cmdEngines[i].isTerminated();
			}
		}
		// In full mode every reply header is acknowledged with 200, which is the one pending
		// status isSyncFinished tolerates.
		if (this.liteSync == false)
		{
			TStatus status = new TStatus();
			status.cmd = 10;
			status.msgRef = this.messageId;
			status.cmdRef = 0;
			status.code = 200;
			if (shdr.target != null)
			{
				status.sourceRef = shdr.target.locUri;
			}
			if (shdr.source != null)
			{
				status.targetRef = shdr.source.locUri;
			}
			pendingStatuses.add(status);
		}
	}

	@Override
	public final void handlePut(TPut put)
	{
		// Each data store in a Put goes to the engine with exactly the same source ref. If any
		// store matches no engine, the whole Put is answered with 12295. engines must be non-null
		// here.
		int statusCode = 200;
		if (put.devInf != null)
		{
			if (put.devInf.dataStores != null && put.devInf.dataStores.length > 0)
			{
				for (int j = 0; j < put.devInf.dataStores.length; j++)
				{
					boolean found = false;
					String sourceRef = null;
					for (int i = 0; i < this.engines.length; i++)
					{
						sourceRef = this.engines[i].getSourceRef();
						if (sourceRef != null)
						{
							if (put.devInf.dataStores[j] != null && sourceRef.equals(put.devInf.dataStores[j].SourceRef))
							{
								found = true;
								this.engines[i].setDataStore(put.devInf.dataStores[j]);
								break;
							}
						}
					}
					if (found == false)
					{
						// the sourceRef is unknown
						statusCode = 12295;
					}
				}
			}
		}
		if (put.noResp == false)
		{
			TStatus status = new TStatus();
			status.cmd = 6;
			status.msgRef = this.messageId;
			status.cmdRef = put.cmdId;
			status.code = statusCode;
			if (put.source != null)
			{
				status.targetRef = put.source.locUri;
			}
			pendingStatuses.add(status);
		}
	}

	@Override
	public final void handleGet(TGet get)
	{
		// 12295 stays the answer unless the Get is a DevInf request or names a known source.
		int statusCode = 12295;

		if (get.type != null && get.type.equalsIgnoreCase("application/vnd.syncml-devinf+wbxml"))
		{
			// A DevInf Get is kept with the current message id and answered by sendResults in the
			// next message.
			this.devInfGet = get;
			devInfGet.msgId = this.messageId;
			statusCode = 200;
		}
		else if (get.items[0].source.locUri != null)
		{
			// the target is <source>/<field>
			int idx_slesh_before_prt_no = get.items[0].source.locUri.lastIndexOf('/');
			if (idx_slesh_before_prt_no != -1)
			{
				String source = get.items[0].source.locUri.substring(0, idx_slesh_before_prt_no);
				String fd = get.items[0].source.locUri.substring(idx_slesh_before_prt_no + 1);
				BSyncEngine se = findEngineBySource(source);
				if (se != null)
				{
					se.addGetItem(new TGetItem(get.items[0].source.locUri, this.messageId, get.cmdId, fd));
					statusCode = 200;
				}
			}
		}

		if (get.noResp == false)
		{
			TStatus status = new TStatus();
			status.cmd = 7;
			status.msgRef = this.messageId;
			status.cmdRef = get.cmdId;
			status.code = statusCode;
			if (get.items[0].source != null)
			{
				status.sourceRef = get.items[0].source.locUri;
			}
			pendingStatuses.add(status);
		}
	}
	
	/**
	 * Results answering a command engine's Get are streamed to that engine through the reader, and
	 * no status is queued for them. Other results that carry DevInf update the engines whose
	 * source refs match. A status with cmd 9 is then queued unless noResp is set.
	 */
	@Override
	public final void handleResults(TResults results) throws IOException
	{
		// accept nothing if results are null
		if (results == null)
		{
			return;
		}
		
		int cmdRef = results.cmdRef;
		int msgRef = results.msgRef;
		BCmdsEngine target = null;
		
		// find target engine
		if (cmdEngines != null)
		{
			for (int i=0; i<cmdEngines.length; i++)
			{
				if (cmdEngines[i].matchesMessage(cmdRef, msgRef))
				{
					target = cmdEngines[i];
					break;
				}
			}
		}

		// datastores are processed even without a previous get request
		if (results == null || results.items == null || results.items.length <= 0)
		{
			return;
		}
		
		if (target != null)
		{
			reader.setOutputStream(target.processResults(results));
			return;
		}
		
		for (int i=0; i<results.items.length; i++)
		{
			// find the engine
			if (results.items[i] != null && results.items[i].devInf != null && results.items[i].devInf.dataStores != null && results.items[i].devInf.dataStores.length > 0)
			{
				for (int j=0; j<engines.length; j++)
				{
					String sourceRef = engines[j].getSourceRef();
					// the datastore of the engine with the matching sourceRef is updated
					if (sourceRef != null)
					{
						for (int k=0; k<results.items[i].devInf.dataStores.length; k++)
						{
							if (results.items[i].devInf.dataStores[k] != null && sourceRef.equals(results.items[i].devInf.dataStores[k].SourceRef))
							{
								engines[j].setDataStore(results.items[i].devInf.dataStores[k]);
								break;
							}
						}
					}
				}
				
				// Only the first item carrying data stores is applied; later items are ignored.
				break;
			}
		}
		
		// send status for the DS update
		if (results.noResp == false)
		{
			TStatus status = new TStatus();
			status.cmd = 9;
			status.msgRef = this.messageId;
			status.cmdRef = results.cmdId;
			status.code = 200;
			if (results.items[0].source != null)
			{
				status.sourceRef = results.items[0].source.locUri;
			}
			if (results.items[0].target != null)
			{
				status.targetRef = results.items[0].target.locUri;
			}
			pendingStatuses.add(status);
		}
	}

	// ======== END ISyncHandler handlers ================================================
	
	@Override
	public final void handleSyncBodyEnd(boolean finished)
	{
		// For each running engine, nextStatus is the final flag of this reply. When the reply is
		// not final and another engine follows, it is that next engine's mapping state instead;
		// for example, with two engines, finished false and engine 1 mapped, engine 0 sees
		// nextStatus true.
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].isSyncTerminated() == false)
				{
					boolean nextStatus = finished;
					boolean nextMapped = false;
					if (finished == false)
					{
						// follow the mapping state of the next engine if there is one
						if (i + 1 < this.engines.length)
						{
							nextMapped = this.engines[i + 1].hasMapping();
							nextStatus = nextMapped;
						}
					}

					// When the last engine decides to make a local sync, stopped is cleared, so
					// runSync closes the session normally.
					if (this.engines[i].shouldMakeLocalSync(nextStatus, nextMapped, this.alertSent))
					{
						if (i + 1 >= this.engines.length)
						{
							this.stopped = false;
						}
					}

					// A paused engine whose next step is due makes all engines after it skipped.
					if (nextStatus)
					{
						if (this.engines[i].isPaused())
						{
							for (int j = i + 1; j < this.engines.length; j++)
							{
								this.engines[j].setSkipped(true);
							}
						}
					}
				}
			}
		}
		if (this.cmdEngines != null)
		{
			for (int i = 0; i < this.cmdEngines.length; i++)
			{
				if (this.cmdEngines[i].isTerminated() == false)
				{
					// Command engines are marked terminated only by a final reply.
					this.cmdEngines[i].setTerminated(finished);
				}
			}
		}
		// needsRefresh changes only when the current or the received message is final.
		if (this.finished || finished)
		{
			this.needsRefresh = finished;
		}
	}

	public final BSyncInfos getSyncInfos()
	{
		return this.syncInfos;
	}

	/**
	 * Returns null outside a session; a null engine slot leaves 0 in its place.
	 */
	public final int[] getEngineIds()
	{
		int[] result = null;
		if (this.engines != null)
		{
			result = new int[this.engines.length];
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i] != null)
				{
					result[i] = this.engines[i].getParams().id;
				}
			}
		}
		return result;
	}

	public final boolean isLiteSync()
	{
		return this.liteSync;
	}

	public final void fail(int errorCode)
	{
		this.errorCode = 8213;
	}

	// Entry points of the launcher (ASyncLauncher) and of the engines.

	/** Resumes a suspended sync of the given databases, or prepares a new one. */
	public final int initWithConstraints(Hashtable<Integer, Object> clients)
	{
		// The presence of saved suspend data alone picks the path, whatever clients are passed.
		if (hasSuspendedSync())
		{
			return resume(clients);
		}
		return prepareEngines();
	}

	/**
	 * The stored session id is always removed, and saved suspend data is kept only when
	 * keepSuspended is true.
	 */
	public final void resetSession(boolean keepSuspended)
	{
		this.syncInfos.resetJSessionId();
		if (!keepSuspended)
		{
			this.suspendInfos.clean();
		}
	}

	/** Stopped on request (the session ended with 8197) or aborted by the server. */
	public final boolean isCancelled()
	{
		return this.aborted || this.errorCode == 8197;
	}

	/**
	 * True after a cancelled session or while saved suspend data exists.
	 */
	public final boolean isBusy()
	{
		return isCancelled() || hasSuspendedSync();
	}

	/**
	 * The code is set before stop, so isSyncFinished treats the session as finished. It is set
	 * even when stop does nothing because the session was already stopped.
	 */
	public final void stopWithError(int errorCode)
	{
		this.errorCode = errorCode;
		stop(false, false, errorCode);
	}

	/**
	 * Uses the first engine with this id; 0 when none matches, outside a session, or when the
	 * count throws.
	 */
	public final int getNumberOfChanges(int dbId)
	{
		if (this.engines != null)
		{
			for (int i = 0; i < this.engines.length; i++)
			{
				if (this.engines[i].getParams().id == dbId)
				{
					try
					{
						return this.engines[i].getNumberOfChanges(false);
					}
					catch (SyncException e)
					{
						Log.e(CoreConfig.serviceName, "SYNC", e);
					}
				}
			}
		}
		return 0;
	}

	public final boolean hasPendingChanges(int dbId)
	{
		return getNumberOfChanges(dbId) > 0;
	}

	/** Databases left for another pass: none, every database runs in the one session. */
	public final boolean hasPendingDatabases()
	{
		return false;
	}

	public final int getNotificationCount()
	{
		return 0;
	}

	public final boolean isNoResponseMode()
	{
		return false;
	}

	/**
	 * Compares the configured sync type with BSyncInfos.BACKUP.
	 */
	public final boolean isBackupMode()
	{
		return BSyncInfos.BACKUP.equals(this.syncInfos.getSyncType());
	}

	public static void saveSyncInfos(IConnectorFactory cf, BSyncInfos si)
	{
		si.save();
	}
}

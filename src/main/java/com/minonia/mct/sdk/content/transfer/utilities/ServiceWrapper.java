/*
 * Runs both ends of a device-to-device content transfer behind one binder object. On the source
 * side, a local HTTP Server answers a peer's requests for inventory, items, source info, feedback
 * scores and status messages from the source-side DB. On the receiving side, a Client fetches
 * inventory, source info, contact cards and data collections from a peer and drives a
 * TransferHandler. Server callbacks pass each peer status to the synchronized onStatusChanged on a
 * new thread; it moves the shared statusState, opens activities and arms or cancels the inactivity
 * Timer. Most binder setters only store fields that buildSourceInfo, createConfiguration and
 * createTransferHandler read later, so they must be called before the engine or handler that needs
 * them is built.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.Utilities;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.DB_SOURCE_SIDE;
import com.minonia.mct.sdk.content.transfer.device.P2PContacts;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.p2p.Client;
import com.minonia.p2p.Engine;
import com.minonia.p2p.Server;
import com.minonia.p2p.callbacks.GetContactsInfo;
import com.minonia.p2p.callbacks.IDataCollectionCallback;
import com.minonia.p2p.callbacks.IFeedbackScoreCallback;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.callbacks.IGetItemCollectionResult;
import com.minonia.p2p.callbacks.IGetSourceInfoCallback;
import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.callbacks.IPairingCallback;
import com.minonia.p2p.callbacks.IRemoteAddressProvider;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.callbacks.IServiceCollectionCallback;
import com.minonia.p2p.callbacks.IServiceInventoryCallback;
import com.minonia.p2p.callbacks.RawContentResult;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.containers.Content;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.containers.IInstanceIdentity;
import com.minonia.p2p.containers.InstanceIdentity;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.containers.Progress;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.Status.Statuses;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.discovery.Identity;
import com.minonia.p2p.discovery.UDPPairing;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.handlers.server.ChunkedResponse;
import com.minonia.p2p.helpers.HeaderParser;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.utilities.Version;
import com.minonia.p2p.utilities.WireStatistic;

import ezvcard.util.org.apache.commons.codec.binary.Base64;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the Server and Client engines and all transfer state for one binder, so every field below
 * is shared by binder calls, server callback threads and the inactivity timer thread.
 */
public class ServiceWrapper
{
  Context context;
  /**
   * Built once in the constructor; its methods reach the fields through the enclosing instance, so
   * changes made by one method are seen by the engines, the handler and onStatusChanged.
   */
  TransferServiceRemoteInterface$Stub binder;
  private static final String TAG = "mobileContentTransfer_Service";
  /**
   * Null until startServer succeeds, and null again after stopServer or a failed start;
   * getServerPort, getServerAddress and the version checks in the server callbacks dereference it,
   * so they may only run while a server exists.
   */
  Server server;
  /**
   * Set by prepareTransfer for the p2p tag and set to null for any other tag; whether it is null
   * decides whether startTransfer uses the p2p or the cloud storage manager.
   */
  Client client;
  /**
   * Cleared by each getItems request and set by the first getItem after it, so only that first
   * item request fires a requesting status.
   */
  boolean inventoryStarted;
  /**
   * Replaced by createTransferHandler and set to null only by clearTransferHandler;
   * getTransferTime reads it without a check.
   */
  TransferHandler transferHandler;
  /**
   * Non-null only while an InactivityWatcher is scheduled; scheduleInactivityTimer and
   * cancelInactivityTimer keep it in step with schedulePeriod.
   */
  Timer inactivityTimer;
  /**
   * Bytes per second passed into the WireStatistic of each TransferHandler created afterwards;
   * changing it does not affect a handler that already exists.
   */
  long wireBytes;
  /**
   * Read live by every IConfiguration from createConfiguration, so setOtgEnabled also reaches
   * engines that already exist.
   */
  boolean otgEnabled;
  P2PContacts p2pContacts;

  /**
   * With the defaults, fetchInventory and fetchItems make up to 24 requests and sleep 5 seconds on
   * each progress reply, so a peer that always answers with progress is polled for about 24 × 5 =
   * 120 seconds.
   */
  final int defaultRetries = 24;
  final int defaultRetryDelay = 5; // 5 seconds
  /**
   * Changed through setMaxRetries and setRetryDelay; fetchInventory copies both when it starts,
   * while fetchItems and requestCollection read them live on every try.
   */
  int maxRetries = defaultRetries;
  int retryDelaySeconds = defaultRetryDelay;
  String clientId;
  /**
   * Milliseconds; scheduleInactivityTimer replaces a value of zero or less with 10000 before it
   * computes the timer period.
   */
  long inactivityTimeout;

  /**
   * Empty means unset for prepareTransfer, which applies a version to a new client only when the
   * string is non-empty; startServer always applies protocolVersion.
   */
  String protocolVersion = "";
  String secondaryVersion = "";
  /**
   * Compared with the windows OS name in createTransferHandler to force the standard-contacts
   * restore level.
   */
  String remoteOs = "";
  /**
   * Decimal text of the int from setRemoteVersion, e.g. 4 becomes "4"; buildSourceInfo sends it as
   * the API-level capacity only while a server exists.
   */
  String remoteVersion = "";

  /**
   * Current timer period in milliseconds, always inactivityTimeout × weight; 0 until the first
   * schedule, so the first call always counts as a change.
   */
  private long schedulePeriod = 0L;

  /**
   * Built once per wrapper with the construction time in milliseconds as its last value; every
   * configuration returns this same object, so server and client report one identity.
   */
  final IInstanceIdentity instanceIdentity = new InstanceIdentity(Os.android, "P2PAndroid", String.valueOf(System.currentTimeMillis()));

  /**
   * Source-side transfer state changed only by onStatusChanged; cancelled and complete block
   * requesting, started and progress, and only appExit or userFinished set it back to none.
   */
  Status.Statuses statusState = Statuses.none;
  /**
   * Polled through isInventoryReady and getInventoryProgress; fetchInventory resets both before
   * its first request, and only a successful inventory reply sets inventoryReady.
   */
  boolean inventoryReady = false;
  int inventoryProgress = 0;
  /**
   * Copied into each new TransferHandler and changed through setRestoreOnCancel.
   */
  boolean restoreOnCancel = true;
  /**
   * Set when a peer asks this server for source info and cleared by each startServer call; while
   * set, a requesting status is accepted before the content scan reaches 100.
   */
  boolean legacyClient = false;
  /**
   * Turned true only by a successful partial-inventory reply; fetchPartialInventory resets it
   * before asking.
   */
  boolean partialInventoryDone;
  /**
   * Reset by requestFeedbackScore and set by its error, not-available and success replies, but not
   * by an unauthorized reply.
   */
  boolean feedbackReceived;
  /**
   * One UDP pairing object shared by broadcastPairing, startDiscovery and stopDiscovery, so
   * stopDiscovery stops whichever of them is running.
   */
  UDPPairing pairing = new UDPPairing();

  /**
   * Set through the binder; wifiName, wifiKey and wifiP2PId are added to the source info this
   * server returns, while wifiHost is only stored and read back.
   */
  String wifiName = "";
  String wifiKey = "";
  String wifiHost = "";
  String wifiP2PId = "";

  /**
   * Restore level for new handlers: the contacts.sync count from a newer peer's inventory, reset
   * to 0 at each fetchInventory, and forced to 1 for a windows remote or OTG standard-contacts
   * mode.
   */
  int standardContacts;
  /**
   * Copied into every SourceInfo built here; set by the binder or adopted from a peer's
   * get-source-info header.
   */
  String sessionId = "";
  /**
   * remoteSourceInfo holds the peer's answer on the client side; clientSourceInfo and
   * rawSourceInfo hold what a peer sent to this server in its get-source-info header.
   */
  SourceInfo remoteSourceInfo;
  SourceInfo clientSourceInfo;
  String rawSourceInfo = "";
  /**
   * Served to peers by the server's getDataCollection and copied into the handler by
   * startTransfer; setDataCollection and the binder's getDataCollection replace it.
   */
  DataCollection dataCollection = new DataCollection();
  static List<HttpEngine.DefaultTempFile> tempFiles = new ArrayList<HttpEngine.DefaultTempFile>();

  /**
   * Only stores the context and builds the binder; no engine, timer or handler exists until
   * startServer, prepareTransfer or startTransfer is called.
   */
  public ServiceWrapper(Context c)
  {
    context = c;
    binder = new TransferServiceRemoteInterface$Stub() {

      // Sends the action through the local broadcast manager with one boolean result extra; the
      // discovery callbacks use it so each outcome produces exactly one broadcast.
      final void broadcastResult(String action, boolean result)
      {
        Intent intent = new Intent(action);
        intent.putExtra("result", result);
        MCTBroadcastManager.getInstance(context).sendBroadcast(intent);
      }

      @Override
      public boolean startServer(int localPort, boolean secure) throws RemoteException
      {
        // A server start clears the legacy mark, so only a peer that asks this server for source
        // info sets it again.
        legacyClient = false;
        // While a server exists, a repeat call skips all setup and returns true, so the port and
        // the secure flag of the first start stay in force until stopServer.
        if (server == null)
        {
          server = new Server(createConfiguration(secure), createLogging());
          server.setProtocolVersion(new Version(protocolVersion));
          server.setProcessingListener(new Server.HTTPMethodProcessingListener() {

            @Override
            public void beforeGet()
            {
            }

            @Override
            public void beforePut()
            {
            }
          });
          try
          {
            // The callback answers each HTTP request a peer makes to this device; the handlers
            // read the source-side DB and the Mct singleton, and they hand status changes to
            // onStatusChanged.
            server.start(localPort, new IServerCallback()
            {

              @Override
              public FeedbackScore getFeedbackScore()
              {
                Logging.debug("ServiceWrapper.IServerCallback", "getFeedbackScore ");
                // The score comes from the Mct singleton, the same place where
                // requestFeedbackScore stores a score received from a peer.
                FeedbackScore score = Mct.getInstance().getFeedbackScore();
                Logging.debug("ServiceWrapper.IServerCallback", "getFeedbackScore returning score :" + score.getValue("score") + " hasAppCrashedAtLeastOnce :" + score.getFlag("isAppCrashed"));
                return score;
              }

              @Override
              public InputStream getAllMessages()
              {
                Logging.debug("ServiceWrapper", "getMessages() - not implemented, return null");
                return null;
              }

              @Override
              public Settings getSettings()
              {
                // Opens a source-side DB for this request and closes it before returning, so no DB
                // handle is kept between requests.
                DB db = new DB_SOURCE_SIDE(context, false);
                Settings s = db.getSettings();
                db.close();
                return s;
              }

              @Override
              public IGetItemCollectionResult getItems(final Map<String, String> headers,
                  final Map<String, String> outHeaders)
              {
                Logging.debug("ServiceWrapper.IServerCallback", "getItems()");
                // Clearing the flag lets the next getItem fire the requesting status again after a
                // fresh inventory request.
                inventoryStarted = false;
                Logging.debug("ServiceWrapper.getItems", "request received");

                // The user-inventory value is read from outHeaders, not headers, here and again in
                // getCollection; it is only logged here.
                String inventory = outHeaders.get("user-inventory");
                if (inventory != null)
                  Logging.debug("ServiceWrapper.getItems", "user-inventory : " + inventory);

                // An inventory request starts preparation at once, before the server asks the
                // returned object for a collection.
                if(Utilities.isInventoryRequest(new HeaderParser(outHeaders)))
                {
                  Mct.getInstance().prepareInventory();
                }

                // The server polls this object: getProgress reports the content scan,
                // getCollection returns a collection only once inventory progress is exactly 100,
                // and getPartialCollection serves what is ready so far.
                return new IGetItemCollectionResult()
                {
                  @Override
                  public ItemCollection getCollection()
                  {
                    Logging.debug("ServiceWrapper.getItems", "getCollection()");
                    String inventory = outHeaders.get("user-inventory");

                    // The status change runs on its own thread because onStatusChanged is
                    // synchronized on the wrapper and may start an activity; onStatusChanged also
                    // ignores requesting while the state is already requesting or finished, so a
                    // repeat from here changes nothing.
                    if(statusState != Status.Statuses.requesting)
                    {
                      Thread t = new Thread(new Runnable(){

                        @Override
                        public void run() {

                          Logging.debug(TAG, "Transfer starting by get inventory req");
                          onStatusChanged(new Status(Status.Statuses.requesting));
                        }});
                      t.start();
                    }

                    // With a user-inventory header, prepareUserInventory runs on every poll of
                    // getCollection, not only on the first.
                    if(inventory != null)
                    {
                      Logging.debug("ServiceWrapper.getItems", "getCollection for user-inventory=" + inventory);
                      Mct.getInstance().prepareUserInventory();
                    }

                    int progress = Mct.getInstance().getInventoryProgress();
                    ItemCollection col = null;

                    // Only a finished inventory is read from the DB; any progress below 100, e.g.
                    // 99, returns null to the server.
                    if(progress == 100)
                    {

                      // A non-empty folder header selects that folder; a missing or empty one
                      // reads the collection with a null folder and an empty second argument.
                      String folder = headers.get("folder");

                      DB dbSourceSide = new DB_SOURCE_SIDE(context, false);

                      if (!TextUtils.isEmpty(folder)) {
                        col = dbSourceSide.getItemCollection(folder, null);
                      } else {
                        col = dbSourceSide.getItemCollection(null, "");
                      }
                      dbSourceSide.close();

                      // Contact counts are rewritten for newer peers before the collection leaves
                      // the device; applyContactCompatibility needs the server, which exists while
                      // these callbacks run.
                      applyContactCompatibility(col);
                    }

                    if (col != null) {
                      Logging.debug("ServiceWrapper.getItems", "collection item count : " + col.getItemCount());
                    } else {
                      Logging.debug("ServiceWrapper.getItems", "collection is null ");
                    }

                    return col;
                  }

                  @Override
                  public int getProgress()
                  {
                    // Reports the content scan counter, which is separate from the inventory
                    // progress that getCollection waits for.
                    return Mct.getInstance().getScanProgress();
                  }

                  @Override
                  public ItemCollection getPartialCollection()
                  {
                    Logging.debug("ServiceWrapper.getItems", "getPartialCollection()");
                    // The partial collection passes through the same contact-count rewrite;
                    // applyContactCompatibility does nothing when it is null.
                    ItemCollection ic = Mct.getInstance().getPartialCollection();
                    applyContactCompatibility(ic);

                    if(statusState != Status.Statuses.requesting)
                    {
                      Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {

                          Logging.debug(TAG, "Transfer starting by get partial inventory req");
                          onStatusChanged(new Status(Status.Statuses.requesting));
                        }
                      });
                      t.start();
                    }

                    return ic;
                  }
                };
              }

              @Override
              public Item getItem(String id)
              {
                Logging.debug("ServiceWrapper.IServerCallback", "getItem()");
                // Only the first getItem after a getItems request starts the transfer status;
                // later item requests just read the DB.
                if (!inventoryStarted)
                {
                  inventoryStarted = true;

                  new Thread(new Runnable() {

                    @Override
                    public void run() {

                      Logging.debug(TAG, "Transfer starting by get item req");
                      onStatusChanged(new Status(Status.Statuses.requesting));
                    }
                  }).start();
                }

                // Unlike getSettings and getCollection, this lookup and the standard-item lookups
                // below use the one-argument DB constructor.
                DB dbSourceSide = new DB_SOURCE_SIDE(context);
                Item item = dbSourceSide.getItem(id);
                dbSourceSide.close();
                return item;
              }

              @Override
              public String generateCode(int requestId)
              {
                // random four digit code
                final String requestIdStr = String.format("%0"+4+"d", new SecureRandom().nextInt((int) Math.pow(10,4)));
                // The code is a SecureRandom value from 0 to 9999, zero-padded to four digits by
                // the %04d format, e.g. 42 becomes "0042"; Mct is told on a separate thread so the
                // response returns at once.
                new Thread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    Mct.getInstance().onRequestCode(requestIdStr);
                  }
                }).start();
                return requestIdStr;
              }

              @Override
              public void onMessage(final Status status)
              {
                // Each peer status is handed to onStatusChanged on a new thread, so the server
                // thread does not wait on the synchronized method or on any activity it starts.
                Logging.debug("ServiceWrapper.IServerCallback", "message(), status=" + status.getStatus().toString());

                new Thread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    onStatusChanged(status);
                  }
                }).start();
              }

              @Override
              public InputStream getVCards()
              {
                Logging.debug("ServiceWrapper", "getVCards()");

                return null;
              }

              @Override
              public InputStream getMessages(final String name)
              {
                Logging.debug("ServiceWrapper.IServerCallback", "getMessages()");
                String forCollection = name;
                // When the remote Version compares as 1 against the local one, the same test this
                // file uses for newer peers, the names sms, mms and call map to their .sync items,
                // e.g. call becomes calllogs.sync; any other name is looked up unchanged.
                if (server.getRemoteVersion().compare(
                    server.getLocalVersion()) == 1){
                  if ("sms".equals(forCollection)){
                    forCollection = "sms.sync";
                  } else if ("mms".equals(forCollection)){
                    forCollection = "mms.sync";
                  } else if ("call".equals(forCollection)){
                    forCollection = "calllogs.sync";
                  }
                }
                DB db = new DB_SOURCE_SIDE(context);
                Item item = db.getStandardItem(forCollection);
                db.close();
                // A missing item and a missing file both give null instead of an exception; on
                // success the caller receives the open stream.
                if (item != null) {
                  try
                  {
                    return new FileInputStream(item.getPath());
                  } catch (FileNotFoundException e)
                  {
                    return null;
                  }
                }
                return null;
              }

              @Override
              public InputStream getCallLogs()
              {
                // Always serves calllogs.sync, whatever the peer's version.
                DB dbSourceSide = new DB_SOURCE_SIDE(context);
                Item item = dbSourceSide.getStandardItem("calllogs.sync");
                dbSourceSide.close();
                if (item != null) {
                  try
                  {
                    return new FileInputStream(item.getPath());
                  } catch (FileNotFoundException e)
                  {
                    return null;
                  }
                }
                return null;
              }

              @Override
              public InputStream getMessagesAttachments()
              {
                Logging.debug("ServiceWrapper.IServerCallback", "getMessagesAttachments()");
                DB dbSourceSide = new DB_SOURCE_SIDE(context);
                // Serves the stored mms.sync.attachments file; a missing item or file gives null.
                Item item = dbSourceSide.getStandardItem("mms.sync.attachments");
                dbSourceSide.close();
                if (item != null) {
                  try
                  {
                    return new FileInputStream(item.getPath());
                  } catch (FileNotFoundException e)
                  {
                    return null;
                  }
                }
                return null;
              }

              @Override
              public SourceInfo getSourceInfo(final Map<String, String> headers)
              {
                Logging.debug("ServiceWrapper.IServerCallback", "getSourceInfo(), headers=" + headers.toString());
                // Any source-info request through the server marks the peer as legacy, which lets
                // a later requesting status through before the scan reaches 100.
                legacyClient = true;
                String req = headers.get("get-source-info");
                if (req != null)
                {
                  // The header may be Base64 or plain text; Base64 is decoded into a String using
                  // the platform default charset.
                  if (Base64.isBase64(req))
                  {
                    String dec = new String(Base64.decodeBase64(req));
                    req = dec;
                    Logging.debug("ServiceWrapper.IServerCallback", "getSourceInfo(), 64decoded=" + dec);
                  }

                  // The peer's info sets the remote OS in Mct and adopts its session id, so the
                  // SourceInfo built next carries that same session id back.
                  clientSourceInfo = new SourceInfo(req);
                  rawSourceInfo = req;
                  Mct.getInstance().setRemoteOs(clientSourceInfo.getOs());
                  sessionId = clientSourceInfo.getSessionid();
                  Logging.debug("ServiceWrapper.IServerCallback", "getSourceInfo(), set generated_sessionid=" + sessionId);
                }
                SourceInfo si = buildSourceInfo();
                // The fields start as empty strings, so these checks skip only values set to null;
                // an empty wifiName still adds a WIFI connection entry.
                if (wifiP2PId != null) {
                  si.setConnectionWifiP2PId(wifiP2PId);
                }
                if (wifiName != null) {
                  si.addConnection(Boolean.TRUE, "WIFI", "CONNECTED", "100", wifiName, wifiKey, "");
                }
                return si;
              }

              @Override
              public GetContactsInfo getContactsInfo()
              {
                DB dbSourceSide = new DB_SOURCE_SIDE(context);
                Item contacts = dbSourceSide.getStandardItem("contacts.sync");
                dbSourceSide.close();
                if (contacts != null)
                {
                  // A newer peer gets Mct's live contact count, skipped count and path; an older
                  // peer gets the stored item's count with zero skipped; without a stored
                  // contacts.sync item the result is null.
                  if (server.getRemoteVersion().compare(
                      server.getLocalVersion()) == 1)
                  {
                    return new GetContactsInfo(Mct.getInstance().getContactsCount(),
                                                Mct.getInstance().getSkippedContactsCount(),
                                                Mct.getInstance().getContactsPath());
                  }
                  return new GetContactsInfo(contacts.getCount(), 0, contacts.getPath());
                }
                return null;
              }

              @Override
              public Contact[] getContacts()
              {
                Logging.debug("ServiceWrapper.IServerCallback", "getContacts()");

                //if client supports 4.0+
                if (server.getRemoteVersion().compare(
                    server.getLocalVersion()) == 1)
                {
                  // For newer peers the array length equals the stored contacts count and every
                  // slot holds one shared Contact with empty fields, so only the length carries
                  // information; older peers get null.
                  DB dbSourceSide = new DB_SOURCE_SIDE(context);
                  Item contacts = dbSourceSide.getStandardItem("contacts.sync");
                  dbSourceSide.close();

                  String dummy = "";
                  Contact c = new Contact(dummy, dummy, dummy, dummy, dummy);
                  Contact[] contactsList = new Contact[contacts.getCount()];
                  for (int i = 0; i < contactsList.length; i++)
                  {
                    contactsList[i] = c;
                  }

                  return contactsList;
                }

                return null;
              }

              @Override
              public Content getItemThumb()
              {
                Logging.debug("ServiceWrapper", "getItemThumb()");
                return null;
              }

              @Override
              public RawContentResult getRawContent()
              {
                Logging.debug("ServiceWrapper", "getRawContent()");
                return null;
              }

              @Override
              public InputStream getApplicationShortcuts()
              {
                Logging.debug("ServiceWrapper.IServerCallback", "getApplicationShortcuts()");
                DB dbSourceSide = new DB_SOURCE_SIDE(context);
                Item item = dbSourceSide.getStandardItem("application_shortcuts.sync");
                dbSourceSide.close();
                if (item != null) {
                  try
                  {
                    return new FileInputStream(item.getPath());
                  } catch (FileNotFoundException e)
                  {
                    return null;
                  }
                }
                return null;
              }

              @Override
              public ChunkedResponse getChunkedItem()
              {
                Logging.debug("ServiceWrapper", "getChunkedItem()");
                return null;
              }

              @Override
              public DataCollection getDataCollection()
              {
                Logging.debug("ServiceWrapper", "getDataCollection()");
                // Returns whatever the field holds at this moment, whether set by
                // setDataCollection or fetched by the binder's getDataCollection.
                return dataCollection;
              }

              @Override
              public void ping()
              {
                Logging.debug("ServiceWrapper", "ping()");

                // A ping is treated as a transfer request; onStatusChanged decides whether it
                // changes the state.
                Thread t = new Thread(new Runnable() {

                  @Override
                  public void run() {

                    Logging.debug(TAG, "ping detected, requesting status");
                    onStatusChanged(new Status(Status.Statuses.requesting));
                  }
                });

                t.start();
              }

              @Override
              public InputStream getAggregatedContacts()
              {
                Logging.debug("ServiceWrapper", "getAggregatedContacts()");
                return null;
              }
            }
          );

          Logging.info("mobileContentTransfer_Service", "Starting Server...Success");
        }
        catch (P2PException e)
        {
          Logging.error("mobileContentTransfer_Service", "cannot start server", e);
          server = null;
          return false;
        }
      }
      return true;
    }

    @Override
    public void stopServer() throws RemoteException
    {
      // Stopping and dropping the server lets a later startServer build a fresh one with new
      // settings and port.
      if (server != null)
      {
        Logging.info("mobileContentTransfer_Service", "Stopping server...");
        server.stop();
        server = null;
        Logging.info("mobileContentTransfer_Service", "Stopping server...Success");
      }
    }

    @Override
    public void prepareTransfer(String remoteStorageTag, final String p2pSourceIp, final int port, boolean fileServer) throws RemoteException
    {

      Logging.debug(TAG, "prepareTransfer");
      // Only the p2p tag keeps a client; any other tag drops it, which makes the next
      // startTransfer choose the cloud storage manager.
      if ("p2p".equals(remoteStorageTag))
      {
        // An existing client is reused, so the fileServer flag and the versions apply only when it
        // is first built; later calls only change the target address.
        if (client == null)
        {
          client = new Client(createConfiguration(fileServer), createLogging());
          if(!TextUtils.isEmpty(protocolVersion))
          {
            client.setProtocolVersion(new Version(protocolVersion));
          }
          if(!TextUtils.isEmpty(secondaryVersion))
          {
            ((Engine) client).setSecondaryVersion(new Version(secondaryVersion));
          }
        }

        // The provider builds a new address from the captured ip and port on each call, so the
        // next prepareTransfer replaces it.
        client.setRemoteAddressProvider(new IRemoteAddressProvider() {

          @Override
          public InetSocketAddress getRemoteAddress() {
            return new InetSocketAddress(p2pSourceIp, port);
          }
        });
        Logging.debug(TAG, "prepareTransfer: ip=" + p2pSourceIp + ", getAddress()=" + client.getRemoteAddress().getAddress());
        return;
      }
      client = null;
    }

    @Override
    public void sendAsync(int requestId, final String in, final String out) throws RemoteException
    {
      // Returns at once; the send through Mct runs on its own thread with whatever client exists
      // when the thread runs.
      new Thread(new Runnable() {
        @Override
        public void run()
        {
          Mct.getInstance().sendAsync(client, in, out);
        }
      }).start();
    }

    @Override
    public void clearDatabase()
    {
      // Clears the base DB, the same store that fetchInventory clears and fills, not the
      // source-side one.
      DB dbssm = new DB(context);
      dbssm.clearCollection();
      dbssm.close();
    }

    @Override
    public void fetchInventory(int itemsPerPage, String userInventory, int firstRequestId, boolean partialClient) throws RemoteException
    {
      // Resets the values polled by isInventoryReady and getInventoryProgress, and the restore
      // level, before the first request.
      standardContacts = 0;
      inventoryReady = false;
      inventoryProgress = 0;
      // The retry settings are copied into finals, so the callbacks and the loop keep these values
      // even if setMaxRetries or setRetryDelay is called meanwhile.
      final int tries = maxRetries;
      final int delay = retryDelaySeconds;
      // The one-element array lets the callbacks flag completion; success, error and unauthorized
      // set it, while a progress reply sleeps and lets the loop try again, up to tries requests.
      final boolean[] done = new boolean[1];
      for (int i = 0; i < tries; i++)
      {
        Logging.debug("getInventoryLoop", "http request for getItems ");
        client.requestItems(itemsPerPage, userInventory, firstRequestId, partialClient, new IItemCollectionCallback() {
          @Override
          public void onSuccess(ItemCollection col) {

            Logging.debug("getInventoryLoop", "http request for getItems : SUCCESS");

            // The stored collection is cleared and the raw content saved under the name inventory
            // before the DB is filled from the collection.
            DB db = new DB(context);
            db.clearCollection();
            com.minonia.p2p.utilities.Utilities.store("inventory", col.getContent());

            Logging.debug("ServiceWrapper.IServerCallback", "remoteVer=" + client.getRemoteVersion() + "localVer=" + client.getLocalVersion());

            // For newer peers the contacts.sync count becomes standardContacts, e.g. 250 contacts
            // give restore level 250 in createTransferHandler, and calllogs.sync is given the
            // call-log category before it is stored.
            if (client.getRemoteVersion().compare(client.getLocalVersion()) == 1)
            {
              if (col != null)
              {
                Item contacts = col.getItem("contacts.sync");
                if (contacts != null)
                {
                  standardContacts = contacts.getCount();
                }
                Item calllogs = col.getItem("calllogs.sync");
                if (calllogs != null)
                {
                  calllogs.setCategory(RemoteStorageManager.CALLLOGS_CATEGORY);
                }
                Logging.debug("ServiceWrapper.IServerCallback", "extractStandartItems: standardContacts=" + standardContacts);
              }
            }

            db.populate(col);
            db.close();
            // The loop flag is set before inventoryReady, and the file-share capacity is taken
            // from this inventory, so later buildSourceInfo calls report it.
            done[0] = true;
            inventoryReady = true;

            // adjust file sharing capacity from initial inventory
            FileShareContent.getInstance().setCapacity(col.getFileShareCapacity());
            Logging.debug("getInventoryLoop", "populated final inventory; fileShare=" + FileShareContent.getInstance().getCapacity());

          }

          @Override
          public void onError(P2PException e) {

            Logging.debug("getInventoryLoop", "http request for getItems : P2PException " + e.toString());
            done[0] = true;
          }

          @Override
          public void onProgressMessage(int percents, String msg)
          {
            Logging.debug("getInventoryLoop", "http request for getItems : NOTREADY2");
            Logging.debug("getInventoryLoop", "Got retrieval progress of " + msg);
            Bundle data = new Bundle();
            // A null message is broadcast as an empty string; inventoryProgress ends at percents
            // either way.
            if (msg == null)
            {
              msg = "";
              inventoryProgress = 0;
            }
            data.putSerializable("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS.EXTRA", msg);
            data.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", percents);
            data.putString("partial-inventory", msg);
            // The local broadcast carries the message, the percentage and the partial-inventory
            // extra.
            Intent intent = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
            intent.putExtras(data);
            MCTBroadcastManager.getInstance(context).sendBroadcast(intent);
            inventoryProgress=percents;
            try
            {
              // This sleep delays the next request of the loop by delay seconds, 5 with the
              // defaults; an interrupt only ends the sleep early.
              Thread.sleep(delay * 1000);
            }
            catch (InterruptedException e)
            {
            }
          }

          @Override
          public void onProgress(int percents, Progress progress)
          {
            Logging.debug("getInventoryLoop", "http request for getItems : NOTREADY");
            Logging.debug("getInventoryLoop", "Got retrieval progress of null");
            // This progress form always broadcasts 0 percent, whatever percents holds, and sets
            // inventoryProgress to 0.
            Bundle data = new Bundle();
            data.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", 0);
            Intent intent = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
            intent.putExtras(data);
            MCTBroadcastManager.getInstance(context).sendBroadcast(intent);
            inventoryProgress=0;
            try
            {
              Thread.sleep(delay * 1000);
            }
            catch (InterruptedException e)
            {
            }
          }

          @Override
          public void onUnauthorized()
          {
            Logging.debug("getInventoryLoop", "http request for getItems : unAuthorized");
            // An unauthorized reply ends the loop without setting inventoryReady.
            done[0] = true;
          }
        });
        if (done[0])
        {
          break;
        }
      }
    }

    @Override
    public void fetchItems(String userInventory, int limit, String fileName, int offset, boolean partialClient) throws RemoteException
    {
      final boolean[] done = new boolean[1];
      // Same retry pattern as fetchInventory, but maxRetries and retryDelaySeconds are read live
      // on each try, and nothing is stored on success.
      for (int i = 0; i < maxRetries; i++)
      {
        client.requestUserInventoryItems(userInventory, limit, fileName, offset, partialClient, new IItemCollectionCallback() {
          @Override
          public void onSuccess(ItemCollection col)
          {
            Logging.debug("getItemsFromUserInventory", "Got full inventory");
            done[0] = true;
          }

          @Override
          public void onError(P2PException e)
          {
            done[0] = true;
          }

          @Override
          public void onProgressMessage(int requestId, String reason)
          {
            Logging.debug("getItemsFromUserInventory", "Got retrieval progress of "+reason);
            try
            {
              Thread.sleep(retryDelaySeconds * 1000);
            }
            catch (InterruptedException e)
            {
            }
          }

          @Override
          public void onProgress(int requestId, Progress progress)
          {
            Logging.debug("getItemsFromUserInventory", "Got retrieval progress of null");
            try
            {
              Thread.sleep(retryDelaySeconds * 1000);
            }
            catch (InterruptedException e)
            {
            }
          }

          @Override
          public void onUnauthorized()
          {
            done[0] = true;
          }
        });
        if (done[0])
        {
          break;
        }
      }
    }

    @Override
    public boolean waitForRequest(int nowtimeout) throws RemoteException
    {
      final boolean[] done = new boolean[1];
      // Returns true only if taskFinished has been called by the time client.waitForRequest
      // returns.
      client.waitForRequest(nowtimeout, new Client.WaitCallback() {
        @Override
        public void taskFinished() {
          done[0] = true;
        }
      });
      return (done[0]);
    }


    @Override
    public void setRetryLimits(int maxRetries, int retryDelaySec) throws RemoteException
    {
      // Changes the client's own retry fields, not this wrapper's maxRetries and
      // retryDelaySeconds; a delay of zero or less keeps the client's current delay, and without a
      // client nothing happens.
      if (client != null)
      {
        client.maxRetries = maxRetries;
        if (retryDelaySec > 0)
        {
          client.retryDelaySeconds = retryDelaySec;
        }
      }
    }

    @Override
    public void fetchPartialInventory(int itemsPerPage, String userInventory) throws RemoteException
    {
      // Reset before asking; only a success reply sets it, so errors and unauthorized replies
      // leave isPartialInventoryDone false.
      partialInventoryDone = false;
      if (client != null)
      {
        client.requestPartialInventory(itemsPerPage, userInventory, new IServiceInventoryCallback() {
          @Override
          public void onSuccess(String userInventory) {
            partialInventoryDone = true;
          }

          @Override
          public void onError(P2PException e) {
          }

          @Override
          public void onUnauthorized() {
          }
        });
      }

    }

    @Override
    public boolean isPartialInventoryDone() throws RemoteException
    {
      return partialInventoryDone;
    }


    @Override
    public int getServerPort() throws RemoteException
    {
        // Needs a started server; the port is the one the server actually holds.
        return server.getPort();
    }

    @Override
    public String getServerAddress() throws RemoteException
    {
      return (server.getAddress());
    }

    @Override
    public void setRemoteVersion(int version) throws RemoteException
    {
      // Stored as text, e.g. 14 becomes "14", for buildSourceInfo.
      remoteVersion = version+"";
    }

    @Override
    public String getMySourceInfo()
    {

      // Builds a fresh descriptor on each call and returns it as JSON indented by one space, or
      // null if the JSON conversion fails.
      SourceInfo sourceInfo = buildSourceInfo();

      try
      {
        Logging.debug(TAG, "getMySourceInfoJSONString : creating json string");

        String strMySourceInfo = sourceInfo.asJson().toString(1);

        Logging.debug(TAG, "getMySourceInfoJSONString : returning json string : " + strMySourceInfo);

        return strMySourceInfo;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }

      return null;
    }

    @Override
    public void requestCollection(int partialSize, String collectionName) throws RemoteException
    {
      if (client != null)
      {
        // Passes 10000 as the first argument; each progress reply sleeps retryDelaySeconds
        // seconds, and no result is kept here.
        client.requestCollection(10000, partialSize, collectionName, new IServiceCollectionCallback() {

          @Override
          public void onProgress(int percents, Progress progress) {

            Logging.debug("requestCollection", "Got retrieval progress of "+progress);
            try
            {
              Thread.sleep(retryDelaySeconds * 1000);
            }
            catch (InterruptedException e)
            {
            }

          }

          @Override
          public void onError(P2PException e) {
          }

          @Override
          public void onUnauthorized() {
          }
        });
      }

    }

    @Override
    public String getSourceInfo(int timeout) throws RemoteException
    {

      Logging.debug(TAG, "getSourceInfoJSONString");
      // Cleared first so an answer from an earlier call is never returned; an empty string means
      // no client, no success by the time getSourceInfo returned, or a JSON failure.
      remoteSourceInfo = null;
      if (client != null)
      {

        Logging.debug(TAG, "getSourceInfoJSONString : retrieving from client");
        client.getSourceInfo(timeout, new IGetSourceInfoCallback() {

          @Override
          public void onSuccess(SourceInfo sourceInfo) {

            Logging.debug(TAG, "getSourceInfoJSONString : success()");
            // A new SourceInfo is built from the reply and kept in the field that the code after
            // the call reads.
            remoteSourceInfo = new SourceInfo(sourceInfo);
            Logging.debug(TAG, "getSourceInfoJSONString : assigned");
          }

          @Override
          public void onError(P2PException e) {

            Logging.debug(TAG, "getSourceInfoJSONString : error() : " + e.toString());
          }

          @Override
          public void onUnauthorized() {

            Logging.debug(TAG, "getSourceInfoJSONString : unauthorized()");
          }

          // The client is given request version 1 and a freshly built descriptor of this device
          // for the exchange.
          @Override
          public String getRequestVersion() {
            return "1";
          }

          @Override
          public SourceInfo getTargetSourceInfo() {

            Logging.debug(TAG, "getSourceInfoJSONString : getTargetSourceInfo()");
            SourceInfo response = buildSourceInfo();

            Logging.debug(TAG, "getSourceInfoJSONString : getTargetSourceInfo() returning");
            return response;
          }
        });

        Logging.debug(TAG, "getSourceInfoJSONString : retrieval complete");

        if (remoteSourceInfo != null)
        {
          try
          {
            Logging.debug(TAG, "getSourceInfoJSONString : creating json string");

            String json = remoteSourceInfo.asJson().toString(1);

            Logging.debug(TAG, "getSourceInfoJSONString : returning json string : " + json);

            return json;
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
      }

      return "";
    }

    @Override
    public int getContactsCards(int timeout, final String fileName) throws RemoteException
    {
      // -1 means no client, no success reply, or a failed file write; on success the card stream
      // is copied to fileName and the card count is returned.
      final int[] count = {-1};
      if (client != null)
      {
        client.getContactsCards(timeout, new IGetContactsCardsCallback() {

          @Override
          public void onSuccess(int cardsCount, InputStream stream) {
            try
            {
              FileOutputStream out = new FileOutputStream(fileName);
              IOUtils.copy(stream, out);
              out.close();
              count[0] = cardsCount;
            }
            catch (IOException e)
            {
            }
          }

          @Override
          public void onError(P2PException e) {
          }

          @Override
          public void onUnauthorized() {
          }
        });
      }
      return count[0];
    }

    @Override
    public void setSessionId(String sessionId)
    {
      // The session id is copied into every SourceInfo that buildSourceInfo creates afterwards.
      ServiceWrapper.this.sessionId = sessionId;
      Logging.debug("ServiceWrapper.IServerCallback", "setSessionID(): generated_sessionid=" + ServiceWrapper.this.sessionId);
    }

    @Override
    public String getSessionId()
    {
      return sessionId;
    }

    @Override
    public String getRawSourceInfo()
    {
      return rawSourceInfo;
    }

    @Override
    public void setWifiName(String wifiName) throws RemoteException
    {
      ServiceWrapper.this.wifiName = wifiName;
    }

    @Override
    public void setWifiP2PId(String wifiId) throws RemoteException
    {
      ServiceWrapper.this.wifiP2PId = wifiId;
    }

    @Override
    public String getWifiP2PId() throws RemoteException
    {
      return (ServiceWrapper.this.wifiP2PId);
    }

    @Override
    public void setWifiKey(String wifiKey) throws RemoteException
    {
      ServiceWrapper.this.wifiKey = wifiKey;
    }

    @Override
    public String getWifiName() throws RemoteException
    {
      return ServiceWrapper.this.wifiName;
    }

    @Override
    public String getWifiKey() throws RemoteException
    {
      return ServiceWrapper.this.wifiKey;
    }

    @Override
    public void setWifiHost(String wifiHost) throws RemoteException
    {
      ServiceWrapper.this.wifiHost = wifiHost;
    }

    @Override
    public String getWifiHost() throws RemoteException
    {
      return ServiceWrapper.this.wifiHost;
    }

    @Override
    public void broadcastPairing(int timeout, String deviceId, String deviceName, String deviceModel, String address, int port) throws RemoteException
    {
      // Broadcasts this device's identity to the given address and port, which are also part of
      // the identity, for timeout.
      pairing.startBroadcast(new InetSocketAddress(address, port), new Identity(deviceId, deviceName, deviceModel, address, port), timeout);
    }

    @Override
    public void startDiscovery(int timeout, String localId, String localName, String localModel, String localAddress, final String intentAction) throws RemoteException
    {
      // Every discovery outcome broadcasts intentAction once: true only when a peer is found,
      // false on timeout, error or unauthorized.
      pairing.startDiscovery(new Identity(localName, localModel, localAddress), timeout, new IPairingCallback() {

        @Override
        public void onUnauthorized()
        {
          broadcastResult(intentAction, false);
        }

        @Override
        public void onFound(Identity identified, InetSocketAddress address)
        {
          broadcastResult(intentAction, true);
        }

        @Override
        public void onTimeout()
        {
          broadcastResult(intentAction, false);
        }

        @Override
        public void onError(P2PException e)
        {
          broadcastResult(intentAction, false);
        }
      });
    }

    @Override
    public void stopDiscovery() throws RemoteException
    {
      pairing.stop();
    }

    @Override
    public boolean isHttpsAvailable()
    {
      return BaseHandler.isHttpsAvailable();
    }

    @Override
    public boolean isTransferring() throws RemoteException
    {
      // False when no handler exists, so it is callable before any transfer.
      return (transferHandler != null && transferHandler.isRunning());
    }

    @Override
    public String getProtocolVersion()
    {
      return protocolVersion;
    }

    @Override
    public void reserved(int a1, int b1) throws RemoteException
    {
    }

    @Override
    public void setProtocolVersion(String version)
    {
      // Stored for engines built later and pushed to the ones that exist; the server takes only
      // the protocol version.
      protocolVersion = version;
      if(client != null)
      {
        client.setProtocolVersion(new Version(version));
      }
      if(server != null)
      {
        server.setProtocolVersion(new Version(version));
      }
    }

    @Override
    public void setSecondaryVersion(String version)
    {
      // The secondary version is applied only to the client, through the Engine type.
      secondaryVersion = version;
      if(client != null)
      {
        ((Engine) client).setSecondaryVersion(new Version(secondaryVersion));
      }
    }

    @Override
    public void setRemoteOs(String secondaryVersion, String remoteOs)
    {
      // Both values are stored for createTransferHandler and for new clients; an existing client
      // gets them as its remote platform at once.
      ServiceWrapper.this.remoteOs = remoteOs;
      ServiceWrapper.this.secondaryVersion = secondaryVersion;
      if(client != null)
      {
        ((Engine) client).setRemotePlatform(new Version(ServiceWrapper.this.secondaryVersion), remoteOs);
      }
    }

    @Override
    public void setOtgEnabled(boolean otgEnabled) throws RemoteException
    {
      ServiceWrapper.this.otgEnabled = otgEnabled;
    }

    @Override
    public boolean isOtgEnabled() throws RemoteException
    {
      return ServiceWrapper.this.otgEnabled;
    }

    @Override
    public void setDataCollection(final String dataCollection)
    {
      Logging.debug(TAG, "setDataCollection begin");

      // Parses the JSON text, replaces the served data collection, then writes it through
      // OTGManager as one-space-indented JSON bytes; any failure is only logged, and steps already
      // done stay in effect.
      try
      {
        Logging.debug(TAG, "setDataCollection: Converting string to jsonobject: " + dataCollection);
        JSONObject jsonobj = new JSONObject(dataCollection);
        Logging.debug(TAG, "setDataCollection: jsonobject: " + jsonobj.toString());
        ServiceWrapper.this.dataCollection = new DataCollection(jsonobj);
        Logging.debug(TAG, "setDataCollection: mDataCollection: " + ServiceWrapper.this.dataCollection.toString());
        OTGManager.writeDataCollection(ServiceWrapper.this.dataCollection.toJson().toString(1).getBytes());
      }
      catch(Exception e)
      {
        Logging.error(TAG, "setDataCollection", e);
      }
      Logging.debug(TAG, "setDataCollection end");
    }

    @Override
    public String getDataCollection(int waitTime)
    {
      // Cleared first, so the server side serves null until a reply arrives; the peer's copy is
      // returned as JSON if it was set when requestDataCollection returned, and any exception
      // gives an empty string.
      ServiceWrapper.this.dataCollection = null;
      try
      {
        if (client != null)
        {
          client.requestDataCollection(waitTime, new IDataCollectionCallback() {
            @Override
            public void onSuccess(DataCollection dataCollection) {
              ServiceWrapper.this.dataCollection = dataCollection;
            }

            @Override
            public void onError(P2PException e) {
            }

            @Override
            public void onUnauthorized() {
            }
          });
          return ServiceWrapper.this.dataCollection.toJson().toString();
        }
      }
      catch(Exception e)
      {
        Logging.error(TAG, "getDataCollection", e);
      }
      return "";
    }

    @Override
    public void setClientId(String sourceId) throws RemoteException
    {
      ServiceWrapper.this.clientId = sourceId;
    }

    @Override
    public void setClientInactivityTimeout(long msec)
    {
      // Takes effect the next time the inactivity timer is scheduled, not on a timer already
      // running with the old period.
      ServiceWrapper.this.inactivityTimeout = msec;
      Logging.info(TAG, "setClientInActivityTimeOut (MS) : " + String.valueOf(ServiceWrapper.this.inactivityTimeout));
    }

    @Override
    public boolean isClientAlive() throws RemoteException
    {
      // Delegates to the outer synchronized method, which is false when there is no client.
      return ServiceWrapper.this.isClientAlive();
    }

    @Override
    public void setMaxRetries(int theMaxRetries)
    {
      // Applies to the next fetchInventory call and to the next try of fetchItems.
      maxRetries = theMaxRetries;
    }

    @Override
    public void setRetryDelay(int theRetryDelaySeconds)
    {
      retryDelaySeconds = theRetryDelaySeconds;
    }

    @Override
    public int getMaxRetries()
    {
      return maxRetries;
    }

    @Override
    public int getRetryDelay()
    {
      return retryDelaySeconds;
    }

    @Override
    public boolean isInventoryReady()
    {
      return inventoryReady;
    }

    @Override
    public int getInventoryProgress()
    {
      return inventoryProgress;
    }


    @Override
    public void requestFeedbackScore() throws RemoteException
    {
      // Reset before the request; with the 10-second timeout, error, not-available and success set
      // it, and a non-null score is stored in Mct, where the server's getFeedbackScore also reads
      // it.
      feedbackReceived = false;

      Logging.info(TAG, "client has initiated a feedback score request");

      final int timoutInMillis = 10000;
      client.requestFeedbackScore(timoutInMillis, new IFeedbackScoreCallback() {

        @Override
        public void onUnauthorized() {
        }

        @Override
        public void onError(P2PException e) {

          feedbackReceived = true;
        }

        @Override
        public void onNotAvailable() {

          feedbackReceived = true;
        }

        @Override
        public void onSuccess(FeedbackScore score) {

          Logging.info(TAG, "client has received feedback score response successfully");
          feedbackReceived = true; // Set the flag

          if (score != null) {
            Mct.getInstance().setFeedbackScore(score);
          } else {
            Logging.debug(TAG, "getFeedbackScore -- feedback object null");
          }
        }
      });

    }

    @Override
    public boolean isFeedbackReceived()
    {
      return ServiceWrapper.this.feedbackReceived;
    }

    @Override
    public void setRestoreOnCancel(boolean restoreOnCancel)
    {
      // Stores the flag for future handlers and applies it at once through cancelResumeRestore
      // with mode 0, which also stops a running transfer.
      ServiceWrapper.this.restoreOnCancel = restoreOnCancel;
      ServiceWrapper.this.cancelResumeRestore(restoreOnCancel, 0);
    }

    @Override
    public void resumePrevRestore()
    {
      // Blocks the caller until any running handler stops, then resumes the earlier restore.
      resumePrevRestore2();
    }

    @Override
    public void clearTransferHandler()
    {
      transferHandler = null;
    }

    @Override
    public void cancelRestore(int cancelMode)
    {
      // Passes false with the mode; a mode other than 0 sets the handler's cancel mode instead of
      // the restore-on-cancel flag.
      ServiceWrapper.this.cancelResumeRestore(false, cancelMode);
    }

    @Override
    public void startTransfer(String localStorageFolder, String tempDownloadFolder, String allDownloadHistory, int psId, boolean decrypt, boolean restore) throws RemoteException
    {
      // The manager tag follows whether a client exists: p2p with a client, cloud without one.
      String tag = "cloud";
      if (client != null)
      {
        tag = "p2p";
      }
      RemoteStorageManager remoteStorageManager = Mct.getInstance().getRemoteStorageManagers().get(tag);

      // An existing handler is kept unless the tag or the decrypt flag changed; then a running one
      // is stopped and a new one is built from the current client and wrapper fields.
      if(transferHandler != null)
      {
        if(!tag.equals(transferHandler.getRemoteStorageTag()) || decrypt != transferHandler.isDecrypt())
        {
          if (transferHandler.isRunning())
          {
            transferHandler.stop();
          }
          createTransferHandler(tempDownloadFolder, allDownloadHistory, psId, decrypt, remoteStorageManager);
        }
      }
      else
      {
        createTransferHandler(tempDownloadFolder, allDownloadHistory, psId, decrypt, remoteStorageManager);
      }
      // The current data collection is copied into the handler whether it is new or reused.
      if(dataCollection != null)
      {
        transferHandler.dataCollection = dataCollection;
      }
      // A running handler is left alone, so a second call during a transfer changes only the data
      // collection.
      if (!transferHandler.isRunning())
      {
        if(remoteStorageManager instanceof PeerToPeerRemoteStorageManager)
        {
          // The p2p manager needs the client, a LocalStorage on localStorageFolder, 10000 and a
          // 4194304-byte (4 MiB) buffer before the handler starts; localStorageFolder is used only
          // here.
          Client mClient = client;
          if(mClient == null)
          {
            throw new NullPointerException("ERROR client is null, have you called prepareTransfer(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P, ip, port) method?");
          }
          ((PeerToPeerRemoteStorageManager)remoteStorageManager).init(mClient, new LocalStorage(localStorageFolder), 10000, new byte[4194304]);
        }
        transferHandler.start(restore);
      }

    }

    @Override
    public void stopTransfer() throws RemoteException
    {
      // Without a handler nothing is sent, even when a client exists; otherwise the peer is told
      // cancelled with a 10-second timeout before the handler stops.
      if (transferHandler != null)
      {
        if(client != null)
        {
          client.sendStatus(new Status(Status.Statuses.cancelled), 10000, createStatusCallback());
        }
        transferHandler.stop();
      }
    }

    @Override
    public void cancelRemote() throws RemoteException
    {
      // Only the peer is told; the local handler and timer are left as they are.
      if(client != null)
      {
        client.sendStatus(new Status(Status.Statuses.cancelled), 10000, createStatusCallback());
      }
    }

    @Override
    public void pauseTransfer() throws RemoteException
    {
      // Sends paused with a 60-second timeout and ignores the outcome; the local handler and the
      // inactivity timer are not touched.
      if(client != null)
      {
        client.sendStatus(new Status(Status.Statuses.paused), 60000, new IMessageCallback() {

          @Override
          public void onSuccess() {
          }

          @Override
          public void onError(P2PException p2PException) {
          }

          @Override
          public void onUnauthorized() {
          }
        });
      }
    }

    @Override
    public void resumeTransfer() throws RemoteException
    {
      // Sends resumed with a 60-second timeout and ignores the outcome; the local state is not
      // touched.
      if(client != null)
      {
        client.sendStatus(new Status(Status.Statuses.resumed), 60000, new IMessageCallback() {

          @Override
          public void onSuccess() {
          }

          @Override
          public void onError(P2PException p2PException) {
          }

          @Override
          public void onUnauthorized() {
          }
        });
      }
    }

    @Override
    public void notifyAppExit() throws RemoteException
    {
      if(client != null)
      {
        // Sent on its own thread so the binder call returns before the 10-second send completes.
        new Thread(new Runnable()
        {

          @Override
          public void run()
          {
            client.sendStatus(new Status(Status.Statuses.appExit), 10000, createStatusCallback());
          }
        }).start();
      }
    }

    @Override
    public void sendUserFinished() throws RemoteException
    {
      // Does nothing when no handler exists.
      if (transferHandler != null)
      {
        transferHandler.sendUserFinished();
      }
    }

    @Override
    public void setWireBytes(long bytesPerSecond) throws RemoteException
    {
      wireBytes = bytesPerSecond;
    }

    @Override
    public long getWireBytes() throws RemoteException
    {
      return (wireBytes);
    }

    @Override
    public void setEngineTag(String logTag) throws RemoteException
    {
      // The log tag is applied to whichever engines exist; engines built later do not receive it.
      if(server != null)
        ((Engine) server).setLogTag(logTag);
      if(client != null)
        ((Engine) client).setLogTag(logTag);
    }

    @Override
    public long getTransferTime() throws RemoteException
    {
      // Needs a handler; there is no null check.
      return transferHandler.mTransferTime;
    }
    };
  }

  final IConfiguration createConfiguration(final boolean useHttpServer)
  {
    // Each engine gets its own configuration but shares instanceIdentity; isOtgEnabled reads the
    // field on each call, and getVersion always reports 1.0.
    return new IConfiguration()
    {
      @Override
      public IInstanceIdentity getInstanceIdentity() {
        return instanceIdentity;
      }

      @Override
      public String getVersion() {
        return "1.0";
      }

      @Override
      public boolean useHttpServer() {
        return useHttpServer;
      }

      @Override
      public boolean isOtgEnabled() {
        return ServiceWrapper.this.otgEnabled;
      }
    };
  }

  final ILogging createLogging()
  {
    // Points the static Logging at Mct's log each time an engine is built, then forwards the
    // engine's log calls to it.
    Logging.setLog(Mct.getInstance().getLog());
    return new ILogging()
    {
      @Override
      public void debug(String tag, String message) {
        Logging.debug(tag, message);
      }

      @Override
      public void info(String tag, String message) {
        Logging.info(tag, message);
      }

      @Override
      public void error(String tag, String message, Exception e) {
        Logging.error(tag, message, e);
      }
    };
  }

  private IMessageCallback createStatusCallback()
  {
    // Only errors are logged; success and unauthorized replies are ignored.
    return new IMessageCallback()
    {
      @Override
      public void onSuccess() {
      }

      @Override
      public void onError(P2PException exception) {
        Logging.error(TAG, "Client callback error", exception);
      }

      @Override
      public void onUnauthorized() {
      }
    };
  }

  public final synchronized boolean isClientAlive()
  {
    // Synchronized with the timer methods; false when no client exists.
    if (client == null)
    {
      return false;
    }
    return client.isAlive();
  }

  final synchronized void checkInactiveConnection()
  {
    // Uses the server's last call time, or 0 when there is no server; with OTG running, or no call
    // recorded yet, nothing is checked.
    long lastCallTimeStamp = server != null ? server.getLastCallTime() : 0L;
    boolean isOtgRunning = false;
    if(OTGManager.isActive())
    {
      isOtgRunning = OTGManager.initialize(context,null,null).isRunning();
    }
    Logging.info("mobileContentTransfer_Service", "checkInactiveConnection, OTGmode="+isOtgRunning+"Last call from client=" + String.valueOf(lastCallTimeStamp));
    if ((lastCallTimeStamp != 0) && !isOtgRunning)
    {
      // E.g. timeout 10000 and a last call 12000 ms ago: 10000 ≤ 12000, so the timer is cancelled
      // and the inactivity broadcast is sent once with both values.
      if (inactivityTimeout <= (System.currentTimeMillis() - lastCallTimeStamp))
      {
        Logging.info("mobileContentTransfer_Service", "Client is dead: about to notify activity");
        cancelInactivityTimer();
        Intent intent = new Intent("com.minonia.p2p.ACTION_SERVER_INACTIVITY");
        intent.putExtra("inactive", inactivityTimeout);
        intent.putExtra("lastCall", lastCallTimeStamp);
        MCTBroadcastManager.getInstance(context).sendBroadcast(intent);
      }
    }

  }

  private static int computeWeight(long inactivityTimeout)
  {
    // Timer period multiplier: timeouts above one minute are checked every 5 timeouts, shorter
    // ones every 20; e.g. 10000 ms gives a 200000 ms period and 120000 ms gives 600000 ms.
    return (inactivityTimeout > 60000 ? 5 : 20);
  }

  private synchronized void scheduleInactivityTimer(int weight)
  {
    // Weight is raised to at least 1 and an unset timeout becomes 10000 ms, so the period is
    // always positive.
    if (weight <= 0)
    {
      weight = 1;
    }
    if (inactivityTimeout <= 0)
    {
      inactivityTimeout = 1000 * 10;
    }
    // The timer is restarted only when the period changes; e.g. started with 10000 gives 200000,
    // then the first progress with weight 1 gives 10000 and restarts it, while further progress
    // leaves it running.
    if (inactivityTimeout * weight != schedulePeriod)
    {
      schedulePeriod = inactivityTimeout * weight;
      cancelInactivityTimer();
    }
    if (inactivityTimer == null && inactivityTimeout > 0)
    {
      inactivityTimer = new Timer();
      Logging.info(TAG, "SchedInactTimer: status=" + statusState.toString() + ", delay/rate=" + schedulePeriod);
      // Fixed-rate scheduling: the first check runs one full period after scheduling, then once
      // per period.
      inactivityTimer.scheduleAtFixedRate(new InactivityWatcher(), schedulePeriod, schedulePeriod);
    }
  }

  private synchronized void cancelInactivityTimer()
  {
    if (inactivityTimer != null)
    {
      inactivityTimer.cancel();
      inactivityTimer = null;
    }
  }

  /**
   * Each timer tick runs the synchronized inactivity check.
   */
  class InactivityWatcher extends TimerTask
  {

    @Override
    public void run()
    {
      checkInactiveConnection();
    }
  }

  private static boolean isFinished(Statuses status)
  {
    // Cancelled and complete are the states that block requesting, started and progress handling.
    return ((Statuses.cancelled == status) || (Statuses.complete == status));
  }

  final synchronized void onStatusChanged(Status currentStatus)
  {
    // Synchronized, so status threads from the server callbacks are applied one at a time.
    switch(currentStatus.getStatus())
    {
      case requesting:
        if ((statusState != Statuses.requesting) && (!isFinished(statusState)))
        {
          // A requesting status before the scan reaches 100 only broadcasts the scanning notice
          // and leaves the state unchanged, so a later request is tried again; a legacy peer skips
          // this wait.
          if (!legacyClient && (Mct.getInstance().getScanProgress() != 100)) {
            // content scan not finished yet
            if (!legacyClient) {
              Intent legacyBroadcast = new Intent("com.minonia.p2p.ACTION_BACKWARD_COMPATIBILITY_SCANNING");
              MCTBroadcastManager.getInstance(context).sendBroadcast(legacyBroadcast);
            }

          } else {

            statusState = Statuses.requesting;

            Intent dialogIntent = new Intent("com.minonia.p2p.ACTION_SERVER_TRANSFERRING_ACTIVITY");
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the wrapper's
            // context rather than from an activity.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
          }
        }
        break;
      case pinged:
      {
        break;
      }
      case started:
        if ((statusState != Statuses.started) && (!isFinished(statusState)))
        {
          // A started status before the scan reaches 100 is dropped, and the state stays as it
          // was.
          if ((Mct.getInstance().getScanProgress() == 100))
          {
            statusState = Statuses.started;

            Logging.info(TAG, "STARTED: inactivity timeout=" + inactivityTimeout + ", weight=" + computeWeight(inactivityTimeout));

            // Arms the watcher with the weighted period, which is longer than the per-timeout
            // checks used during progress.
            scheduleInactivityTimer(computeWeight(inactivityTimeout));

            Intent dialogIntent = new Intent("com.minonia.p2p.ACTION_SERVER_TRANSFERRING_ACTIVITY");
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
          }

        }
        break;
      case resumed:
        // Re-arms the timer even when the state is already finished.
        scheduleInactivityTimer(computeWeight(inactivityTimeout));
        break;
      case paused:
        cancelInactivityTimer();
        break;

      case progress:
        // Each progress report re-arms with weight 1, so the watcher checks once per timeout while
        // data flows.
        if (!isFinished(statusState))
        {
          scheduleInactivityTimer(1);
        }

        // Progress is broadcast only after requesting or started and before the transfer finishes.
        if (statusState != Statuses.none && !isFinished(statusState))
        {
          Bundle bundle = new Bundle();
          bundle.putSerializable("item_status", currentStatus);
          bundle.putString("item_category_name", currentStatus.getCurrentClass());

          Intent intent = new Intent("com.minonia.p2p.ACTION_GLOBAL_PROGRESS");
          intent.putExtra("progress", bundle);
          MCTBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        break;

      case appExit:
      case userFinished:
      {
        cancelInactivityTimer();

        // Back to none, so a new session can pass the requesting check again.
        statusState = Statuses.none;

        Intent intent = new Intent("com.minonia.p2p.ACTION_SERVER_END_ACTIVITY");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (currentStatus.getStatus() == Statuses.appExit) {
          intent.putExtra("is_app_exit", true);
        }
        context.startActivity(intent);

        Mct.getInstance().onTransferFinished();
        break;
      }

      case cancelled:
      {
        cancelInactivityTimer();

        // Cancelled blocks further requesting, started and progress until appExit or userFinished.
        statusState = Statuses.cancelled;

        Intent intent = new Intent("com.minonia.p2p.ACTION_SERVER_CANCELLED_ACTIVITY");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        Mct.getInstance().onTransferFinished();
        break;
      }

      case complete:
      {
        // The timer stays armed at the weighted period after completion, so a peer that goes
        // silent is still reported.
        statusState = Statuses.complete;
        Logging.info(TAG, "COMPLETE: inactivity timeout=" + inactivityTimeout + ", weight=" + computeWeight(inactivityTimeout));

        scheduleInactivityTimer(computeWeight(inactivityTimeout));
        break;
      }
      default:
        break;
    }
  }

  protected final SourceInfo buildSourceInfo()
  {
    // The flavor is the internalVersion meta-data, or the app versionName when that is missing or
    // empty; both stay n/a if the package lookup fails.
    String applicationFlavor = "n/a";

    int serverVersion = Build.VERSION.SDK_INT;

    String version = String.valueOf(serverVersion);

    String applicationVersion = "n/a";
    try
    {
      PackageManager pm  = context.getPackageManager();
      String mPackageName = context.getPackageName();
      PackageInfo packageInfo = pm.getPackageInfo(mPackageName, 0);
      applicationVersion = packageInfo.versionName;

      android.os.Bundle metaData = pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA).metaData;
      if(metaData != null)
      {
        applicationFlavor = metaData.getString("internalVersion");
        if(applicationFlavor == null || applicationFlavor.length() == 0)
        {
          applicationFlavor = applicationVersion;
        }
      }
    }
    catch (android.content.pm.PackageManager.NameNotFoundException e)
    {

    }

    // Reports blackberry when the manufacturer is RIM, in any letter case, and android otherwise.
    String os = Build.MANUFACTURER.equalsIgnoreCase("RIM") ? SourceInfo$Os.blackberry.toString() : SourceInfo$Os.android.toString();

    String capacityMCTApiLevel;
    String capacityMctWSDK;

    // With a server, the SDK capacity is Server.VERSION and the API level is remoteVersion; with
    // only a client, Client.VERSION and an empty level; with neither, the device SDK_INT as text,
    // e.g. "30".
    if (server != null)
    {
      capacityMctWSDK = "" + Server.VERSION;
      capacityMCTApiLevel = remoteVersion;
    }
    else
    {
      capacityMctWSDK = (client != null) ? "" + Client.VERSION : version;
      capacityMCTApiLevel = "";
    }

    SourceInfo selfDescriptor = new SourceInfo(os, capacityMctWSDK, applicationVersion, applicationFlavor, "14.3.0.0", capacityMCTApiLevel);

    selfDescriptor.setContactsFormat("1");
    selfDescriptor.setMessagesFormat("0");
    selfDescriptor.setCallLogsFormat("0");

    selfDescriptor.setSessionid(sessionId);
    selfDescriptor.setFileSharing(FileShareContent.getInstance().getCapacity());

    // Only the active network is described: Wi-Fi with its link speed and SSID, or mobile with
    // empty details; any other type adds no connection.
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if(cm != null)
    {
      NetworkInfo ni = cm.getActiveNetworkInfo();
      if(ni != null)
      {
        if (ni.getType() == ConnectivityManager.TYPE_WIFI)
        {
          WifiManager mainWifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
          WifiInfo info = mainWifi.getConnectionInfo();
          if(info != null)
          {
            selfDescriptor.addConnection(Boolean.TRUE,"WIFI", "CONNECTED", info.getLinkSpeed()+"", info.getSSID(), "", "");
          }
        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
        {
          selfDescriptor.addConnection(Boolean.FALSE,"MOBILE", "CONNECTED", "", "", "", "");
        }
      }
    }

    // HTTP is always listed as a supported protocol.
    selfDescriptor.addProtocol(Boolean.TRUE, "HTTP");
    return selfDescriptor;
  }

	protected final void cancelResumeRestore(boolean restoreOnCancel, int donePartially)
	{
	  Logging.info(TAG, "cancelResumeRestore  : " + restoreOnCancel + donePartially);
	  // The p2p manager is looked up even when no handler runs, because a new handler is built
	  // with it below.
	  RemoteStorageManager remoteStorageManager = Mct.getInstance().getRemoteStorageManagers().get("p2p");
	    if(transferHandler != null)
	    {
	      if (transferHandler.isRunning())
	      {
	        Logging.info(TAG, "stop");
	        transferHandler.stop();
	        // The manager is cancelled on its own thread so this call does not wait; init passes
	        // the manager into the inline Runnable and returns it.
	        Thread conTransferThread = new Thread(new Runnable() {
	          RemoteStorageManager remoteStorageManager = null;
	          Runnable init(RemoteStorageManager _remoteStorageManager)
	          {
	            remoteStorageManager = _remoteStorageManager;
	            return (this);
	          }
	          @Override
	          public void run() {
	            remoteStorageManager.cancel();
	          }
	        }.init(remoteStorageManager));
	        conTransferThread.start();
	      }

	      Logging.info(TAG, "setrestoreOnCancel  : " + restoreOnCancel + donePartially);
	      // Mode 0 sets restore-on-cancel; any other mode is passed as the handler's cancel mode.
	      if (donePartially == 0)
	      {
	        transferHandler.setRestoreOnCancel(restoreOnCancel);
	      }
	      else
	      {
	        transferHandler.setCancelMode(donePartially);
	      }
	    }
	    else
	    {
	      // Without a handler, one is built with null folders, psId 100 and decrypt true so the
	      // flag or mode has somewhere to live.
	      createTransferHandler(null, null, 100, true, remoteStorageManager);
        if (donePartially == 0)
        {
          transferHandler.setRestoreOnCancel(restoreOnCancel);
        }
        else
        {
          transferHandler.setCancelMode(donePartially);
        }
	    }
	}

	protected final void resumePrevRestore2()
	{
	  Logging.info(TAG, "resumePrevRestore() - START");
    // A handler is built with null folders, psId 100 and decrypt true when none exists, so
    // resumeRestore always has a target.
    if(transferHandler == null)
    {
      Logging.info(TAG, "create bogus transferHandler for restore");
      createTransferHandler(null, null, 100, true, Mct.getInstance().getRemoteStorageManagers().get("p2p"));
    }
    // Polls every 100 ms until the handler stops, which blocks the caller for as long as a
    // transfer keeps running.
    while (transferHandler.isRunning())
    {
      TransferHandler.sleepMillis(100);
    }
	  transferHandler.resumeRestore();
	  Logging.info(TAG, "resumePrevRestore() - END");
	}

  final void createTransferHandler(String tempDownloadFolder, String allDownloadHistory, int psId, boolean decrypt, RemoteStorageManager remoteStorageManager)
  {
    // Built from the client and the fields current at this moment, so versions, wireBytes and
    // restoreOnCancel must be set before this call.
    transferHandler = new TransferHandler(context, Mct.getInstance().getLog(), client, remoteStorageManager, Mct.getInstance().getSettings(), tempDownloadFolder, allDownloadHistory, psId, decrypt);

    // A windows remote or OTG standard-contacts mode forces level 1, which overrides a count taken
    // from fetchInventory.
    if ((remoteOs.compareToIgnoreCase(SourceInfo$Os.windows.toString()) == 0))
    {
      standardContacts = 1;
    }
    if (OTGManager.initialize(context,null, null).isStandardContactsMode())
    {
      standardContacts = 1;
    }

    // The restore flag is on for any positive level, e.g. 250 contacts give flag true and level
    // 250, while 0 gives false.
    transferHandler.setRestoreFlag(standardContacts > 0);
    transferHandler.setRestoreLevel(standardContacts);

    // A new WireStatistic with 1000 and the current wireBytes is attached to every handler.
    transferHandler.setWireStatistic(new WireStatistic(1000L, wireBytes));

    transferHandler.setRestoreOnCancel(restoreOnCancel);
    Mct.getInstance().getLog().log("createTransferHandler", "remoteDeviceOS=%s, standardContacts=%d, restoreOnCancel=%b", remoteOs, standardContacts, restoreOnCancel);
  }

  final void applyContactCompatibility(ItemCollection col)
  {
    // Logs whether the collection and the server are null before anything is changed.
    Mct.getInstance().getLog().log("applyContactCompatibility:", "ItemCollection is%snull, server is%snull", (col == null) ? " " : " NOT ", (server != null) ? " NOT " : " ");
    if (col != null)
    {
      Mct.getInstance().getLog()
          .log("applyContactCompatibility:", "server.RemoteVersion=%s, server.LocalVersion=%s", server.getRemoteVersion().toString(), server.getLocalVersion().toString());
      // Needs a server when the collection is non-null; for newer peers the stored counts are
      // replaced with Mct's live counts, e.g. a stored 300 becomes 287 if Mct now counts 287.
      if (server.getRemoteVersion().compare(server.getLocalVersion()) == 1)
      {
        if (col.getItems().containsKey("contacts.sync"))
        {
          Mct.getInstance().getLog().log("applyContactCompatibility:", "count WAS=%d", col.getItem("contacts.sync").getCount());
          col.getItem("contacts.sync").setCount(Mct.getInstance().getContactsCount());
          Mct.getInstance().getLog().log("applyContactCompatibility:", "count NOW=%d", col.getItem("contacts.sync").getCount());
        }
        // The non-transferrable entry gets Mct's non-transferrable count in the same way; an entry
        // absent from the collection is left out.
        if (col.getItems().containsKey("contacts.sync.nonTransferrable"))
        {
          Mct.getInstance().getLog().log("applyContactCompatibility:", "NON_TRANS count WAS=%d", col.getItem("contacts.sync.nonTransferrable").getCount());
          col
              .getItem("contacts.sync.nonTransferrable")
              .setCount(Mct.getInstance().getNonTransferrableContactsCount());
          Mct.getInstance().getLog().log("applyContactCompatibility:", "NON_TRANS count NOW=%d", col.getItem("contacts.sync.nonTransferrable").getCount());
        }
      }
    }
  }
}

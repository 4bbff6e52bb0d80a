/*
 * Creates sync data connectors for four fixed database ids: 2 for contact, 2048 for event, 262144
 * for settings and 1 for syncaccount. Each id maps to a connector name, and that name selects a
 * parameter group under "connectors" in the service parameters. The group's "value" entry is a
 * class name, which is instantiated by reflection and then initialized with the account controller
 * and any matching "additionalPIMs" groups. Ids are reported as supported only when their
 * connector name has a configuration. The static helpers translate ids to database names, paths
 * and notification types without reading any configuration.
 */
package com.vallevel.sync.client.connector;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.observer.DataObserversManager.NotificationContentChanged;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.devices.android.AndroidDevice;
import com.vallevel.sync.client.engine.engineclient.IConnectorFactory;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.TPimConnectorParameters;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class BConnectorFactory implements IConnectorFactory
{
  private final TServiceParameters       serviceParameters;
  /**
   * Keyed by database id, filled once in the constructor; the names serve both as keys into the
   * "connectors" parameter groups and as prefixes for "additionalPIMs" keys.
   */
  private final SparseArray<String>      connectorNames;
  /**
   * Null until setAccountController is called; whatever is held here is what createConnector hands
   * to each new connector under "AC".
   */
  private AccountController              accountController;
  ListIAdditionalPIM                     additionalPIMs;

  @Override
  public final void setAccountController(AccountController paramAccountController)
  {
    this.accountController = paramAccountController;
  }

  /**
   * The first argument is what getDbPath returns and the second is what getDbName returns and what
   * getDatabaseId matches case-insensitively.
   */
  private static final TDbName CONTACT_DB            = new TDbName("./Address", "contact");
  private static final TDbName EVENT_DB              = new TDbName("./Event", "event");
  private static final TDbName SETTINGS_DB           = new TDbName("./Settings", "settings");
  private static final TDbName SYNC_ACCOUNT_DB       = new TDbName("./SyncAccount",
                                                                 "syncaccount");

  /**
   * serviceParams may be null, in which case createConnector, getDatabaseIds and getDatabaseId
   * skip the configuration lookups.
   */
  public BConnectorFactory(TServiceParameters serviceParams)
  {
    this.serviceParameters = serviceParams;
    this.connectorNames = new SparseArray<String>();
    this.connectorNames.put(2, "contact");
    this.connectorNames.put(2048, "event");
    this.connectorNames.put(262144, "settings");
    this.connectorNames.put(1, "syncaccount");
  }

  /**
   * Returns null without initializing when reflection fails; otherwise the connector receives the
   * account controller under "AC" and the PIM factory, possibly null, under "PF". An IOException
   * from initConnector propagates to the caller.
   */
  public static IDataConnector createConnector(Context context, String connector, int dbId,
      Map<String, String> connectorParams, AccountController syncAccountManager,
      BListAdditionalPIMFactory state) throws IOException
  {
    IDataConnector result = instantiateConnector(connector);
    if (result != null)
    {
      Map<String, Object> stateMap = new HashMap<String, Object>(2);
      stateMap.put("AC", syncAccountManager);
      stateMap.put("PF", state);
      result.initConnector(context, dbId, connectorParams, stateMap);
    }
    return result;
  }

  /**
   * Resolves the id to a connector name, reads the class name from that connector's "value"
   * parameter and delegates to the static overload. It returns null, with a debug log, when the id
   * is unknown or the "value" entry is absent.
   */
  @Override
  public final IDataConnector createConnector(int databaseId, Context context) throws IOException
  {
    IDataConnector result = null;
    if (serviceParameters != null)
    {
      getConnectorConfig(databaseId);
      String connectorName = this.connectorNames.get(databaseId);
      if ((connectorName != null) && (connectorName.length() > 0))
      {
        Map<String, String> connectorParams = this.serviceParameters.getParameters(
            "connectors", connectorName);
        if ((connectorParams != null) && (connectorParams.get("value") != null))
        {
          String connector = connectorParams.get("value");
          AccountController syncAccountManager = accountController;
          BListAdditionalPIMFactory state = null;
          // Every "additionalPIMs" group whose key starts with the connector name is attached, so
          // for connector "contact" a key such as "contactExtra" matches, and so does "contacts".
          Map<String, Map<String, String>> paramsList = serviceParameters._parametersList
              .get("additionalPIMs");
          if (paramsList != null)
          {
            Set<Entry<String, Map<String, String>>> set = paramsList.entrySet();
            Iterator<Entry<String, Map<String, String>>> itr = set.iterator();
            while (itr.hasNext())
            {
              Entry<String, Map<String, String>> curPIMmap = itr.next();
              if (curPIMmap.getKey().startsWith(connectorName))
              {
                // The factory is created lazily, so it stays null and is passed as null when no
                // key matches.
                if (state == null)
                {
                  state = new BListAdditionalPIMFactory(this);
                }
                state.parametersList.add(curPIMmap.getValue());
              }
            }
          }
          result = createConnector(context,
              connector,
              databaseId,
              connectorParams,
              syncAccountManager,
              state);

          if (result == null)
          {
            Log.e(CoreConfig.serviceName, "BConnectorFactory - newConnector FAILED");
          }
        }
        else if (CoreConfig.DEBUG)
        {
          Log.e(CoreConfig.serviceName, "BConnectorFactory - newConnector invalid config param");
        }
      }
      else if (CoreConfig.DEBUG)
      {
        Log.e(CoreConfig.serviceName, "BConnectorFactory - newConnector unknown connector name");
      }
    }
    else if (CoreConfig.DEBUG) {}

    return result;
  }

  /**
   * Walks the known ids in ascending SparseArray key order, which is 1, 2, 2048, 262144, and keeps
   * those whose connector name has a configuration. For example, a group with entries contact,
   * event and one unrelated entry gives an array of length 3 that is filled with [2, 2048] and
   * then trimmed to length 2. It returns null when there are no parameters or no "connectors"
   * group.
   */
  @Override
  public final int[] getDatabaseIds()
  {
    if (serviceParameters != null)
    {
      Map<String, Map<String, String>> paramGroup = serviceParameters
          .getParametersList("connectors");
      if (paramGroup != null)
      {
        int[] dbIds = new int[paramGroup.size()];
        int count = 0;
        int databaseId;
        for (int i = 0; i < this.connectorNames.size(); i++)
        {
          databaseId = this.connectorNames.keyAt(i);
          if (serviceParameters.getParameters(
              "connectors",
              this.connectorNames.get(databaseId)) != null)
          {
            dbIds[(count++)] = databaseId;
          }
        }
        if (count < paramGroup.size())
        {
          int[] newDbIds = new int[count];
          for (int i = 0; i < count; i++)
          {
            newDbIds[i] = dbIds[i];
          }
          dbIds = newDbIds;
        }
        return dbIds;
      }
    }
    return null;
  }

  @Override
  public final Map<String, String> getConnectorConfig(int databaseId)
  {
    String connectorName = this.connectorNames.get(databaseId);
    if ((connectorName != null) && (connectorName.length() > 0))
    {
      return serviceParameters.getParameters("connectors", connectorName);
    }
    return null;
  }

  /**
   * First looks for a connector whose "DbName" parameter equals dbName exactly, trying ids in
   * ascending order. If none matches, it falls back to the built-in names compared without case,
   * and returns -1 when nothing matches.
   */
  @Override
  public final int getDatabaseId(String dbName)
  {
    if (serviceParameters != null)
    {
      Map<String, Map<String, String>> paramGroup = serviceParameters
          .getParametersList("connectors");
      if (paramGroup != null)
      {
        int databaseId;
        Map<String, String> connectorParams;
        for (int i = 0; i < this.connectorNames.size(); i++)
        {
          databaseId = this.connectorNames.keyAt(i);
          connectorParams = getConnectorConfig(databaseId);
          if ((connectorParams != null) && (connectorParams.get("DbName") != null)
              && (connectorParams.get("DbName").equals(dbName)))
          {
            return databaseId;
          }
        }
      }
    }
    if (dbName.equalsIgnoreCase(CONTACT_DB.dbName)) return 2;
    else if (dbName.equalsIgnoreCase(EVENT_DB.dbName)) return 2048;
    else if (dbName.equalsIgnoreCase(SETTINGS_DB.dbName)) return 262144;
    else if (dbName.equalsIgnoreCase(SYNC_ACCOUNT_DB.dbName)) return 1;
    else return -1;
  }

  /**
   * Recomputes getDatabaseIds on every call, so the answer follows the current configuration; a
   * null id list means nothing is supported.
   */
  @Override
  public final boolean isDatabaseSupported(int databaseId)
  {
    int dbIds[] = getDatabaseIds();
    if (dbIds != null)
    {
      for (int i : dbIds)
      {
        if (i == databaseId)
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Class.forName plus newInstance requires a public no-argument constructor. Reflection failures
   * are logged and turned into a null result. A class that does not implement IDataConnector makes
   * the cast throw ClassCastException, which is not caught here.
   */
  private static IDataConnector instantiateConnector(String connectorName)
  {
    try
    {
      Class<?> clazz = Class.forName(connectorName);
      return (IDataConnector) clazz.newInstance();
    }
    catch (IllegalAccessException e)
    {
      Log.e(CoreConfig.serviceName, "BConnectorFactory - IllegalAccessException : ", e);
    }
    catch (InstantiationException e)
    {
      Log.e(CoreConfig.serviceName, "BConnectorFactory - InstantiationException : ", e);
    }
    catch (ClassNotFoundException e)
    {
      Log.e(CoreConfig.serviceName, "BConnectorFactory - ClassNotFoundException : ", e);
    }

    return null;
  }

  /**
   * Contact and event get PIM parameters, and the fourth argument is true only when the device
   * does not use the legacy birthday format. Syncaccount gets plain parameters, settings gets null
   * silently, and any other id logs a warning and returns null.
   */
  @Override
  public final TConnectorParameters createConnectorParameters(int db, Context context, String accountName,
      boolean readOnly, Map<String, String> connectorParams)
  {
    TConnectorParameters result;
    switch (db)
    {
      case 2:
      case 2048:
        final boolean legacyBirthdayFormat = AndroidDevice.usesLegacyBirthdayFormat(context);
        result = new TPimConnectorParameters(
            context,
            connectorParams,
            null,
            !legacyBirthdayFormat,
            readOnly);
        break;
      case 1:
        result = new TConnectorParameters(context, readOnly, connectorParams);
        break;
      case 262144:
        result = null;
        break;
      default:
        Log.w(CoreConfig.serviceName,
            "BConnectorFactory - newConnectorParameter: undeclared database " + db);
        result = null;
        break;
    }
    return result;
  }

  public static String getDbName(int db)
  {
    String result;
    if (db == 2) result = CONTACT_DB.dbName;
    else if (db == 2048) result = EVENT_DB.dbName;
    else if (db == 262144) result = SETTINGS_DB.dbName;
    else if (db == 1) result = SYNC_ACCOUNT_DB.dbName;
    else
      result = null;
    return result;
  }

  public static String getDbPath(int db)
  {
    String result;
    if (db == 2) result = CONTACT_DB.connectorName;
    else if (db == 2048) result = EVENT_DB.connectorName;
    else if (db == 262144) result = SETTINGS_DB.connectorName;
    else if (db == 1) result = SYNC_ACCOUNT_DB.connectorName;
    else
      result = null;
    return result;
  }

  /**
   * Only contact and event have a content-change notification type; every other id, settings and
   * syncaccount included, yields null.
   */
  public static NotificationContentChanged getNotificationType(int databaseId)
  {
    NotificationContentChanged result;
    if (databaseId == 2) result = NotificationContentChanged.CONTACT;
    else if (databaseId == 2048) result = NotificationContentChanged.EVENT;
    else
      result = null;
    return result;
  }

}

package com.vallevel.service;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.ServiceParserConfig.TDatabaseComponentClass;
import com.vallevel.service.impl.BAbstractDatabaseComponent;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ContentProvider class and the configuration file to use it give the possibility to a client application to
 * access the database in read or write.
 */
public abstract class CoreDatabaseProvider extends ContentProvider {
	/**
	 * Always false because of "&& false", so the verbose logs are off even when CoreConfig.DEBUG
	 * is set.
	 */
	private static boolean debugEnabled = CoreConfig.DEBUG && false;

	// ~ Instance fields --------------------------------------------------------------------------

	private CoreDatabaseHelper databaseHelper;

	/**
	 * Set before the config is read, so it only records that init ran, not that a helper or any
	 * component was created.
	 */
	private boolean initialized;

	/**
	 * Key is the provider-id string, value are the IDatabaseComponent objects.
	 */
	private HashMap<String, IDatabaseComponent> componentsById;

	// ~ Methods ----------------------------------------------------------------------------------

	@Override
	public boolean onCreate() {
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "CoreDatabaseProvider - onCreate");
		}

		// Repeated calls are ignored by the initialized guard in init.
		this.init(getServiceFactoryResId());

		return true;
	}

	/**
	 * Initialize this provider. Called by the CoreDatabaseProvider.onCreate method with the serviceFactoryId
	 * provided by the getServiceFactoryResId method.
	 * 
	 * @param serviceFactoryId
	 *             Id of xml file describing the service by the servicefactory.xml file.
	 */
	private void init(int serviceFactoryId) {
		if (initialized == true) {
			if (debugEnabled) {
				Log.v(CoreConfig.serviceName, "CoreDatabaseProvider - init, already initialized.");
			}
			return;
		}
		initialized = true;

		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "CoreDatabaseProvider - init");
		}

		// Initialize the BAbstractDatabaseComponent helper
		BAbstractDatabaseComponent.initProviderAuthorities(getContext());

		// Read the service config
		DeviceServiceParserConfig config = new DeviceServiceParserConfig();

		// Maps each opened component to the config entry it came from. A provider component that
		// yields several database components maps all of them to the same entry. The map is handed
		// to the helper only after every component is opened.
		HashMap<IDatabaseComponent, TDatabaseComponentClass> componentClasses = new HashMap<IDatabaseComponent, TDatabaseComponentClass>();
		config.loadAndParse(getContext().getResources(), serviceFactoryId);

		final List<TDatabaseComponentClass> components = config.getDatabaseComponents();
		final List<TDatabaseComponentClass> databases = config.getDatabases();
		// With neither databases nor components configured, init stops here with no helper and no
		// routing map.
		if ((components == null || components.isEmpty()) && (databases == null || databases.isEmpty())) {
			return;
		}

		String databaseName = config.getDatabaseName();
		if (!TextUtils.isEmpty(databaseName)) {

			// Open database
			databaseHelper = new CoreDatabaseHelper(getContext(), databaseName);

			componentsById = new HashMap<String, IDatabaseComponent>(components.size());

			// Open components
			IDatabaseComponent dbComp;
			
			// First open the databases component
			for (TDatabaseComponentClass d : databases) {

				final String classname = d._class;
				dbComp = DeviceService.newDatabaseComponent(classname);

				openContentProvider(componentClasses, d, dbComp);
			}			

			// Then open other components, a single component name can provide multiple IDatabaseComponent
			for (TDatabaseComponentClass c : components) {

				final String classname = c._class;
				IDatabaseProviderComponent databaseProviderComponent;
				// A single configured class can yield several database components, each registered
				// under its own provider id.
				databaseProviderComponent = DeviceService.newProviderComponent(classname);

				if (databaseProviderComponent != null) {

					List<IDatabaseComponent> dbComponents = databaseProviderComponent.getDatabaseComponents();
					if (dbComponents != null) {
						for (IDatabaseComponent dbComponent : dbComponents) {

							openContentProvider(componentClasses, c, dbComponent);
						}
					} else {
						Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - init, the component : " + c + " have no IDatabaseComponent interface");
					}

				} else {
					Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - init, impossible to create the component : " + c);
				}
			}			

		} else {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - init, no database name.");
		}

		databaseHelper.setComponentClasses(componentClasses);
	}

	/**
	 * Open the corresponding IDatabaseComponent.
	 * 
	 * @param componentClasses
	 *             Map used to share TComponent
	 * @param c
	 *             TComponent contains infos for the IDatabaseComponent
	 * @param dbComponent
	 *             IDatabaseComponent
	 */
	protected void openContentProvider(Map<IDatabaseComponent, TDatabaseComponentClass> componentClasses,
			TDatabaseComponentClass c, IDatabaseComponent dbComponent) {
		if (dbComponent != null) {
			String providerId = dbComponent.getProviderId();
			if (debugEnabled) {
				Log.v(CoreConfig.serviceName, "CoreDatabaseProvider - onCreate, new providerId = " + providerId);
			}
			// Every component is opened on the one shared helper, so all of them work on the
			// single database named in the config.
			dbComponent.open(getContext(), databaseHelper);
			componentClasses.put(dbComponent, c);
			// A later component that reports the same provider id replaces the earlier one here,
			// so the last one opened receives the calls, while both stay keys in componentClasses.
			componentsById.put(providerId, dbComponent);
		} else {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - onCreate, impossible to create the component: " + c);
		}
	}

	/**
	 * Return the id of the xml service factory ressource.
	 * 
	 * @return id of the xml service factory ressource.
	 */
	protected abstract int getServiceFactoryResId();

	/**
	 * Return the content-provider-id of database component. This id is used to dispatch query.
	 * 
	 * @param uri
	 *             Uri given in any content-provider method.
	 * @return the first path segment of the uri, or null
	 */
	private String getFirstPathSegment(Uri uri) {
		String result = null;
		List<String> segments = uri.getPathSegments();
		if (segments != null && segments.size() > 0) {
			result = segments.get(0);
		}

		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "CoreDatabaseProvider - getFirstPathSegment, return " + result);
		}
		return result;
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	// Methods from Context provider
	// ------------------------------------------------------------------------------------------------------------------------------

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (CoreConfig.enabled) {
			SqlTools.trace("CoreDatabaseProvider - ", "delete, uri = " + uri + ", where = " + selection + ", args="
					+ Arrays.toString(selectionArgs), StackTools.getCallStack());
		}

		// Reads and writes refuse to run before init; getType has no such check.
		if (initialized == false) {
			throw new IllegalStateException("CoreDatabaseProvider - delete: provider not initialized.");
		}

		// Any exception from a component is logged and swallowed here; the caller only sees the
		// neutral return value below.
		try {
			// Get the correct IDatabaseComponent from the uri
			String providerId = getFirstPathSegment(uri);
			if (providerId != null) {
				IDatabaseComponent component = componentsById.get(providerId);
				if (component != null) {
					return component.delete(uri, selection, selectionArgs);
				} else {
					Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - delete, unknown provider-id = " + providerId);
				}
			} else {
				Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - delete, no provider-id");
			}

		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - delete, Exception ", e);
		}

		// Also returned when the id is missing or unknown or the component threw, so a caller
		// cannot tell "nothing deleted" from a failure.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "CoreDatabaseProvider - getType, uri = " + uri);
		}

		try {
			// Get the correct IDatabaseComponent from the uri
			String providerId = getFirstPathSegment(uri);
			if (providerId != null) {
				IDatabaseComponent component = componentsById.get(providerId);
				if (component != null) {
					return component.getType(uri);
				} else {
					Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - getType, unknown provider-id = " + providerId);
				}
			} else {
				Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - getType, no provider-id");
			}

		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - getType, Exception ", e);
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (CoreConfig.enabled) {
			SqlTools.trace("CoreDatabaseProvider - ", "insert, uri = " + uri + ", value = " + values, StackTools.getCallStack());
		}

		if (initialized == false) {
			throw new IllegalStateException("CoreDatabaseProvider - insert: provider not initialized.");
		}

		try {
			// Get the correct IDatabaseComponent from the uri
			String providerId = getFirstPathSegment(uri);
			if (providerId != null) {
				IDatabaseComponent component = componentsById.get(providerId);
				if (component != null) {
					return component.insert(uri, values);
				} else {
					Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - insert, unknown provider-id = " + providerId);
				}
			} else {
				Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - insert, no provider-id");
			}

		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - insert, Exception ", e);
		}

		// A null Uri tells the caller that nothing was inserted.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (CoreConfig.enabled) {
			SqlTools
					.trace("CoreDatabaseProvider - ", "query, uri = " + uri + ", selection=" + selection + ", args="
							+ Arrays.toString(selectionArgs), StackTools.getCallStack());
		}
		if (initialized == false) {
			throw new IllegalStateException("CoreDatabaseProvider - query: provider not initialized.");
		}

		try {
			// Get the correct IDatabaseComponent from the uri
			String providerId = getFirstPathSegment(uri);
			if (providerId != null) {
				IDatabaseComponent component = componentsById.get(providerId);
				if (component != null) {
					return component.query(uri, projection, selection, selectionArgs, sortOrder);
				} else {
					// Unlike the other methods, an unknown id on query is logged only in debug
					// builds.
					if (CoreConfig.DEBUG)
						Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - query, unknown provider-id = " + providerId);
				}
			} else {
				Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - query, no provider-id");
			}

		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - query, Exception ", e);
		}

		// A null cursor is returned for a missing or unknown id and for any component exception.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		if (CoreConfig.enabled) {
			SqlTools.trace("CoreDatabaseProvider - ", "update, uri = " + uri + ", value = " + values + ", where = "
					+ where + ", args=" + Arrays.toString(selectionArgs), StackTools.getCallStack());
		}
		if (initialized == false) {
			throw new IllegalStateException("CoreDatabaseProvider - update: provider not initialized.");
		}

		try {
			// Get the correct IDatabaseComponent from the uri
			String providerId = getFirstPathSegment(uri);
			if (providerId != null) {
				IDatabaseComponent component = componentsById.get(providerId);
				if (component != null) {
					return component.update(uri, values, where, selectionArgs);
				} else {
					Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - update, unknown provider-id = " + providerId);
				}
			} else {
				Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - update, no provider-id");
			}

		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - update, Exception ", e);
		}

		return 0;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (CoreConfig.enabled) {
			SqlTools.trace("CoreDatabaseProvider - ", "bulkInsert, uri=" + uri, StackTools.getCallStack());
		}
		if (initialized == false) {
			throw new IllegalStateException("CoreDatabaseProvider - bulkInsert: provider not initialized.");
		}

		try {
			// Get the correct IDatabaseComponent from the uri
			String providerId = getFirstPathSegment(uri);
			if (providerId != null) {
				IDatabaseComponent component = componentsById.get(providerId);
				if (component != null) {
					return component.bulkInsert(uri, values);
				} else {
					Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - update, unknown provider-id = " + providerId);
				}
			} else {
				Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - update, no provider-id");
			}

		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - bulkInsert, Exception ", e);
		}

		// Falls back to the ContentProvider default, which calls insert once per value. For an
		// unknown id or a component failure, each row is routed again through insert.
		return super.bulkInsert(uri, values);
	}

	/**
	 * Apply the given set of {@link ContentProviderOperation} through the component matching the uri of the first
	 * operation.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		if (CoreConfig.enabled) {
			SqlTools.trace("CoreDatabaseProvider - ", "applyBatch", StackTools.getCallStack());
		}
		if (initialized == false) {
			throw new IllegalStateException("CoreDatabaseProvider - applyBatch: provider not initialized.");
		}

		try {
			if (operations != null && operations.size() > 0) {
				// Get the corresponding IDatabaseComponent from the uri
				String providerId = getFirstPathSegment(operations.get(0).getUri());
				if (providerId != null) {
					IDatabaseComponent component = componentsById.get(providerId);
					if (component != null) {
						// The provider itself is passed so the component can apply each operation
						// through it.
						return component.applyBatch(this, operations);
					} else {
						Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - update, unknown provider-id = "
								+ providerId);
					}
				} else {
					Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - update, no provider-id");
				}
			}
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, "CoreDatabaseProvider - applyBatch, Exception ", e);
			// A failed operation reaches the caller as the declared exception.
			if (e instanceof OperationApplicationException) {
				throw (OperationApplicationException) e;
			}
		}
		// An empty array is returned for a null or empty batch, an unknown id or any other failure.
		return new ContentProviderResult[0];
	}
}

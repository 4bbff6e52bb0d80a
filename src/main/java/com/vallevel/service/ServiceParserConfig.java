package com.vallevel.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The model of a service factory configuration, built from the elements of its services section:
 * <pre>
 * &lt;database name="core.db"/&gt;
 * &lt;databasecomponent class="..." alias="..."/&gt;
 * &lt;component name="SyncManager" class="..." enable="true" autostart="false" database="true"&gt;
 *     &lt;parameter name="ServiceUrl" value="..."/&gt;
 *     &lt;parameters name="connectors"&gt; &lt;parameter name="contact" value="..." .../&gt; &lt;/parameters&gt;
 * &lt;/component&gt;
 * </pre>
 * Components are kept in their order in the file; database="true" also lists the component as a
 * provider of core-database tables.
 */
public abstract class ServiceParserConfig {

    /** A component of the service: name, class, switches and parameters. */
    public static class TServiceComponentClass {
        public String _name;
        public String _class;
        public boolean _enable = true;
        public boolean _autoStart;
        public TServiceParameters _parameters = new TServiceParameters();
    }

    /** A class that brings tables to the core database; the alias keys its stored version. */
    public static class TDatabaseComponentClass {
        public String _class;
        public String _alias;

        @Override
        public String toString() {
            return _class;
        }
    }

    /** The parameters of a component: plain values, and named groups of attribute maps. */
    public static class TServiceParameters {
        public final Map<String, String> _parameters = new HashMap<String, String>();
        public final Map<String, Map<String, Map<String, String>>> _parametersList =
                new HashMap<String, Map<String, Map<String, String>>>();

        public String get(String name) {
            return _parameters.get(name);
        }

        public int getInt(String name, int defaultValue) {
            String value = _parameters.get(name);
            if (value == null) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public boolean getBoolean(String name, boolean defaultValue) {
            String value = _parameters.get(name);
            return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
        }

        /** The attributes of the entry of the group, or null. */
        public Map<String, String> getParameters(String group, String name) {
            Map<String, Map<String, String>> list = _parametersList.get(group);
            return list == null ? null : list.get(name);
        }

        /** The entries of the group by name, in file order, or null. */
        public Map<String, Map<String, String>> getParametersList(String group) {
            return _parametersList.get(group);
        }

        @Override
        public String toString() {
            return _parameters + " " + _parametersList;
        }
    }

    private final List<TServiceComponentClass> serviceComponents = new ArrayList<TServiceComponentClass>();
    private final List<TDatabaseComponentClass> databaseComponents = new ArrayList<TDatabaseComponentClass>();
    private final List<TDatabaseComponentClass> databases = new ArrayList<TDatabaseComponentClass>();
    private String databaseName;

    private TServiceComponentClass currentComponent;
    private Map<String, Map<String, String>> currentGroup;

    /** Reads the configuration with id a_Id from the container (e.g. the app's Resources). */
    public abstract void loadAndParse(Object classContainer, int a_Id);

    public void startElement(String name, Map<String, String> attributes) {
        if ("database".equalsIgnoreCase(name)) {
            databaseName = attributes.get("name");
        } else if ("databasecomponent".equalsIgnoreCase(name)) {
            TDatabaseComponentClass database = new TDatabaseComponentClass();
            database._class = attributes.get("class");
            database._alias = attributes.get("alias");
            databases.add(database);
        } else if ("component".equalsIgnoreCase(name)) {
            currentComponent = new TServiceComponentClass();
            currentComponent._name = attributes.get("name");
            currentComponent._class = attributes.get("class");
            currentComponent._enable = !"false".equalsIgnoreCase(attributes.get("enable"));
            currentComponent._autoStart = "true".equalsIgnoreCase(attributes.get("autostart"));
            if ("true".equalsIgnoreCase(attributes.get("database"))) {
                TDatabaseComponentClass database = new TDatabaseComponentClass();
                database._class = currentComponent._class;
                database._alias = currentComponent._name;
                databaseComponents.add(database);
            }
        } else if (currentComponent != null && "parameters".equalsIgnoreCase(name)) {
            currentGroup = new LinkedHashMap<String, Map<String, String>>();
            currentComponent._parameters._parametersList.put(attributes.get("name"), currentGroup);
        } else if (currentComponent != null && "parameter".equalsIgnoreCase(name)) {
            if (currentGroup != null) {
                currentGroup.put(attributes.get("name"), new HashMap<String, String>(attributes));
            } else {
                currentComponent._parameters._parameters.put(attributes.get("name"), attributes.get("value"));
            }
        }
    }

    public void endElement(String name) {
        if ("component".equalsIgnoreCase(name) && currentComponent != null) {
            serviceComponents.add(currentComponent);
            currentComponent = null;
            currentGroup = null;
        } else if ("parameters".equalsIgnoreCase(name)) {
            currentGroup = null;
        }
    }

    public List<TServiceComponentClass> getServiceComponents() {
        return serviceComponents;
    }

    public List<TDatabaseComponentClass> getDatabaseComponents() {
        return databaseComponents;
    }

    public List<TDatabaseComponentClass> getDatabases() {
        return databases;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}

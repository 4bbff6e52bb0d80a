/*
 * Converts between XML pull-parser events and trees of LCCObject, using a table of prototype
 * objects keyed by XML namespace to learn each property's type. readObject picks the root type
 * from the prototype for the given namespace, creates it reflectively and lets readInto walk the
 * element recursively, turning attributes, text and child elements into typed values. Objects
 * whose "ref" names an id not yet seen are queued and filled by resolveRefs after the pass.
 * writeObject goes the other way, writing an object's attributes, child elements and text
 * according to its property flags, with writeValue handling nested objects and lists.
 */
package com.bridato.serialization;

import com.bridato.kobjects.isodate.IsoDate;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.Log;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DataModelSerializer {
    /**
     * Maps a namespace key to its prototype; the constructor stores one LCCObject per key, and
     * readObject also accepts a Vector of prototypes under a key.
     */
    private Hashtable objects;
    /**
     * Per-read tables: refsById maps each converted refId attribute value to the object that
     * carried it, and pendingRefs holds objects whose ref named an id not yet seen; readObject
     * recreates both, so ids never carry over between documents.
     */
    private Hashtable refsById;
    private Vector pendingRefs;
    private Log log;

    /** Registers the prototype object of each XML namespace the services answer in. */
    public DataModelSerializer(Log log) {
        this.log = log;
        objects = new Hashtable();
        LCCObject[] prototypes = {new com.bridato.lcc.dv.model.DVObject(), new com.bridato.lcc.dv.model.ALTObject(),
                new com.bridato.lcc.dv.ext.model.DVPObject(), new com.bridato.lcc.cs.model.CSObject(),
                new com.bridato.lcc.mm.model.MMObject(), new com.bridato.lcc.atp.model.ATPObject()};
        for (int i = 0; i < prototypes.length; i++) {
            // Keys come from each prototype's getKey; if two prototypes share a key, the later one
            // in the array replaces the earlier.
            objects.put(prototypes[i].getKey(), prototypes[i]);
        }
    }

    public final Object readObject(XmlPullParser parser, Object object, String namespace,
            String tag, String nameProperty) throws IOException,
            XmlPullParserException {
        // These must be fresh before readInto runs, because readInto and resolveRefs both use them
        // and readObject is the only place that assigns them.
        refsById = new Hashtable();
        pendingRefs = new Vector();
        PropertyInfo pi = new PropertyInfo();
        pi.name = tag;
        // If nameProperty is also null, the Hashtable lookup below throws NullPointerException.
        if (namespace == null || namespace.length() == 0) {
            namespace = nameProperty;
        }
        Object o = objects.get(namespace);
        int i;
        // With a Vector entry each prototype is asked in turn; because PropertyInfo starts with
        // type "java.lang.Object", the loop stops at the first non-null prototype unless
        // addProperty clears the type.
        if (o instanceof Vector) {
            Vector vector = (Vector)o;
            i = vector.size();
            for (int j = 0; j < i; j++) {
                LCCObject lccobject = (LCCObject)vector.elementAt(j);
                if (lccobject != null) {
                    lccobject.addProperty(tag, pi);
                    if (pi.type != null) {
                        break;
                    }
                }
            }
        } else {
            LCCObject lccobject1 = (LCCObject)objects.get(namespace);
            if (lccobject1 != null) {
                lccobject1.addProperty(tag, pi);
            }
        }
        String typeString = pi.type;
        // An item type, when set, wins over the type, so a list-valued root yields an instance of
        // its element class.
        if (pi.itemType != null) {
            typeString = pi.itemType;
        }
        // A null type yields an empty LCCObject, and the parser is left where it was.
        if (typeString == null) {
            object = new LCCObject();
        } else {
            try {
                // Reflection needs a public no-argument constructor, and each reflective failure
                // is logged and rethrown as IOException naming the type. Example: an unknown
                // namespace leaves pi.type at "java.lang.Object", so a plain Object is built and
                // the Unknown object type branch throws.
                object = Class.forName(typeString).newInstance();
            } catch (ClassNotFoundException e) {
                log.error("DataModelSerializer", e.getMessage(), e);
                throw new IOException( "Could not find class "+typeString);
            } catch (InstantiationException e) {
                log.error("DataModelSerializer", e.getMessage(), e);
                throw new IOException( "Could not instantiate "+typeString);
            } catch (IllegalAccessException e) {
                log.error("DataModelSerializer", e.getMessage(), e);
                throw new IOException( "IllegalAccessException instantiating "+typeString);
            }
            if (object instanceof LCCObject) {
                LCCObject lccobject2 = (LCCObject)object;
                readInto(parser, lccobject2);
                // resolveRefs runs only after readInto has consumed the whole element, so refs
                // that point forward to an id declared later are filled too.
                resolveRefs();
                object = lccobject2;
            } else {
                throw new IOException(
                        (new StringBuilder()).append("Unknown object type: ")
                                .append(object.getClass().getName())
                                .append(" - ")
                                .append(tag).append(" (")
                                .append(namespace).append(")").toString());
            }
        }
        return object;
    }

    /**
     * Copies the properties of each queued object's target into it; a refId with no matching
     * declaration in the document leaves the object with only what it already had, including the
     * stored refId.
     */
    private void resolveRefs() {
        for (int i = 0; i < pendingRefs.size(); i++) {
            LCCObject lccobject = (LCCObject)pendingRefs.elementAt(i);
            if (refsById.get(lccobject.getValue("refId")) != null) {
                copyProperties((LCCObject)refsById.get(lccobject
                        .getValue("refId")), lccobject);
            }
        }

    }

    /**
     * Fills object from the element at the parser's current START_TAG: attributes first, then
     * leading text, then each child element, recursing for nested objects. It returns with the
     * parser on this element's own END_TAG, or at END_DOCUMENT.
     */
    private void readInto(XmlPullParser parser, LCCObject object) throws IOException, XmlPullParserException {
        String name = parser.getName();
        int count = parser.getAttributeCount();
        for (int index = 0; index < count; index++) {
            String attr = parser.getAttributeName(index);
            Object value = parser.getAttributeValue(index);
            PropertyInfo info = new PropertyInfo();
            try {
                // addProperty fills info with the attribute's declared type; an
                // IndexOutOfBoundsException is logged and the attribute is kept with info's
                // default type.
                object.addProperty(attr, info);
            } catch (IndexOutOfBoundsException e) {
                log.error("DataModelSerializer", e.getMessage(), e);
            }
            // The branches convert by declared type: Date from ISO date-time, Boolean true only
            // for "true" in any case (so "yes" becomes false), and Integer, Long and Double
            // parsed, where bad numbers throw NumberFormatException; other types keep the raw
            // string.
            if ("java.util.Date".equals(info.type)) {
                value = IsoDate.stringToDate(value.toString(), IsoDate.DATE_TIME);
            } else if (info.type == "java.lang.Boolean") {
                value = new Boolean("true"
                        .equalsIgnoreCase(value.toString()));
            } else if (info.type == "java.lang.Integer") {
                value = new Integer(Integer.parseInt(value
                        .toString()));
            } else if (info.type == "java.lang.Long") {
                value = new Long(Long.parseLong(value.toString()));
            } else if (info.type == "java.lang.Double") {
                value = new Double(Double.parseDouble(value
                        .toString()));
            }
            // The id is stored under its converted value, so a later ref finds it only if that ref
            // converts to an equal value; the refId attribute itself is also kept as a value.
            if ("refId".equals(attr)) {
                refsById.put(value, object);
            }
            // A ref to an id already seen copies that object's properties at once; a forward ref
            // is remembered under "refId" and queued for resolveRefs. The ref attribute itself is
            // not stored.
            if ("ref".equals(attr)) {
                if (refsById.get(value) == null) {
                    object.addValue("refId", value);
                    pendingRefs.addElement(object);
                } else {
                    copyProperties((LCCObject)refsById
                            .get(value), object);
                }
            } else {
                object.addValue(attr, value);
            }
        }

        int next = parser.next();
        // Non-blank text right after the start tag becomes elementText,
        // and nextTag then moves to the first child or the end tag.
        if (next == XmlPullParser.TEXT) {
            PropertyInfo pi = new PropertyInfo();
            object.addProperty("elementText", pi);
            Object value = parser.getText().trim();
            // Whitespace-only text stores nothing; nextTag throws XmlPullParserException unless
            // the next event, after any whitespace, is a start or end tag.
            if (value.toString().length() > 0) {
                if (pi.type == "java.util.Date") {
                    value = IsoDate.stringToDate(value.toString(), IsoDate.DATE_TIME);
                } else if (pi.type == "java.lang.Boolean") {
                    value = new Boolean("true".equalsIgnoreCase(value
                            .toString()));
                } else if (pi.type == "java.lang.Integer") {
                    value = new Integer(Integer.parseInt(value.toString()));
                } else if (pi.type == "java.lang.Long") {
                    value = new Long(Long.parseLong(value.toString()));
                } else if (pi.type == "java.lang.Double") {
                    value = new Double(Double.parseDouble(value.toString()));
                }
                object.addValue("elementText", value);
            }
            next = parser.nextTag();
        }
        do {
            // Only an end tag with this element's own name
            // ends the loop.
            if (next == XmlPullParser.END_DOCUMENT) {
                return;
            }
            if (next == XmlPullParser.END_TAG && name.equals(parser.getName())) {
                return;
            }
            // getNamespace returns null for events other than start and end tags, so text and
            // other events between children are skipped here.
            String namespace = parser.getNamespace();
            String currentTag;
            LCCObject child;
            Object value;
            if (namespace == null) {
                next = parser.next();
            } else {
                currentTag = parser.getName();
                PropertyInfo pi = new PropertyInfo();                               
                // The parent's addProperty supplies the declared type of this child tag.
                object.addProperty(currentTag, pi);
                // For a Vector property each child element is one item, so the item type decides
                // what gets built.
                if (pi.type == "java.util.Vector") {
                    PropertyInfo piVector = new PropertyInfo();
                    piVector.name = currentTag;
                    piVector.namespace = namespace;
                    pi.type = pi.itemType;
                }
                // For a generic Object or Refs property, the namespace's prototype is asked about
                // the tag, and its type is used if it names the property; at depth 1 a missing
                // type becomes LCCObject.
                if ("java.lang.Object".equals(pi.type) || "com.bridato.lcc.sng.model.Refs".equals(pi.type)) {
                    PropertyInfo piObject = new PropertyInfo();
                    if (piObject.name == null) {
                        child = (LCCObject)objects.get(namespace);
                        if (child != null) {
                            child.addProperty(currentTag, piObject);
                        }
                    }
                    if (piObject.name != null) {
                        pi.type = piObject.type;
                    }
                    if (pi.type == null && parser.getDepth() == 1) {
                        pi.type = "com.bridato.lcc.LCCObject";
                    }
                }
                // instantiate gives null for a null type, zero or false for number and Boolean
                // types, and a reflective instance otherwise; the result selects one of the three
                // paths below.
                Object subObject = instantiate(pi.type);
                if (subObject instanceof LCCObject) {
                    child = (LCCObject)subObject;
                    readInto(parser, child);
                    // Children of a "refs" element are read, so their refIds are registered, but
                    // the element itself is not added to the parent.
                    if (!"refs".equals(currentTag)) {
                        object.addValue(currentTag, child);
                    }
                } else if ("java.lang.Object".equals(pi.type)) {
                    // A property still typed "java.lang.Object" is kept as the raw XML text of its
                    // whole subtree via addTag.
                    StringBuffer xmlStr = new StringBuffer();
                    appendXml(parser, xmlStr, "", null);
                    object.addTag(xmlStr.toString());
                } else {
                    // Scalar path: next moves to the text, which is trimmed and converted by
                    // declared type. The following next steps onto the child's end tag, and the
                    // loop's next moves past it. A null text stores only an empty string, and only
                    // for String properties.
                    parser.next();
                    String rawValue = parser.getText();
                    if (rawValue != null) {
                        Object value2 = rawValue.trim();
                        if (pi.type == "java.util.Date") {
                            value = IsoDate.stringToDate(value2.toString(), IsoDate.DATE_TIME);
                        } else if (pi.type == "java.lang.Boolean") {
                            value = new Boolean("true"
                                    .equalsIgnoreCase(value2.toString()));
                        } else if (pi.type == "java.lang.Integer") {
                            value = new Integer(Integer
                                    .parseInt(value2.toString()));
                        } else if (pi.type == "java.lang.Long") {
                            value = new Long(Long.parseLong(value2.toString()));
                        } else if (pi.type == "java.lang.Double") {
                            value = new Double(Double.parseDouble(value2.toString()));
                        } else {
                            value = value2;
                        }
                        object.addValue(currentTag, value);
                        parser.next();
                    } else if (pi.type == "java.lang.String") {
                        object.addValue(currentTag, "");
                    }
                }
                next = parser.next();
            }
        } while (true);
    }

    /**
     * Adds every non-null value of the source object to the target; a Vector is added item by item
     * under the same key, and the items themselves are passed, not copied.
     */
    private static void copyProperties(LCCObject object, LCCObject object1) {
        String keys[] = object.getTags();
        for (int i = 0; i < keys.length; i++) {
            Object value = object.getValue(keys[i]);
            if (value instanceof Vector) {
                Vector vector = (Vector)value;
                int j = vector.size();
                for (int k = 0; k < j; k++) {
                    object1.addValue(keys[i], vector.elementAt(k));
                }

            } else if (value != null) {
                object1.addValue(keys[i], value);
            }
        }
    }

    /**
     * Writes the element at the current START_TAG and its whole subtree as indented text, one tab
     * per level, consuming events up to its own END_TAG.
     */
    private void appendXml(XmlPullParser parser, StringBuffer xml, String indent, String defaultnamespace)
            throws XmlPullParserException, IOException {
        String localName = parser.getName();
        String namespace = parser.getNamespace();
        xml.append(indent);
        xml.append('<');
        xml.append(localName);
        // xmlns is written only where the namespace differs from the enclosing one; the first call
        // passes null, so the outer element always declares a non-null namespace.
        if (namespace != null && !namespace.equals(defaultnamespace)) {
            xml.append((new StringBuilder()).append(" xmlns=\"").append(namespace).append("\"").toString());
        }
        int count = parser.getAttributeCount();
        for (int index = 0; index < count; index++) {
            String attr = parser.getAttributeName(index);
            String value = parser.getAttributeValue(index);
            xml.append(' ');
            xml.append(attr);
            xml.append('=');
            xml.append('"');
            xml.append(escapeXml(value));
            xml.append('"');
        }

        // START_TAG is 2, and 2 & 3 = 2, so no slash is written; END_TAG is 3, and 3 & 3 = 3,
        // which writes the empty-element form and returns below.
        if ((parser.getEventType() & 3) == 3) {
            xml.append('/');
        }
        xml.append('>');
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            return;
        }
        int nextType = parser.next();
        do {
            if (nextType == XmlPullParser.START_TAG) {
                if (xml.charAt(xml.length() - 1) != '\n') {
                    xml.append('\n');
                }
                // Nested elements are written recursively and consume their own end tags, so a
                // same-named descendant cannot end this element early.
                appendXml(parser, xml, indent + "\t", namespace);
                xml.append('\n');
            } else if (nextType == XmlPullParser.END_TAG && localName.equals(parser.getName())) {
                if (xml.charAt(xml.length() - 1) == '\n') {
                    xml.append(indent);
                }
                xml.append('<');
                xml.append('/');
                xml.append(localName);
                xml.append('>');
                return;
            }
            // Whitespace-only text is dropped, and other text is trimmed and escaped.
            if (nextType == XmlPullParser.TEXT && !parser.isWhitespace()) {
                xml.append(escapeXml(parser.getText().trim()));
            }
            nextType = parser.next();
        } while (true);
    }

    /**
     * Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; apostrophes pass through, which suits
     * the double-quoted attribute values written above.
     */
    private static String escapeXml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Numeric and Boolean types get fixed placeholder values because they lack a no-argument
     * constructor; a reflective failure is logged and rethrown as IOException with the cause's
     * message.
     */
    private Object instantiate(String typeName) throws IOException {
        if (typeName == null) {
            return null;
        }
        if (typeName == "java.lang.Integer") {
            return new Integer(0);
        }
        if (typeName == "java.lang.Long") {
            return new Long(0L);
        }
        if (typeName == "java.lang.Double") {
            return new Double(0.0D);
        }
        if (typeName == "java.lang.Boolean") {
            return Boolean.FALSE;
        }
        try {
            return Class.forName(typeName).newInstance();
        } catch (ClassNotFoundException e) {
            log.error("DataModelSerializer", e.getMessage(), e);
            throw new IOException(e.getMessage());
        } catch (InstantiationException e) {
            log.error("DataModelSerializer", e.getMessage(), e);
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            log.error("DataModelSerializer", e.getMessage(), e);
            throw new IOException(e.getMessage());
        }
    }

    public final void writeObject(XmlSerializer serializer, LCCObject lccobject, PropertyInfo pi) throws IOException {
        // Without a tag name, one is derived from the type with its first letter lowercased, e.g.
        // type "Channel" gives "channel", and an empty type throws
        // StringIndexOutOfBoundsException. Each registered prototype is then asked, in unspecified
        // Hashtable order, until one names the property; getPrefix with true makes sure its
        // namespace has a prefix.
        if (pi == null || pi.name == null) {
            if (pi == null) {
                pi = new PropertyInfo();
                pi.namespace = lccobject.getKey();
            }
            String tag = lccobject.getType();
            String name = (new StringBuilder()).append(tag.substring(0, 1).toLowerCase()).append(tag.substring(1)).toString();
            Enumeration e = objects.keys();
            System.err.println((new StringBuilder()).append("Looking for name: ").append(name).toString());
            do {
                if (!e.hasMoreElements()) {
                    break;
                }
                String namespace = e.nextElement().toString();
                LCCObject refobj = (LCCObject)objects.get(namespace);
                System.err.println((new StringBuilder()).append("Checking: ").append(refobj.getKey()).toString());
                refobj.addProperty(name, pi);
 
                if(pi.name != null) {
                	String refNamespace = refobj.getKey();
                	pi.namespace = refNamespace;
                	serializer.getPrefix(refNamespace, true);
                	break;
	
                }          
            } while (true);
        }
        // The passes below follow XmlSerializer's rule that attributes must come straight after
        // startTag: values flagged 0x10 become attributes first, flag 8 values child elements
        // next, and flag 0x20 values text last; nulls are skipped and Dates use ISO date-time.
        serializer.startTag(pi.namespace, pi.name);
        String tags[] = lccobject.getTags();
        int len = tags.length;
        for (int i = 0; i < len; i++) {
            PropertyInfo pi2 = new PropertyInfo();
            // pi2 is fresh for every tag because addProperty fills in the info passed to it.
            lccobject.addProperty(tags[i], pi2);
            if ((pi2.flags & 0x10) == 16 && lccobject.getValue(tags[i]) != null) {
                Object value = lccobject.getValue(tags[i]);
                if (pi2.type == "java.util.Date") {
                    value = IsoDate.dateToString((Date)value, IsoDate.DATE_TIME);
                }
                serializer.attribute(null, pi2.name, value.toString());
            }
        }

        for (int i = 0; i < len; i++) {
            PropertyInfo pi2 = new PropertyInfo();
            lccobject.addProperty(tags[i], pi2);
            if ((pi2.flags & 8) == 8 && lccobject.getValue(tags[i]) != null) {
                writeValue(serializer, lccobject.getValue(tags[i]), pi2);
            }
        }

        for (int i = 0; i < len; i++) {
            PropertyInfo pi2 = new PropertyInfo();
            lccobject.addProperty(tags[i], pi2);
            if ((pi2.flags & 0x20) == 32 && lccobject.getValue(tags[i]) != null) {
                if (pi2.type == "java.util.Date") {
                    serializer.text(IsoDate.dateToString((Date)lccobject.getValue(tags[i]), IsoDate.DATE_TIME));
                } else {
                    serializer.text(lccobject.getValue(tags[i]).toString());
                }
            }
        }

        // Any extra values held in getValues are then written as elements named by their key, in
        // the object's own namespace.
        if (lccobject.getValues() != null) {
            Enumeration e = lccobject.getValues().keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                Object value = lccobject.getValues().get(key);
                PropertyInfo pi2 = new PropertyInfo();
                pi2.name = (String)key;
                pi2.namespace = lccobject.getKey();
                writeValue(serializer, value, pi2);
            }
        }
        serializer.endTag(pi.namespace, pi.name);
    }

    /**
     * Null writes nothing; an LCCObject becomes a nested element under pi's name. Each item of a
     * Vector is written with the same pi, so a list becomes repeated sibling elements, and any
     * other value becomes an element holding its toString text.
     */
    private void writeValue(XmlSerializer serializer, Object value, PropertyInfo pi) throws IOException {
        if (value != null) {
            if (value instanceof LCCObject) {
                writeObject(serializer, (LCCObject) value, pi);
                return;
            }
            if (value instanceof Vector) {
                Vector v = (Vector) value;
                int len = v.size();
                for (int j = 0; j < len; j++) {
                    Object value2 = v.elementAt(j);
                    if (value2 instanceof LCCObject) {
                        writeObject(serializer, (LCCObject) v.elementAt(j),
                                pi);
                    } else {
                        writeValue(serializer, value2, pi);
                    }
                }
                return;
            } else {
                serializer.startTag(pi.namespace, pi.name);
                serializer.text(value.toString());
                serializer.endTag(pi.namespace, pi.name);
                return;
            }
        }

    }
    
}

/*
 * Supplies device identity and data-format rules to the sync engine. init must run first: it
 * stores the Context, the telephony service and the device key, which getDeviceId relies on.
 * getDeviceId then settles on an identifier and caches it in the instance, preferring a prefixed
 * IMEI over a generated or platform id. The static addFieldDefinitions registers each object
 * type's property names, components and attribute bit masks on a BFields list against numeric
 * field ids. The birthday methods convert between epoch millis, yyyy-MM-dd text and yyyyMMdd text,
 * carrying a yearless date as year 1604 in millis and as --MM-dd or a leading 0- year in text.
 */
package com.vallevel.sync.client.devices.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.pim.BFields;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.device.DeviceTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Android device.
 */
public class AndroidDevice {

    /**
     * Component order for the structured name; addFieldDefinitions attaches it to field 106 only
     * when that field carries N.
     */
    private static final String[] nameComponents = {
            "LASTNAME",
            "FIRSTNAME",
            "MIDDLENAME",
            "PREFIX",
            "SUFFIX"
    };

    /**
     * Component order for ADR, attached to field 100.
     */
    private static final String[] addressComponents = {
            "POBOX",
            "EXTENDED",
            "STREET",
            "CITY",
            "STATE",
            "POSTAL",
            "COUNTRY"
    };

    private static final String[] organizationComponents = {
            "NAME"
    };

    private static boolean debug = CoreConfig.DEBUG && false;

    private Context context;
    private TelephonyManager telephonyManager;
    /**
     * Cached result of getDeviceId; while it is null or empty, the next call computes it again.
     */
    private String deviceId = null;
    private String deviceKey;
    /**
     * Prefixed IMEI, fetched at most once per instance; once set, it takes precedence over any
     * deviceId settled earlier.
     */
    private String imei;

    /**
     * Device initializer
     *
     * @param context To use for fetching the device elements
     */
    public final void init(Context context) {
        this.context = context;
        telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Read once here; getDeviceId uses it to build the emulator id, so init must run before
        // getDeviceId.
        deviceKey = DeviceTools.getDeviceKey();
        if (CoreConfig.DEBUG)
            Log.d(CoreConfig.serviceName, "AndroidDevice - DeviceKey = " + deviceKey);
    }

    /**
     * Returns the key from the device.
     * Device keys must be unique to each device.
     *
     * @return The device key
     */
    public final String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public final String getDeviceKey() {
        return deviceKey;
    }

    /**
     * Adds the field definitions for the given object type.
     *
     * @param pim  the pim list with the supported fields
     * @param list The fields list
     * @param objectType object type
     */
    public static void addFieldDefinitions(PIMList pim, BFields list, int objectType) {
        // Object type 5 adds the contact fields, 0 to 3 the calendar fields and 6 the task fields;
        // any other value leaves the list unchanged.
        switch (objectType) {

            // ******************************************************************
            // Standard definition of the contact
            // ******************************************************************
            case 5: {
                // A null pim takes the else branch, so 106 becomes N with the name components and
                // 105 becomes FN; only a pim that lacks 106 puts N on 105 alone, with no FN.
                if ((pim != null) && !pim.isSupportedField(106)) {
                    list.addField(105, "N");
                } else {
                    list.addField(106, "N");
                    list.setComponents(106, nameComponents);
                    list.addField(105, "FN");
                }

                list.addField(107, "X-NICKNAME");
                list.addField(122, "X-PHONETIC-FIRST-NAME");
                list.addField(123, "X-PHONETIC-LAST-NAME");
                list.addField(124, "X-PHONETIC-MIDDLE-NAME");

                list.addField(101, "BDAY");
                list.addField(118, "X-ANNIVERSARY");
                list.addField(116, "TITLE");
                list.addField(1315, "X-FAVORITE");

                list.addField(109, "ORG");
                list.setComponents(109, organizationComponents);

                list.addField(100, "ADR");
                list.setComponents(100, addressComponents);
                // The masks 8, 512 and 32 are the type bits for HOME, WORK and X-OTHER; they are
                // reused for TEL, EMAIL and URL and, combined with service bits, for IMPP.
                list.addAttributes(100, 8, "HOME");
                list.addAttributes(100, 512, "WORK");
                list.addAttributes(100, 32, "X-OTHER");
                list.setPreferred(100, true);

                list.addField(114, "TEL");
                list.addAttributes(114, 8, "HOME,VOICE");
                // Combined masks are bitwise ORs: 12 = 8 | 4 pairs HOME with FAX, and the same 4
                // appears in 516 = 512 | 4 and 36 = 32 | 4. Likewise 4608 = 512 | 4096 joins WORK
                // with the X-MAIN bit that is registered alone below.
                list.addAttributes(114, 12, "HOME,FAX");
                list.addAttributes(114, 512, "WORK,VOICE");
                list.addAttributes(114, 516, "WORK,FAX");
                list.addAttributes(114, 528, "WORK,CELL");
                list.addAttributes(114, 576, "WORK,PAGER");
                list.addAttributes(114, 4608, "WORK,X-MAIN");
                list.addAttributes(114, 32, "X-OTHER,VOICE");
                list.addAttributes(114, 36, "X-OTHER,FAX");
                list.addAttributes(114, 131072, "X-CUSTOM");
                list.addAttributes(114, 1, "X-UNTYPED,X-ASSISTANT");
                list.addAttributes(114, 2, "X-UNTYPED,CAR");
                list.addAttributes(114, 16, "X-IPHONE");
                list.addAttributes(114, 16, "X-UNTYPED,CELL");
                list.addAttributes(114, 64, "X-UNTYPED,PAGER");
                list.addAttributes(114, 1024, "X-UNTYPED,ISDN");
                list.addAttributes(114, 2048, "X-UNTYPED,X-CALLBACK");
                list.addAttributes(114, 4096, "X-MAIN");
                list.addAttributes(114, 8192, "X-UNTYPED,X-RADIO");
                list.addAttributes(114, 16384, "X-UNTYPED,X-TELEX");
                list.addAttributes(114, 32768, "X-UNTYPED,X-TTYTDD");
                list.addAttributes(114, 65536, "X-UNTYPED,X-MMS");
                list.setPreferred(114, true);

                list.addField(103, "EMAIL");
                list.addAttributes(103, 8, "HOME");
                list.addAttributes(103, 512, "WORK");
                list.addAttributes(103, 32, "X-OTHER");
                list.addAttributes(103, 16, "X-UNTYPED,CELL");
                list.addAttributes(103, 131072, "X-CUSTOM");
                list.setPreferred(103, true);

                list.addField(117, "URL");
                list.addAttributes(117, 8, "HOME");
                list.addAttributes(117, 512, "WORK");
                list.addAttributes(117, 32, "X-OTHER");
                list.addAttributes(117, 1, "HOMEPAGE");
                list.setPreferred(117, true);

                list.addField(108, "NOTE");
                list.addField(110, "PHOTO");
                list.addAttributes(110, 1, "JPEG");
                list.addAttributes(110, 2, "PNG");

                list.addField(1100, "IMPP");
                // Each IMPP mask is a service bit ORed with a type bit: 1048584 = 1048576 | 8 is
                // that service under HOME, 1049088 = 1048576 | 512 under WORK and 1048608 =
                // 1048576 | 32 under X-OTHER.
                list.addAttributes(1100, 1048584, "HOME,AIM");
                list.addAttributes(1100, 8388616, "HOME,MSN");
                list.addAttributes(1100, 67108872, "HOME,YAHOO");
                list.addAttributes(1100, 1073741832, "HOME,SKYPE");
                list.addAttributes(1100, 536870920, "HOME,QQ");
                list.addAttributes(1100, 268435464, "HOME,GTALK");
                list.addAttributes(1100, 2097160, "HOME,ICQ");
                list.addAttributes(1100, 4194312, "HOME,JABBER");
                // The highest service bit is the int sign bit, so -2147483640 is Integer.MIN_VALUE
                // | 8, which reads as 0x80000008 unsigned.
                list.addAttributes(1100, -2147483640, "HOME,NETMEETING");
                list.addAttributes(1100, 1049088, "WORK,AIM");
                list.addAttributes(1100, 8389120, "WORK,MSN");
                list.addAttributes(1100, 67109376, "WORK,YAHOO");
                list.addAttributes(1100, 1073742336, "WORK,SKYPE");
                list.addAttributes(1100, 536871424, "WORK,QQ");
                list.addAttributes(1100, 268435968, "WORK,GTALK");
                list.addAttributes(1100, 2097664, "WORK,ICQ");
                list.addAttributes(1100, 4194816, "WORK,JABBER");
                list.addAttributes(1100, -2147483136, "WORK,NETMEETING");
                list.addAttributes(1100, 1048608, "X-OTHER,AIM");
                list.addAttributes(1100, 8388640, "X-OTHER,MSN");
                list.addAttributes(1100, 67108896, "X-OTHER,YAHOO");
                list.addAttributes(1100, 1073741856, "X-OTHER,SKYPE");
                list.addAttributes(1100, 536870944, "X-OTHER,QQ");
                list.addAttributes(1100, 268435488, "X-OTHER,GTALK");
                list.addAttributes(1100, 2097184, "X-OTHER,ICQ");
                list.addAttributes(1100, 4194336, "X-OTHER,JABBER");
                list.addAttributes(1100, -2147483616, "X-OTHER,NETMEETING");

                // Untyped IMPP entries use 262144 as their type bit, for example 1310720 = 1048576
                // | 262144.
                list.addAttributes(1100, 1310720, "X-UNTYPED,AIM");
                list.addAttributes(1100, 8650752, "X-UNTYPED,MSN");
                list.addAttributes(1100, 67371008, "X-UNTYPED,YAHOO");
                list.addAttributes(1100, 1074003968, "X-UNTYPED,SKYPE");
                list.addAttributes(1100, 537133056, "X-UNTYPED,QQ");
                list.addAttributes(1100, 268697600, "X-UNTYPED,GTALK");
                list.addAttributes(1100, 2359296, "X-UNTYPED,ICQ");
                list.addAttributes(1100, 4456448, "X-UNTYPED,JABBER");
                list.addAttributes(1100, -2147221504, "X-UNTYPED,NETMEETING");
                // 131072 marks a custom type here, as it does for TEL, EMAIL, X-RELATED and
                // X-DATE.
                list.addAttributes(1100, 131072, "X-CUSTOM");
                list.setPreferred(1100, true);

                list.addField(1400, "X-LABEL");
                list.addField(1410, "X-SYNCACCOUNT-ID");
                list.addField(125, "X-RELATED");
                list.addAttributes(125, 1, "ASSISTANT");
                list.addAttributes(125, 2, "BROTHER");
                list.addAttributes(125, 4, "CHILD");
                list.addAttributes(125, 8, "DOMESTIC_PARTNER");
                list.addAttributes(125, 16, "FATHER");
                list.addAttributes(125, 32768, "FRIEND");
                list.addAttributes(125, 64, "MANAGER");
                list.addAttributes(125, 65536, "MOTHER");
                list.addAttributes(125, 512, "PARENT");
                list.addAttributes(125, 1024, "PARTNER");
                list.addAttributes(125, 2048, "REFERRED_BY");
                list.addAttributes(125, 4096, "RELATIVE");
                list.addAttributes(125, 8192, "SISTER");
                list.addAttributes(125, 16384, "SPOUSE");
                list.addAttributes(125, 131072, "CUSTOM");

                list.addField(126, "X-DATE");
                list.addAttributes(126, 32, "OTHER");
                list.addAttributes(126, 131072, "CUSTOM");

            }
            break;

            // Calendar entries
            case 0:
            case 1:
            case 2:
            case 3: {
                // Object types 0 to 3 share one set, and its ids reuse numbers from the contact
                // set with other meanings, so a field id is only meaningful together with its
                // object type.
                list.addField(106, "DTSTART");
                list.addField(102, "DTEND");
                list.addField(107, "SUMMARY");
                list.addField(104, "DESCRIPTION");
                list.addField(101, "CLASS");
                list.addField(100, "AALARM");
                list.addField(103, "LOCATION");
                list.addField(105, "LAST-MODIFIED");

                // Recurrence and entry-type properties go through addExtendedField with ids from
                // 1100 up, apart from the 100-range ids added with addField.
                list.addExtendedField(1100, "RRULE");
                list.addExtendedField(1102, "EXDATE");

                list.addExtendedField(1101, "X-UNTIMED");
                list.addExtendedField(1103, "X-ENTRYTYPE");

                list.addField(109, "ATTENDEE");
                list.addAttributes(109, 64, "EMAIL");
                list.addAttributes(109, 16, "X-CN");
                list.addAttributes(109, 8, "EXPECT");
                list.addAttributes(109, 2, "ROLE");
                list.addAttributes(109, 4, "STATUS");
                list.addAttributes(109, 32, "RSVP");
                list.addField(110, "SEQUENCE");
                list.addField(111, "DTSTAMP");
                list.addField(112, "SEQUENCE");
                list.addField(113, "X-IS-INVITATION");
                list.addField(114, "X-IS-INVITATION-SEND");
            }
            break;

            // Tasks
            case 6: {
                // Tasks again reuse ids 100 to 107, under their own property names.
                list.addField(103, "DUE");
                list.addField(107, "SUMMARY");
                list.addField(104, "DESCRIPTION");
                list.addField(100, "CLASS");
                list.addField(105, "PRIORITY");
                list.addField(102, "COMPLETED");
                list.addField(101, "STATUS");
                list.addField(106, "LAST-MODIFIED");
            }
            break;

            default:
                break;
        }
    }

    /**
     * Works in two steps: first it tries to fetch the IMEI, then it picks deviceId from what is
     * known. Emulators, detected by model name, never query the IMEI; neither do devices
     * DeviceTools.isTablet reports as tablets, nor a null TelephonyManager.
     */
    public final String getDeviceId() {
        boolean isEmulator = false;
        if (telephonyManager != null) {
            if ((Build.MODEL != null)
                    && (Build.MODEL.equalsIgnoreCase("google_sdk") || Build.MODEL.equalsIgnoreCase("sdk")))
                isEmulator = true;

            // Try to get the IMEI first
            if (TextUtils.isEmpty(imei) && !isEmulator && !DeviceTools.isTablet(context)) {
                // The call can throw, for example SecurityException when the phone-state
                // permission is missing. The error is logged and the id falls back to the paths
                // below.
                try {
                    String deviceIdIMEI = telephonyManager.getDeviceId();
                    if (!TextUtils.isEmpty(deviceIdIMEI)) {
                        // The prefix keeps an IMEI-based id distinguishable from an ANDROID_ID or
                        // generated id; an empty result leaves imei null.
                        imei = "IMEI.V:" + deviceIdIMEI;
                    }
                } catch (Exception e) {
                    Log.e(CoreConfig.serviceName, "AndroidDevice - getDeviceId: exception ", e);
                }
            }
        } else {
            if (CoreConfig.DEBUG)
                Log.d(CoreConfig.serviceName, "AndroidDevice - getDeviceId - TelephonyManager NULL");
        }

        // With no id yet, an IMEI wins. Otherwise an emulator gets a hash of deviceKey plus the
        // current time, and any other device gets ANDROID_ID. ANDROID_ID may be null, which leaves
        // deviceId to be recomputed on the next call.
        if ((deviceId == null) || (deviceId.length() == 0)) {
            if (imei == null) {
                if ((Build.MODEL != null) &&
                        (Build.MODEL.equalsIgnoreCase("google_sdk") || Build.MODEL.equalsIgnoreCase("sdk"))) {
                    // The time makes the hash differ with each computation, for example between
                    // two AndroidDevice instances; within one instance the cached field keeps it
                    // stable.
                    deviceId = Integer.toString((deviceKey + "/" + Long.toString(System.currentTimeMillis())).hashCode());
                } else {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else {
                deviceId = imei;
            }
        } else {
            // An id settled before the IMEI was readable is replaced as soon as imei is set, so
            // callers can see the id change between calls; the comparison ignores case.
            if ((imei != null) && (deviceId.compareToIgnoreCase(imei) != 0)) {
                deviceId = imei;
            }
        }
        if (debug)
            Log.d(CoreConfig.serviceName, "SYNC - getDeviceId _deviceId " + deviceId);
        return deviceId;
    }

    // The HTC launcher check comes first, then manufacturer, model and locale decide
    public static boolean usesLegacyBirthdayFormat(Context context) {
        String manufacturer = DeviceTools.getManufacturer();
        String model = DeviceTools.getModel();

        if (isHtcLauncherInstalled(context)) {
            return true;
        }

        // The branches differ only in which manufacturer or model strings return true whatever the
        // locale. Every other device, the default included, returns true unless the default locale
        // equals Locale.FRANCE or Locale.FRENCH exactly, so fr_CA still gives true.
        if (manufacturer.equalsIgnoreCase("samsung") || manufacturer.contains("samsung")) {
            return (!Locale.getDefault().equals(Locale.FRANCE) && !Locale.getDefault().equals(Locale.FRENCH));
        } else if (model.equalsIgnoreCase("nexus one") || model.contains("nexus one")) {
            return (!Locale.getDefault().equals(Locale.FRANCE) && !Locale.getDefault().equals(Locale.FRENCH));
        } else if (manufacturer.contains("sony")) {
            return true;
        } else if (manufacturer.contains("semc")) {
            return true;
        } else if (manufacturer.contains("motorola")) {
            return (!Locale.getDefault().equals(Locale.FRANCE) && !Locale.getDefault().equals(Locale.FRENCH));
        } else {
            return (!Locale.getDefault().equals(Locale.FRANCE) && !Locale.getDefault().equals(Locale.FRENCH));
        }
    }

    /**
     * Reads the year in the default time zone and calendar, as formatBirthday and parseBirthday
     * do, so all three agree on which values count as year 1604.
     */
    private static boolean isYear1604(long birthday) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birthday);
        int year = cal.get(Calendar.YEAR);
        if (year == 1604) {
            if (CoreConfig.DEBUG)
                Log.d(CoreConfig.serviceName, "SYNC - birth year : " + year);
            return true;
        }
        return false;
    }

    /**
     * Devices that pass this manufacturer, SDK and model test store the birthday as epoch millis
     * text, with year 1604 first moved to year 0, which a lenient GregorianCalendar keeps as 1 BC.
     * All other devices get text: a 1604 date such as 15 March 1604 gives "--03-15", and any other
     * date gives yyyy-MM-dd, such as "1980-03-15".
     */
    public static String formatBirthday(long birthday) {
        boolean isMotoDefy = DeviceTools.getManufacturer().contains("motorola") && (VersionTools.getSdkVersion() < 19)
                && !"mb886".equalsIgnoreCase(DeviceTools.getModel());

        if (isMotoDefy) {
            // we can have a bday with 1604 year
            if (isYear1604(birthday)) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(birthday);
                cal.set(Calendar.YEAR, 0);
                birthday = cal.getTimeInMillis();
            }
            return Long.toString(birthday);
        } else {
            if (isYear1604(birthday)) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(birthday);
                cal.set(Calendar.YEAR, 0);
                birthday = cal.getTimeInMillis();
                return new SimpleDateFormat("--MM-dd", Locale.getDefault()).format(new Date(birthday));
            } else
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(birthday));
        }
    }

    public static long parseBirthday(String birthday) {
        long longBirthday = 0;
        Calendar cal = Calendar.getInstance();
        // This test lacks formatBirthday's model exclusion, so on that model the text written by
        // formatBirthday fails Long.parseLong; the NumberFormatException is logged and the text
        // patterns below are used.
        boolean isMotoDefy = DeviceTools.getManufacturer().contains("motorola")
                && (VersionTools.getSdkVersion() < 19);
        if (isMotoDefy) {
            try {
                longBirthday = Long.parseLong(birthday);

                Calendar calTemp = Calendar.getInstance();
                calTemp.setTimeInMillis(longBirthday);
                // Year 0 set by formatBirthday reads back as year 1 BC under a lenient
                // GregorianCalendar, hence both checks. Such values are restored to AD 1604 with
                // month, day and time kept.
                boolean is1604 = (calTemp.get(Calendar.YEAR) == 0)
                        || ((calTemp.get(Calendar.ERA) == GregorianCalendar.BC) && (calTemp.get(Calendar.YEAR) == 1));
                if (is1604) { // Year set to zero if 1604
                    cal.setTimeInMillis(Long.parseLong(birthday));
                    cal.set(Calendar.ERA, GregorianCalendar.AD);
                    cal.set(Calendar.YEAR, 1604);
                } else {
                    cal.setTimeInMillis(longBirthday);
                }

                return cal.getTimeInMillis();
            } catch (NumberFormatException e) {
                Log.e(CoreConfig.serviceName, "AndroidDevice - birthdayFromDeviceFormat", e);
            }
        }
        longBirthday = 0;
        // Text path: yyyy-MM-dd is tried first, so "1980-03-15" gives local midnight of that day.
        // If that pattern throws, --MM-dd is tried and the year set to 1604; if that also throws,
        // the outer catch logs and 0 is returned.
        try {
            String dateFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            SimpleDateFormat sdfWithout = new SimpleDateFormat("--MM-dd", Locale.getDefault());
            Date parsedDate = null;
            try {
                parsedDate = sdf.parse(birthday);
            } catch (ParseException e) {
                Log.w("AndroidDevice - ", "No year in " + birthday);
                // With no year in the pattern the parse lands in 1970; only the year is then
                // overwritten, so "--03-15" gives 15 March 1604 at local midnight.
                cal.setTimeInMillis(sdfWithout.parse(birthday).getTime());
                cal.set(Calendar.YEAR, 1604);
                return cal.getTimeInMillis();
            }
            if (parsedDate != null)
                longBirthday = parsedDate.getTime();
        } catch (ParseException e) {
            Log.e(CoreConfig.serviceName, "AndroidDevice - error parsing birthday");
        }
        return longBirthday;
    }

    /**
     * Checks once whether the HTC launcher package is installed and caches the answer.
     *
     * @param context The current context
     * @return true if the HTC launcher is installed
     */
    private static boolean isHtcLauncherInstalled(Context context) {
        boolean result = false;
        // The flag is set before the lookup, so the package manager is queried at most once per
        // process; later calls return the stored answer whatever Context they pass.
        if (!htcLauncherChecked) {
            htcLauncherChecked = true;
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo("com.htc.launcher", 0);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                result = false;
            }
            htcLauncherPresent = result;
        } else
            result = htcLauncherPresent;
        return result;
    }

    /**
     * Holds the cached answer and is meaningful only once htcLauncherChecked is true.
     */
    private static boolean htcLauncherPresent = false;
    private static boolean htcLauncherChecked = false;

    /**
     * Converts a yyyy-MM-dd birthday (year 0 written as "0-") to yyyyMMdd,
     * with year 0 becoming 1604.
     *
     * @return The birthday without separators
     */
    public static String toDeviceBirthday(String value) {
        String bdayFromDev = value;
        // detect year 0
        if (value.startsWith("0-")) {
            // For "0-03-15", substring(1) keeps "-03-15", giving "1604-03-15" and then "16040315"
            // once the dashes go; a plain "1980-03-15" just becomes "19800315".
            bdayFromDev = "1604" + bdayFromDev.substring(1);
        }
        bdayFromDev = bdayFromDev.replace("-", "");

        return bdayFromDev;
    }

    /**
     * Converts a yyyyMMdd birthday to yyyy-MM-dd, with year 1604 written as "0-".
     * Values that are not 8 characters long are returned unchanged.
     *
     * @return The birthday with separators
     */
    public static String fromDeviceBirthday(String value) {
        if (value.length() != 8)
            return value;

        StringBuilder bday = new StringBuilder();
        // detect year 1604 and change it for android
        if (value.startsWith("1604")) {
            // "16040315" builds "0-03-15", the form toDeviceBirthday turns back into "16040315";
            // "19800315" gives "1980-03-15".
            bday.append("0-").append(value.substring(4, 6)).append("-").append(value.substring(6));
        } else {
            bday.append(value.substring(0, 4)).append("-").append(value.substring(4, 6)).append("-").append(value.substring(6));
        }

        return bday.toString();
    }

    /**
     * These ids match the EMAIL, TEL, IMPP, X-RELATED and X-DATE fields of object type 5. The
     * check takes no object type, so under the calendar types the same numbers name other fields.
     */
    public static boolean hasAttributes(int field) {
        switch (field) {
            case 103:
            case 114:
            case 1100:
            case 125:
            case 126:
                return true;
            default:
                return false;
        }
    }
}

package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StatFs;

import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.TransferableCategory;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Helpers of the phone-to-phone screens: the pairing key made from the PIN (the old phone shows
 * the PIN, the new phone's user types it, and both derive the same key), the device's address and
 * network, free space and folders, and the formatting of sizes and times.
 */
public class MobileContentTransferUtils {

    private static final String[] MESSAGE_CATEGORIES = {"messages.sync", "sms.sync", "mms.sync", "mms.sync.attachments"};
    private static final String[] SPECIAL_CATEGORIES = {"settings.sync", "shortcuts.sync"};

    private final Context context;

    @Inject
    public MobileContentTransferUtils(Context context) {
        this.context = context;
    }

    /**
     * The key both phones use for the session: the SHA-256 of the PIN's digits in hex, 16
     * characters long (an AES-128 passphrase), or 32 when strong. Null for a PIN without digits.
     */
    public static String createEncryptionKey(String pin, boolean strong) {
        String digits = pin == null ? "" : pin.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(digits.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.substring(0, strong ? 32 : 16);
        } catch (Exception e) {
            return null;
        }
    }

    /** The key of the code the user typed on the new phone (spaces and dashes are ignored). */
    public static String parseAccessCode(String accessCode, boolean strong) {
        return createEncryptionKey(accessCode, strong);
    }

    /** For example 512 B, 1.5 KB, 20.0 MB, 3.25 GB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        return String.format(Locale.US, "%.2f GB", mb / 1024.0);
    }

    /** A duration in milliseconds as h:mm:ss, or m:ss under an hour. */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    public static boolean isMessagesCategory(String category) {
        return contains(MESSAGE_CATEGORIES, category);
    }

    /** Categories without files (settings, shortcuts): shown first and without a size. */
    public static boolean isSpecialCategory(String category) {
        return contains(SPECIAL_CATEGORIES, category);
    }

    /** The summary lists messages once, so its parts (sms, mms, attachments) are filtered out. */
    public static boolean isFilteredCategory(String category) {
        return isMessagesCategory(category) && !"messages.sync".equals(category);
    }

    private static boolean contains(String[] names, String name) {
        if (name != null) {
            for (String n : names) {
                if (n.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static AllTransferableCategories toAllTransferableCategories(ItemCategory[] categories) {
        AllTransferableCategories all = new AllTransferableCategories();
        if (categories != null) {
            for (ItemCategory c : categories) {
                TransferableCategory tc = new TransferableCategory(c.getName(), c.getTotalFiles(), c.getTotalBytes(),
                        c.getTotalBytes() - c.getCompletedBytes());
                tc.setTransferredFiles(c.getCompletedFiles());
                all.add(tc);
            }
        }
        return all;
    }

    public final List<ItemCategory> toItemCategories(AllTransferableCategories categories) {
        List<ItemCategory> list = new ArrayList<>();
        for (int i = 0; categories != null && i < categories.size(); i++) {
            list.add(toItemCategory(categories.get(i)));
        }
        return list;
    }

    public final List<ItemCategory> toItemCategories(List<TransferableCategory> categories) {
        List<ItemCategory> list = new ArrayList<>();
        if (categories != null) {
            for (TransferableCategory c : categories) {
                list.add(toItemCategory(c));
            }
        }
        return list;
    }

    private static ItemCategory toItemCategory(TransferableCategory c) {
        return new ItemCategory(c.getName(), c.getCount(), c.getTransferredFiles(), 0, c.getSizeInBytes(),
                c.getSizeInBytes() - c.getRemaining());
    }

    /** This device's IPv4 address on the Wi-Fi (or hotspot) network, "" when it has none. */
    public final String getIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
            }
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface can be listed
        }
        return "";
    }

    /** The name of the Wi-Fi network this device is on, "" when it is on none. */
    public final String getNetworkName(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        return ssid.replaceAll("^\"|\"$", "");
    }

    /** The network and address line shown on the manual pairing screens. */
    public final String getNetworkInfoText(Context ctx) {
        String name = getNetworkName(ctx);
        String ip = getIpAddress();
        return name.isEmpty() ? ip : name + " (" + ip + ")";
    }

    public final long getFreeSpace(File folder) {
        File f = folder;
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        if (f == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(f.getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return f.getUsableSpace();
        }
    }

    public final File getStorageRoot() {
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    /** Where the new phone puts the received content before it is restored. */
    public final File getTransferDirectory() {
        File dir = new File(getStorageRoot(), "transfer");
        dir.mkdirs();
        return dir;
    }

    public final File getTempFolder() {
        File dir = new File(context.getCacheDir(), "mct" + File.separator);
        dir.mkdirs();
        return dir;
    }
}

package com.minonia.mct.sdk.content.transfer.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every call made through TransferServiceRemoteInterface$Stub$Proxy reaches the same method of the
 * Stub's implementation with the same arguments (transaction code and parcel order agree), and
 * its result comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferServiceRemoteInterfaceTest {

    static final List<Object> calls = new ArrayList<Object>();

    static void record(String name, Object... args) {
        calls.add(name + Arrays.asList(args));
    }

    static class Impl extends TransferServiceRemoteInterface$Stub {
        public boolean startServer(int localPort, boolean secure) { record("startServer", localPort, secure); return true; }
        public void stopServer() { record("stopServer"); }
        public void prepareTransfer(String remoteStorageTag, String p2pSourceIp, int port, boolean fileServer) { record("prepareTransfer", remoteStorageTag, p2pSourceIp, port, fileServer); }
        public void sendAsync(int requestId, String in, String out) { record("sendAsync", requestId, in, out); }
        public void clearDatabase() { record("clearDatabase"); }
        public void fetchInventory(int itemsPerPage, String userInventory, int firstRequestId, boolean partialClient) { record("fetchInventory", itemsPerPage, userInventory, firstRequestId, partialClient); }
        public void fetchItems(String userInventory, int limit, String fileName, int offset, boolean partialClient) { record("fetchItems", userInventory, limit, fileName, offset, partialClient); }
        public boolean waitForRequest(int nowtimeout) { record("waitForRequest", nowtimeout); return true; }
        public void setRetryLimits(int maxRetries, int retryDelaySec) { record("setRetryLimits", maxRetries, retryDelaySec); }
        public void fetchPartialInventory(int itemsPerPage, String userInventory) { record("fetchPartialInventory", itemsPerPage, userInventory); }
        public boolean isPartialInventoryDone() { record("isPartialInventoryDone"); return true; }
        public int getServerPort() { record("getServerPort"); return 84; }
        public String getServerAddress() { record("getServerAddress"); return "r13"; }
        public void setRemoteVersion(int version) { record("setRemoteVersion", version); }
        public String getMySourceInfo() { record("getMySourceInfo"); return "r15"; }
        public void requestCollection(int partialSize, String collectionName) { record("requestCollection", partialSize, collectionName); }
        public String getSourceInfo(int timeout) { record("getSourceInfo", timeout); return "r17"; }
        public int getContactsCards(int timeout, String fileName) { record("getContactsCards", timeout, fileName); return 126; }
        public void setSessionId(String sessionId) { record("setSessionId", sessionId); }
        public String getSessionId() { record("getSessionId"); return "r20"; }
        public String getRawSourceInfo() { record("getRawSourceInfo"); return "r21"; }
        public void setWifiName(String wifiName) { record("setWifiName", wifiName); }
        public void setWifiP2PId(String wifiId) { record("setWifiP2PId", wifiId); }
        public String getWifiP2PId() { record("getWifiP2PId"); return "r24"; }
        public void setWifiKey(String wifiKey) { record("setWifiKey", wifiKey); }
        public String getWifiName() { record("getWifiName"); return "r26"; }
        public String getWifiKey() { record("getWifiKey"); return "r27"; }
        public void setWifiHost(String wifiHost) { record("setWifiHost", wifiHost); }
        public String getWifiHost() { record("getWifiHost"); return "r29"; }
        public void broadcastPairing(int timeout, String deviceId, String deviceName, String deviceModel, String address, int port) { record("broadcastPairing", timeout, deviceId, deviceName, deviceModel, address, port); }
        public void startDiscovery(int timeout, String localId, String localName, String localModel, String localAddress, String intentAction) { record("startDiscovery", timeout, localId, localName, localModel, localAddress, intentAction); }
        public void stopDiscovery() { record("stopDiscovery"); }
        public boolean isHttpsAvailable() { record("isHttpsAvailable"); return true; }
        public boolean isTransferring() { record("isTransferring"); return true; }
        public String getProtocolVersion() { record("getProtocolVersion"); return "r35"; }
        public void reserved(int a1, int b1) { record("reserved", a1, b1); }
        public void setProtocolVersion(String version) { record("setProtocolVersion", version); }
        public void setSecondaryVersion(String version) { record("setSecondaryVersion", version); }
        public void setRemoteOs(String secondaryVersion, String remoteOs) { record("setRemoteOs", secondaryVersion, remoteOs); }
        public void setOtgEnabled(boolean otgEnabled) { record("setOtgEnabled", otgEnabled); }
        public boolean isOtgEnabled() { record("isOtgEnabled"); return true; }
        public void setDataCollection(String dataCollection) { record("setDataCollection", dataCollection); }
        public String getDataCollection(int waitTime) { record("getDataCollection", waitTime); return "r43"; }
        public void setClientId(String sourceId) { record("setClientId", sourceId); }
        public void setClientInactivityTimeout(long msec) { record("setClientInactivityTimeout", msec); }
        public boolean isClientAlive() { record("isClientAlive"); return true; }
        public void setMaxRetries(int theMaxRetries) { record("setMaxRetries", theMaxRetries); }
        public void setRetryDelay(int theRetryDelaySeconds) { record("setRetryDelay", theRetryDelaySeconds); }
        public int getMaxRetries() { record("getMaxRetries"); return 343; }
        public int getRetryDelay() { record("getRetryDelay"); return 350; }
        public boolean isInventoryReady() { record("isInventoryReady"); return true; }
        public int getInventoryProgress() { record("getInventoryProgress"); return 364; }
        public void requestFeedbackScore() { record("requestFeedbackScore"); }
        public boolean isFeedbackReceived() { record("isFeedbackReceived"); return true; }
        public void setRestoreOnCancel(boolean restoreOnCancel) { record("setRestoreOnCancel", restoreOnCancel); }
        public void resumePrevRestore() { record("resumePrevRestore"); }
        public void clearTransferHandler() { record("clearTransferHandler"); }
        public void cancelRestore(int cancelMode) { record("cancelRestore", cancelMode); }
        public void startTransfer(String localStorageFolder, String tempDownloadFolder, String allDownloadHistory, int psId, boolean decrypt, boolean restore) { record("startTransfer", localStorageFolder, tempDownloadFolder, allDownloadHistory, psId, decrypt, restore); }
        public void stopTransfer() { record("stopTransfer"); }
        public void cancelRemote() { record("cancelRemote"); }
        public void pauseTransfer() { record("pauseTransfer"); }
        public void resumeTransfer() { record("resumeTransfer"); }
        public void notifyAppExit() { record("notifyAppExit"); }
        public void sendUserFinished() { record("sendUserFinished"); }
        public void setWireBytes(long bytesPerSecond) { record("setWireBytes", bytesPerSecond); }
        public long getWireBytes() { record("getWireBytes"); return 67000201L; }
        public void setEngineTag(String logTag) { record("setEngineTag", logTag); }
        public long getTransferTime() { record("getTransferTime"); return 69000207L; }
    }

    private static Object argument(Class<?> type, int i) {
        if (type == int.class) return 40 + i;
        if (type == long.class) return 5000000000L + i;
        if (type == boolean.class) return i % 2 == 0;
        return "a" + i;
    }

    @Test
    public void proxyCallsReachTheSameStubMethod() throws Exception {
        Impl impl = new Impl();
        TransferServiceRemoteInterface proxy = new TransferServiceRemoteInterface$Stub$Proxy(impl);
        int checked = 0;
        for (Method method : TransferServiceRemoteInterface.class.getDeclaredMethods()) {
            if (!Modifier.isAbstract(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = argument(types[i], i);
            }
            calls.clear();
            Object expected = method.invoke(impl, args);
            Object direct = calls.get(0);
            calls.clear();
            Object result = method.invoke(proxy, args);
            assertEquals(method.getName(), Arrays.asList(direct), calls);
            assertEquals(method.getName(), expected, result);
            checked++;
        }
        assertEquals(69, checked);
    }
}

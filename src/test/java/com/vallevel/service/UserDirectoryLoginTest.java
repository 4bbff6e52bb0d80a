package com.vallevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.minonia.syncdrive.android.nab.vox.R;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.userdirectory.AccountParameterKey;
import com.vallevel.api.userdirectory.AuthenticationState;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.vallevel.api.remoteaccess.IContactActivity;
import com.vallevel.api.remoteaccess.RemoteAccess;
import com.vallevel.api.remoteaccess.RemoteAccessObserver;
import com.vallevel.api.remoteaccess.RemoteAccessRetCode;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.api.remoteaccess.RemoteAccessStateKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.userdirectory.UserDirectoryServer;

/** Login on the user directory through the SDK, as the app opens it, against the local stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings("unchecked")
public class UserDirectoryLoginTest {

    private UserDirectoryServer server;
    private DeviceServiceHarness harness;
    private UserDirectory userDirectory;

    @Before
    public void setUp() throws Exception {
        server = new UserDirectoryServer(0, "alice", "secret", "tok-1", 1000000).setSyncUrl("http://127.0.0.1:9/sync").start();
        harness = new DeviceServiceHarness();
        userDirectory = harness.openUserDirectory();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object login(String password) throws Exception {
        return harness.login(userDirectory, server.getServiceUrl(), "alice", password);
    }

    @Test
    public void goodPasswordLogsInAndSavesTheSyncUrl() throws Exception {
        assertEquals(server.getRequests().toString(), UserDirectoryRetCode.NO_ERROR, login("secret"));
        assertEquals(AuthenticationState.SUCCESS, userDirectory.getAuthenticationState());
        assertEquals("http://127.0.0.1:9/sync", harness.app.getSharedPreferences("userdirectorymanagerprefsfile",
                Context.MODE_PRIVATE).getString("prefurlsync", null));
    }

    @Test
    public void contactActivityRefreshReturnsTheCounts() throws Exception {
        long now = System.currentTimeMillis();
        server.addContact("BEGIN:VCARD\nVERSION:2.1\nN:Hopper;Grace\nEND:VCARD\n", now - 3600000L);
        server.addContact("BEGIN:VCARD\nVERSION:2.1\nN:Turing;Alan\nEND:VCARD\n", now - 3 * 86400000L);
        server.addContact("BEGIN:VCARD\nVERSION:2.1\nN:Lovelace;Ada\nEND:VCARD\n", now - 20 * 86400000L);
        assertEquals(UserDirectoryRetCode.NO_ERROR, login("secret"));
        RemoteAccess remoteAccess = (RemoteAccess) ApiLauncherFactory.getInstance(ApiInstanceKey.REMOTE_ACCESS);
        final AtomicReference<Map<RemoteAccessStateKey, Object>> result = new AtomicReference<Map<RemoteAccessStateKey, Object>>();
        remoteAccess.addObserver(new RemoteAccessObserver() {
            @Override
            public void onStateChanged(RemoteAccessState state, Map<RemoteAccessStateKey, Object> parameters) {
                if (state == RemoteAccessState.REFRESH_CONTACT_ACTIVITY_END) {
                    result.set(parameters);
                }
            }
        });
        remoteAccess.refreshContactActivities();
        assertTrue("refresh answered", harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        }, 14000));
        assertEquals(RemoteAccessRetCode.NO_ERROR, result.get().get(RemoteAccessStateKey.ERROR_CODE));
        List<IContactActivity> activities = (List<IContactActivity>) result.get().get(RemoteAccessStateKey.RESPONSE_VALUE);
        List<Integer> counts = new ArrayList<Integer>();
        for (IContactActivity activity : activities) {
            counts.add(activity.getCount());
        }
        assertTrue(counts.toString(), counts.containsAll(Arrays.asList(1, 2, 3)));
    }

    @Test
    public void badPasswordEndsInTheFailedState() throws Exception {
        assertEquals(UserDirectoryRetCode.ERROR_AUTHENTICATION, login("wrong"));
        assertEquals(AuthenticationState.FAILED, userDirectory.getAuthenticationState());
    }
}

package com.minonia.mct.sdk.content.extractors.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.p2p.containers.settings.Wifis;
import com.minonia.util.LogImpl;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The sound and screen settings record: taken from the old phone and set on the new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiIOTest {

    @Test
    public void aFractionalFontScaleComesBackAsItWas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putFloat(app.getContentResolver(), Settings.System.FONT_SCALE, 1.15f);
        // the old phone's default tones
        for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION }) {
            Uri tone = Uri.parse("content://media/internal/audio/media/" + type);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
            RingtoneManager.setActualDefaultRingtoneUri(app, type, tone);
        }
        WifiIO oldPhone = new WifiIO(app, new LogImpl());
        oldPhone.extract(new ContentProgress() { });
        assertEquals(1, oldPhone.getWifis().getList().size());

        // the record crosses to the new phone as JSON
        Wifis received = new Wifis(new JSONArray(oldPhone.getWifis().toString()));
        new WifiIO(app, new LogImpl(), received).restore(new ContentProgress() { });

        assertEquals(1.15f, app.getResources().getConfiguration().fontScale, 0.001f);
    }
}

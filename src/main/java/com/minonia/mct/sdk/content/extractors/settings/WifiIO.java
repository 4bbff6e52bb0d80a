/*
 * Captures the device's sound, screen and default tone settings into one record for transfer, and
 * writes such records back to the device. extract reads each audio stream's volume as a percentage
 * of that stream's maximum, along with the screen timeout, the font scale and the titles of the
 * default ringtone and notification tone. It stores them under string keys in a Wifi entry and
 * appends that entry to the shared Wifis container. restore walks the container's entries and
 * applies each key inside its own exception handler, so one failed setting does not stop the
 * others. Both methods report to a ContentProgress under the name "wifi".
 */
package com.minonia.mct.sdk.content.extractors.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Wifi;
import com.minonia.p2p.containers.settings.Wifis;
import com.minonia.util.Log;

import java.util.List;

public class WifiIO extends SettingsIO {
	/**
	 * Shared by extract, which appends to it, and restore, which reads from it; it is never null
	 * after construction.
	 */
	private final Wifis wifis;
	private final Log log;

	public WifiIO(Context context, Log log) {
		this(context, log, new Wifis());
	}
	
	/**
	 * A null container is rejected here, but the log is stored without a check and is used by
	 * every error handler.
	 */
	public WifiIO(Context context, Log log, Wifis wifis) {
		super(context);
		
		if (wifis == null) {
			throw new IllegalArgumentException("wifis can't be null");
		}

		this.log = log;
		this.wifis = wifis;
	}

	@Override
	public final void extract(ContentProgress extractionProgress) {		
		// Any exception in this block is logged and ends extraction before the progress callbacks
		// run, so onComplete is not called on failure; an example is a stream whose maximum volume
		// is zero, which makes the percentage division throw.
		try {
			
		//Wifi Settings
		        WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				
				// Only the titles of the default tones are recorded, not their URIs, and restore
				// looks the tones up again by title.
				Uri ringtoneURI = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
				Ringtone ringtone = RingtoneManager.getRingtone(context,ringtoneURI);
				Uri ringtonenoteURI = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringnote = RingtoneManager.getRingtone(context,ringtonenoteURI);

				wfm.getConfiguredNetworks();

			ProgressInfo progress = new ProgressInfo(0L,0L);

			List<Wifi> l = wifis.getList();

			// Stays 0 when the font scale setting is missing, so the record then holds "0.0".
			float fontsize = 0;
			try {
				fontsize = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);
			} catch (Settings.SettingNotFoundException e) {
				log.i("Font Size exception", "restoring font");
			}	

			// Each volume is stored as an integer percentage of its stream's maximum: a ring
			// volume of 5 out of 7 gives 500 / 7 = 71. The key spellings here must match the ones
			// restore reads.
			Wifi w = new Wifi();
			//RingerMode Setting 
			w.putInt("ringmode", audio.getRingerMode());
			//Ring volume Setting
			w.putInt("ringvolume",audio.getStreamVolume(AudioManager.STREAM_RING)*100/audio.getStreamMaxVolume(AudioManager.STREAM_RING));
			//Media Setting
			w.putInt("mediavolume",audio.getStreamVolume(AudioManager.STREAM_MUSIC)*100/audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			//System Setting
			w.putInt("systemvolume",audio.getStreamVolume(AudioManager.STREAM_SYSTEM)*100/audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
			//Notification Setting
			w.putInt("notifcationvolume",audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION)*100/audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
			//Alarm Setting
			w.putInt("Alaramclockvolume",audio.getStreamVolume(AudioManager.STREAM_ALARM)*100/audio.getStreamMaxVolume(AudioManager.STREAM_ALARM));
			//VoiceCallSetting
			w.putInt("voicecallvolume",audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL)*100/audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
			//ScreenOFF Setting
			w.putInt("screentimeout",Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, 0));
			//Default Ringtone Setting Phone
			w.putString("ringtoneurl", ringtone.getTitle(context));
			//Default Ringtone Setting Notification
			w.putString("notificationtoneurl", ringnote.getTitle(context));
			//Default Screen FontSize
			w.putString("screenfontsize",String.valueOf(fontsize));
			l.add(w);

			// Progress moves from 0 to 1 against a total of 0. onComplete reports the whole list
			// size, which also counts any entries already in the container before this one was
			// added.
			progress.setCurrent(progress.getCurrent() + 1);
			extractionProgress.onProgress("wifi", progress);
			extractionProgress.onComplete("wifi", l.size());
		} catch (Exception e) {
			log.i("Extraction exception", e.getMessage());
		}
	}
	
	
	
	@Override
	public final String getName() {
		// The same name keys the progress callbacks in both extract and restore.
		return "wifi";
	}
	
	public final Wifis getWifis() {
		return wifis;
	}


	public final void restore(ContentProgress restorationProgress) {
		if (wifis == null) {
			throw new IllegalArgumentException("bookmarks is null");
		}

		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		context.getSystemService(Context.WIFI_SERVICE);

		// Entries are read through getWifis(), and their number is the count that onComplete
		// reports once the loop has run.
		List<Wifi> l = wifis.getWifis();

		long count = l.size();
		new ProgressInfo(0L, count);
		for (Wifi w : l) {

			try {
				// Ringer mode and ring volume share one handler, so if setRingerMode throws, the
				// ring volume is skipped too. A percentage turns back into a volume by multiplying
				// by the stream maximum and dividing by 100: 71 * 7 / 100 = 4, so integer division
				// can land one step below the level that was extracted.
				audio.setRingerMode(w.getInt("ringmode"));

				audio.setStreamVolume(
						AudioManager.STREAM_RING,
						w.getInt("ringvolume")*audio.getStreamMaxVolume(AudioManager.STREAM_RING)/100, 0);
			} catch (Exception e1) {
				log.i("RingMode Settings Exception",
						"restoring RinggerMode");
			}

			try {
				audio.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						w.getInt("mediavolume")*audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/100, 0);
			} catch (Exception e1) {
				log.i("Media Volume Settings Exception",
						"restoring Media volume");
			}

			try {
				audio.setStreamVolume(
						AudioManager.STREAM_SYSTEM,
						w.getInt("systemvolume")*audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)/100, 0);
			} catch (Exception e1) {
				log.i("System Volume Settings Exception",
						"restoring System volume");
			}

			try {
				audio.setStreamVolume(
						AudioManager.STREAM_NOTIFICATION,
						w.getInt("notifcationvolume")*audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)/100, 0);
			} catch (Exception e1) {
				log.i("Notification Volume Settings Exception",
						"restoring  notification volume");
			}

			try {
				audio.setStreamVolume(
						AudioManager.STREAM_VOICE_CALL,
						w.getInt("voicecallvolume")*audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)/100, 0);
			} catch (Exception e1) {
				log.i("Voice call Volume Settings Exception",
						"restoring VoiceCall volume");
			}

			try {
				audio.setStreamVolume(
						AudioManager.STREAM_ALARM,
						w.getInt("Alaramclockvolume")*audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)/100, 0);
			} catch (Exception e1) {
				log.i("Alarm Settings Exception",
						"restoring Alarm volume");
			}


			try{
				// Writing a system setting needs permission to modify system settings; if it is
				// refused, the call throws and the failure is only logged.
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, 
						w.getInt("screentimeout"));
			} catch (Exception e){
				log.i("Screen TimeOFF Settings Exception", "restoring ScreenTime OFF Settings");
			}

			try{
				// Replaces the fields of this context's resources configuration with those of a
				// fresh Configuration in which only fontScale is set. A missing or non-numeric
				// value makes parseFloat throw, and this step is skipped.
				Configuration cf = new Configuration();
				cf.fontScale= Float.parseFloat(w.getValue("screenfontsize"));
				context.getResources().getConfiguration().setTo(cf);

			} catch(Exception e){
				log.i("Screen Font Settings Exception", "restoring ScreenFontSettings");
			}

			try{
				// Compares the stored title, ignoring case, with column 1 of each row in the
				// ringtone cursor. Every matching row sets the default, so the last match wins,
				// and each row that does not match writes a log line.
				String filename = w.getValue("ringtoneurl");
				if(filename!=null){
					log.i("SettingRingtone exception","title", filename);
					RingtoneManager ringtonemgr = new RingtoneManager(context);
					ringtonemgr.setType(RingtoneManager.TYPE_RINGTONE);
					Cursor ringt = ringtonemgr.getCursor();
					while(ringt.moveToNext())       {
						if (ringt.getString(1).equalsIgnoreCase(filename)) {
							Uri uri = ringtonemgr.getRingtoneUri(ringt.getPosition());
							RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE,uri);
						}
						else{
							log.i("SettingRingtone exception666", "Ringtone Can't be assigned");
							continue;
						}

					}

				}  

			}catch(Exception e){
				log.i("SettingRingtone exception", "Exception from ringtone Settings");
			}

			try{
				// Uses the same title lookup as the ringtone step, but over notification tones.
				String fileNotire = w.getValue("notificationtoneurl");
				if(fileNotire!=null){
					log.i("SettingRingtone exception","title", fileNotire);
					RingtoneManager ringtonemgrnotify = new RingtoneManager(context);
					ringtonemgrnotify.setType(RingtoneManager.TYPE_NOTIFICATION);

					Cursor ringtnote = ringtonemgrnotify.getCursor();
					while(ringtnote.moveToNext())       {
						if (ringtnote.getString(1).equalsIgnoreCase(fileNotire)) {
							Uri uri = ringtonemgrnotify.getRingtoneUri(ringtnote.getPosition());
							RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION,uri);
						}
						else{
							log.i("SettingRingtone exception", "Notification tone Can't be assigned");
							continue;
						}
					}
				} 
			}catch(Exception e){
				log.i("SettingNotificationtone exception", "Exception from Notification Settings");
			}
		}
		// Runs even when individual settings failed, because each failure is caught inside the
		// loop.
		restorationProgress.onComplete("wifi", count);
	}
}

/*
 * Handles one request per intent on the IntentService worker thread: it reads the item, target
 * folder and sound type from PREFIX extras, streams the audio into a new media store row, and sets
 * that row as the default for the type. The outcome is broadcast inside the app as PREFIX plus
 * RINGTONE_SET, or ERROR for any exception.
 */
package com.mivorio.dev117207.app163584;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an item's audio into the media store's ringtone, notification or alarm folder and makes
 * it the default sound; answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    static final String PREFIX = "com.mivorio.dev117207.app163584.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type means ringtone; a type other than alarm or notification is filed under
        // Ringtones.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "ERROR";
        try {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            String uri = item.getUri();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(Uri.parse(uri).getPath()).getName());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // The MIME type comes from the extension, e.g. "a.ogg" gives audio/ogg; an unknown or
            // non-audio type is labelled audio/mpeg.
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null && mime.startsWith("audio/") ? mime : "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // Opens the source before inserting the row, so an unreadable source leaves no empty
            // media entry; assets get a non-empty folder prefix, e.g. folder "sounds" and uri
            // "a.mp3" open "sounds/a.mp3", absolute paths are files and anything else is a URL.
            InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
                    : uri.startsWith("/") ? new FileInputStream(uri) : new URL(uri).openStream();
            Uri row = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = getContentResolver().openOutputStream(row);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, row);
            result = "RINGTONE_SET";
        } catch (Exception e) {
            Log.w("SetRingtoneService", "Unable to set the sound", e);
        }
        Intent reply = new Intent(PREFIX + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Limited to this package so only the app's own receivers get the result.
        reply.setPackage(getPackageName());
        sendBroadcast(reply);
    }
}

/*
 * Runs on the IntentService worker thread. It writes the parcelled map to "<filename>.tmp" in
 * private storage, renames that file over the real name, and broadcasts the outcome and file name
 * to this package only.
 */
package com.mivorio.dev117207.app163584;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the map in EXTRA_AUDIO_CACHE to the file named in EXTRA_FILENAME; answers SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        String result = "ERROR";
        // If the map or the file name is missing, the reply is ERROR and no file is touched.
        if (map != null && filename != null) {
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                        openFileOutput(filename + ".tmp", MODE_PRIVATE)));
                try {
                    map.writeTo(out);
                } finally {
                    out.close();
                }
                // SAVED is only reported once the rename succeeds. A failed rename reports ERROR
                // and leaves the .tmp file behind.
                if (getFileStreamPath(filename + ".tmp").renameTo(getFileStreamPath(filename))) {
                    result = "SAVED";
                }
            } catch (IOException e) {
                // An IOException is logged, and result stays ERROR for the reply below.
                Log.w("AudioCacheSaver", "Unable to save " + filename, e);
            }
        }
        Intent reply = new Intent("com.mivorio.dev117207.app163584.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        reply.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(reply);
    }
}

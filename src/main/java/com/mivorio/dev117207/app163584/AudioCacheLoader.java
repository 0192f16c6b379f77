/*
 * Runs on the IntentService worker thread. It opens the named file from the app's private storage,
 * decodes it with AudioCacheMap.readFrom and broadcasts the outcome, together with the file name,
 * to this package only.
 */
package com.mivorio.dev117207.app163584;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Reads the cache file named in EXTRA_FILENAME and answers LOADED, CANCELLED or ERROR. */
public class AudioCacheLoader extends IntentService {
    /**
     * This flag is volatile because onDestroy sets it on the main thread while onHandleIntent
     * reads it on the worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                map = AudioCacheMap.readFrom(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // A missing file is not an error. The reply is an empty map, so a first run behaves
            // like an empty cache.
            map = new AudioCacheMap();
        } catch (IOException e) {
            // Any other read failure, including a version mismatch or an unknown status name
            // reported by readFrom, is answered with ERROR and no map.
            reply("ERROR", filename, null);
            return;
        }
        // If the service was destroyed while the file was being read, the reply is tagged
        // CANCELLED but still carries the map.
        reply(cancelled ? "CANCELLED" : "LOADED", filename, map);
    }

    private void reply(String what, String filename, AudioCacheMap map) {
        // The action name is this class's name, then ".broadcast.", then the outcome. setPackage
        // keeps the broadcast inside the app.
        Intent intent = new Intent("com.mivorio.dev117207.app163584.AudioCacheLoader.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        if (map != null) {
            intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}

/*
 * Handles binding to the audio cache service. On connect it stores the service in the activity,
 * marks it bound and immediately plays the cached file; on disconnect it clears the flag and the
 * stored service.
 */
package com.mivorio.dev117207.app163584;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
   final Radio5604 activity;

   CacheConnection(Radio5604 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.activity.cacheServiceBound = true;
      this.activity.cacheService.playFile("Radio5604_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.activity.cacheServiceBound = false;
      this.activity.clearCacheService();
   }
}

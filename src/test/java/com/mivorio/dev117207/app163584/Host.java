package com.mivorio.dev117207.app163584;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Plays the host's part: runs the services the app started and delivers its broadcasts. */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service intent the app has started, IntentServices on this thread, until none is left. */
    static void runStartedServices() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
            run(intent);
            idle();
        }
    }

    static Service run(Intent intent) {
        Class<? extends Service> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Service service = Robolectric.buildService(cls, intent).create().get();
        if (service instanceof IntentService) {
            try {
                java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e.getCause());
            }
        } else {
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }

    /** Started intents reach the bound services the test made (when given); the others run as started. */
    static void deliverStarted(AudioService audio, AudioCacheService cache) {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
            String cls = i.getComponent().getClassName();
            if (audio != null && cls.equals(AudioService.class.getName())) {
                audio.onStartCommand(i, 0, 1);
            } else if (cache != null && cls.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(i, 0, 1);
            } else {
                run(i);
            }
            idle();
        }
    }

    /** Answers the app's bindService for this service with the service's own binder. */
    static <T extends Service> T bindable(Class<T> cls, String action) {
        T service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(action, null, app(), cls);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new android.content.ComponentName(app(), cls), service.onBind(intent));
        return service;
    }

    /** Lets the main looper run for a while, as the device would. */
    static void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Idles until the condition holds, for work answered from background threads. */
    static void await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            runFor(250);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out; broadcasts: " + actions());
        }
    }

    static List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            actions.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    static Intent last(String suffix) {
        List<Intent> all = shadowOf(app()).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAction().endsWith(suffix)) {
                return all.get(i);
            }
        }
        throw new AssertionError("no " + suffix + " in " + actions());
    }
}

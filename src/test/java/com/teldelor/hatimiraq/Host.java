package com.teldelor.hatimiraq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric, where a started or bound service does not run by itself: it
 * creates each service the app starts (one instance a class) and hands it each started intent,
 * gives bindService the real AudioService binder, gives the MediaPlayer shadow a fixed duration
 * for every source, and runs the main looper until the app has nothing left to do.
 */
class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private int startId;

    Host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioService audio = service(AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(new Intent()));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /** Runs until the app has been quiet for half a second, at most ten seconds. */
    void run() {
        runUntil(() -> false, 500);
    }

    /** Runs until the condition holds (or ten seconds pass); true if it held. */
    boolean runUntil(BooleanSupplier done) {
        return runUntil(done, 10000);
    }

    private boolean runUntil(BooleanSupplier done, int quietMs) {
        ShadowApplication shadowApp = shadowOf(app);
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < quietMs && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowApp.getNextStartedService();
            if (intent == null) {
                quiet += 10;
                sleep();
                continue;
            }
            quiet = 0;
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service(type).onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

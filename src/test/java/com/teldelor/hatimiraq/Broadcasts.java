package com.teldelor.hatimiraq;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helper: records the broadcasts of the given actions, waiting for them on the main looper. */
class Broadcasts extends BroadcastReceiver {
    final List<Intent> received = new ArrayList<>();

    Broadcasts(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        RuntimeEnvironment.getApplication().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** Waits up to ten seconds for the count-th broadcast and returns it. */
    Intent await(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && received.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (received.size() < count) {
                Thread.sleep(10);
            }
        }
        if (received.size() < count) {
            throw new AssertionError("broadcast " + count + " did not come; got " + received.size());
        }
        return received.get(count - 1);
    }
}

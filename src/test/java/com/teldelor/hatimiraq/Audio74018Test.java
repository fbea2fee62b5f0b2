package com.teldelor.hatimiraq;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio74018's jobs, through the screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74018Test extends ScreenJobs<Audio74018> {
    public Audio74018Test() {
        super(Audio74018.class, false);
    }
}

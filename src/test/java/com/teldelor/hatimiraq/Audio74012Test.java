package com.teldelor.hatimiraq;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio74012's jobs, through the screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74012Test extends ScreenJobs<Audio74012> {
    public Audio74012Test() {
        super(Audio74012.class, false);
    }
}

package com.teldelor.hatimiraq;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio74017's jobs, through the screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74017Test extends ScreenJobs<Audio74017> {
    public Audio74017Test() {
        super(Audio74017.class, true);
    }
}

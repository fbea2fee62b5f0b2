package com.teldelor.hatimiraq;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio74013's jobs, through the screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74013Test extends ScreenJobs<Audio74013> {
    public Audio74013Test() {
        super(Audio74013.class, true);
    }
}

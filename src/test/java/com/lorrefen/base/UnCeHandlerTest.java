package com.lorrefen.base;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handler's run ends the process (killProcess, System.exit), so only its installation is checked. */
@RunWith(RobolectricTestRunner.class)
public class UnCeHandlerTest {

    /**
     * Nothing in the test sets the handler, so it has to be in place as soon as the application
     * starts.
     */
    @Test
    public void applicationInstallsTheCrashHandlerAsDefault() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCeHandler);
    }
}

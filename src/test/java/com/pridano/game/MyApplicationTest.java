/*
 * Checks that the application object is a MyApplication whose current process name is the package
 * name and which counts itself the main process.
 */
package com.pridano.game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void mainProcessIsThePackagesOwn() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("com.pridano.game", app.getCurProcessName());
        assertTrue(app.isMainProcess());
    }
}

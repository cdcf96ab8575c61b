/*
 * Checks that StartupActivity starts MainActivity and is already finishing once its first
 * lifecycle pass is over.
 */
package x.jsw.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launcherOpensMainScreen() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Pops the first intent the activity started; it must name MainActivity.
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());
    }
}

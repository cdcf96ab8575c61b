/*
 * start builds each activity from the intent that names it, launch keeps going until a screen
 * starts nothing more, and print walks the last screen's view tree.
 */
package x.jsw.cam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn test -Dtest=AppLauncher): does the host's part, as Android's launcher
 * would. It starts the manifest's launcher activity, follows the activity that it starts and
 * prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        // getNextStartedActivity consumes the intent, so each started screen is built once; the
        // loop stops at the first screen that starts nothing.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(intent);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The component's class is loaded by reflection; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== started " + type.getSimpleName());
        // setup() takes the activity to resumed and visible, so anything onCreate starts is
        // recorded before the loop looks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // EditText and Button extend TextView, so they print here with their ID name, text and
        // hint; other leaf views print nothing.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId())
                    + ": \"" + text.getText() + "\"" + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

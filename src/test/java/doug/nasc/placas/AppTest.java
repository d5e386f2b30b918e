/*
 * Shared base for the Robolectric tests. start builds MainActivity from the launcher intent, so
 * the manifest's launcher entry is checked too. Each helper then runs the main looper so that
 * posted work happens. Looper time is virtual, but the list is filled by background tasks, so
 * waitFor mixes real sleeps with looper idling. The consent check fires after setup, which is why
 * start and launch differ only by a 500 ms idle.
 */
package doug.nasc.placas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the launcher does and drives it as a user would. */
abstract class AppTest {
    MainActivity activity;

    /** Launches the app with the given SIM country; the consent check is still pending. */
    void start(String simCountry) {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Set after setup yet still read, because the consent check is posted with a delay and has
        // not run yet.
        phone().setSimCountryIso(simCountry);
    }

    /** The phone the app reads the SIM and network country from. */
    ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** Launches the app and lets the consent check run. */
    void launch(String simCountry) {
        start(simCountry);
        idleFor(500);
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass, on the clock and for the background tasks, until the condition holds. */
    void waitFor(BooleanSupplier condition) {
        // Gives up after 200 rounds of 50 ms real sleep plus 50 ms of looper time, so about 10 s
        // of each.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idleFor(50);
        }
        fail("timed out");
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Zero idling runs only tasks already due, such as those the click posted without a delay.
        idleFor(0);
    }

    void pressBack() {
        // Sends a full press, down then up, as a hardware key would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(0);
    }

    SharedPreferences consent() {
        // The file the app keeps the consent answer in, under the key OKTERMO.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GDPR", Context.MODE_PRIVATE);
    }

    /** From the menu: Start, then the results once the list is filled. */
    void openResults() {
        click(R.id.btStart);
        waitForResults();
    }

    void waitForResults() {
        // Screen 2 with a non-empty list means loading is done; right after Start the activity
        // sits on screen 3.
        waitFor(() -> activity.screen == 2 && activity.signs != null && !activity.signs.isEmpty());
    }
}

/*
 * Checks the consent prompt, which appears only outside Brazil. The country comes from the SIM,
 * else from the network, and the answer is stored as OKTERMO in the GDPR preferences. Yes leads to
 * the menu with a revoke button, No finishes the activity, and a stored yes skips the prompt. In
 * Brazil there is no prompt, nothing is stored and revoke is gone.
 */
package doug.nasc.placas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends AppTest {

    void assertMenu(int revokeVisibility) {
        assertEquals(1, activity.screen);
        // The four menu buttons are visible in every case; only the revoke button depends on the
        // country.
        for (int id : new int[]{R.id.btStart, R.id.btFechar, R.id.btSobre, R.id.btSimulado}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(revokeVisibility, activity.findViewById(R.id.revokeButton).getVisibility());
    }

    @Test
    public void outsideBrazilYesStoresConsentAndShowsMenu() {
        launch("de");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
        TextView text = (TextView) shadowOf(dialog).getView();
        assertTrue(text.getText().toString().contains("ads"));
        // The prompt text carries at least one link span, the first pointing to an http or https
        // address.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertTrue(links.length > 0 && links[0].getURL().startsWith("http"));
        assertEquals("NO, Leave.", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(consent().getBoolean("OKTERMO", false));
        assertMenu(View.VISIBLE);
    }

    @Test
    public void outsideBrazilNoStoresRefusalAndCloses() {
        start(null);
        // No dialog exists right after setup; it appears only once the looper has idled past the
        // delay.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idleFor(500);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // Reading with default true proves that false was actually written, not merely missing.
        assertFalse(consent().getBoolean("OKTERMO", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inBrazilShowsMenuWithoutRevokeAndStoresNothing() {
        launch("br");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMenu(View.GONE);
        assertFalse(consent().contains("OKTERMO"));
    }

    @Test
    public void acceptedBeforeShowsMenuAtOnce() {
        consent().edit().putBoolean("OKTERMO", true).commit();
        launch("de");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMenu(View.VISIBLE);
    }

    @Test
    public void countryComesFromSimThenNetworkExceptOnCdma() {
        // The padded code comes back as "BRA", trimmed and upper-cased, so it does not equal "BR"
        // and the prompt still appears at the end.
        start(" bra ");
        ShadowTelephonyManager phone = phone();
        assertEquals("BRA", activity.cm.getCountryCode());
        phone.setSimCountryIso(null);
        phone.setNetworkCountryIso("br");
        assertEquals("BR", activity.cm.getCountryCode());
        // On a CDMA phone the network country is ignored, so with no SIM country the result is
        // null.
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertNull(activity.cm.getCountryCode());
        // The delayed check now sees a null country and still prompts, as it does for any country
        // other than Brazil.
        idleFor(500);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void revokeAsksAgainAndRevokeCloses() {
        consent().edit().putBoolean("OKTERMO", true).commit();
        launch("de");
        View start = activity.findViewById(R.id.btStart);

        click(R.id.revokeButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("REVOKE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("YES, Continue.", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(consent().getBoolean("OKTERMO", false));
        // Accepting again keeps the same menu views, without inflating the layout anew.
        assertSame(start, activity.findViewById(R.id.btStart));
        assertFalse(activity.isFinishing());

        click(R.id.revokeButton);
        // The negative button, labelled REVOKE, stores false and finishes the activity.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(consent().getBoolean("OKTERMO", true));
        assertTrue(activity.isFinishing());
    }
}

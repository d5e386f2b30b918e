/*
 * Drives the menu's buttons and the back key on screen 1 with a Brazilian SIM, so no consent
 * prompt gets in the way. Close and back both finish the activity, and About shows a fixed
 * Portuguese dialog. btSimulado starts a chooser around a plain-text send.
 */
package doug.nasc.placas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

    @Test
    public void closeButtonClosesTheApp() {
        launch("br");
        click(R.id.btFechar);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheMenuClosesTheApp() {
        launch("br");
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheDescription() {
        launch("br");
        click(R.id.btSobre);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sobre", shadowOf(dialog).getTitle());
        assertEquals("Placas de Trânsito e descrição do sistema brasileiro.", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void shareOffersTheRecommendation() {
        launch("br");
        click(R.id.btSimulado);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Placas Br", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the phrase and the store link prefix are checked, so the package id after id= is
        // left free.
        assertTrue(text.contains("Recomendo este app") && text.contains("https://play.google.com/store/apps/details?id="));
    }
}

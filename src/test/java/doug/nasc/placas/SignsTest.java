/*
 * Exercises the sign list: loading it from the bundled database, filtering it through the search
 * box, and leaving it with back. Start leads to screen 3 while loading and then to screen 2 once
 * the list is filled. Results come from background work, so each step waits on activity fields.
 * The interstitial stub counts its shows, which lets the back test prove that only the first back
 * from the list shows the ad.
 */
package doug.nasc.placas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignsTest extends AppTest {

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (Sign s : activity.signs) names.add(s.name);
        return names;
    }

    /** Types into the search box and waits for the search that follows. */
    void type(String text) {
        activity.search.setText(text);
        // The search runs after a pause, so this waits until the activity clears isSearching.
        waitFor(() -> !activity.isSearching);
    }

    @Test
    public void browseListsEverySignWithItsHalvedImage() {
        launch("br");
        click(R.id.btStart);
        assertEquals(3, activity.screen);
        // Null because the menu layout has been replaced by the list screen.
        assertNull(activity.findViewById(R.id.btStart));
        waitForResults();

        // db.db holds 20 signs; the one at 1-based position p in "_tipo, _id" order has sides of 38 + 2p px
        assertEquals(20, activity.listView.getCount());
        // Position p gives a side of 38 + 2p, halved to 19 + p; so i = 0 (p = 1) gives 40 / 2 =
        // 20, and i = 19 (p = 20) gives 78 / 2 = 39.
        for (int i = 0; i < 20; i++) {
            assertEquals(20 + i, activity.signs.get(i).bitmap.getWidth());
            assertEquals(20 + i, activity.signs.get(i).bitmap.getHeight());
        }
        assertEquals("<b>R-1</b> Parada obrigatoria", activity.signs.get(0).name);
        assertEquals("<b>A-1a</b> Curva acentuada a esquerda", activity.signs.get(8).name);
        assertEquals("<b>SAU-31</b> Ponto de parada de onibus", activity.signs.get(19).name);

        View row = activity.listView.getAdapter().getView(0, null, activity.listView);
        // The row renders the HTML name, so the bold tags are gone from the plain text.
        assertEquals("R-1 Parada obrigatoria", ((TextView) row.findViewById(R.id.name)).getText().toString());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable();
        assertSame(activity.signs.get(0).bitmap, image.getBitmap());
        // The banner view must sit inside the adMob container.
        assertSame(activity.adMob, activity.adView.getParent());
    }

    @Test
    public void searchMatchesAnyPartOfTheNameIgnoringCaseAndAccents() {
        launch("br");
        openResults();
        List<Sign> all = new ArrayList<>(activity.signs);

        type("onibus");
        assertEquals(List.of("<b>R-32</b> Circulacao exclusiva de onibus", "<b>SAU-31</b> Ponto de parada de onibus"), names());
        // Filtering reuses the loaded Bitmap objects; R-32 was at index 7 of the full list.
        assertSame(all.get(7).bitmap, activity.signs.get(0).bitmap);
        assertSame(all.get(19).bitmap, activity.signs.get(1).bitmap);

        // An upper-case, accented query matches the same unaccented names.
        type("ÔNIBUS");
        assertEquals(2, activity.listView.getCount());
        assertSame(all.get(19).bitmap, activity.signs.get(1).bitmap);

        // An empty query brings back all 20 signs.
        type("");
        assertEquals(20, activity.listView.getCount());

        type("nada disso");
        assertEquals(0, activity.listView.getCount());

        // back before the pause ends: the pending search finds the list gone and leaves the menu be
        activity.search.setText("placa");
        pressBack();
        waitFor(() -> activity.screen == 1);
    }

    @Test
    public void backShowsTheInterstitialOnceThenTheMenu() {
        launch("br");
        click(R.id.btStart);
        pressBack();
        // Back on screen 3 while loading is ignored, neither returning to the menu nor finishing.
        waitFor(() -> activity.dbHelper != null);   // the database is being opened, still loading
        pressBack();
        assertEquals(3, activity.screen);
        waitForResults();

        // Back from the list goes to screen 3 first; the menu comes only after the interstitial,
        // which this stub closes at once.
        pressBack();
        assertEquals(3, activity.screen);
        pressBack();
        assertEquals(3, activity.screen);
        assertFalse(activity.isFinishing());
        waitFor(() -> activity.screen == 1);
        assertEquals(1, activity.interstitialAd.shown);
        assertTrue(activity.findViewById(R.id.btStart).isShown());

        openResults();
        assertEquals(20, activity.listView.getCount());
        assertSame(activity.adMob, activity.adView.getParent());

        // A second return from the list leaves the count at 1, so the ad is not shown again.
        pressBack();
        waitFor(() -> activity.screen == 1);
        assertEquals(1, activity.interstitialAd.shown);
    }
}

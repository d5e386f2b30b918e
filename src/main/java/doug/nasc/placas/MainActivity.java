/*
 * Runs the app's screens as a small state machine kept in screen. onCreate hands off to
 * ConsentManager, which calls showMenu once consent is settled. The start button runs
 * NavigationTask, which shows the loading screen, waits, and then calls startLoading so LoadTask
 * opens the database and builds the sign list. Each edit in the search box records the time, and
 * while no search is pending it starts a SearchTask that waits for typing to pause and then shows
 * the matching signs. Back from the list clears it and runs NavigationTask toward the menu,
 * showing the interstitial ad at most once on the way.
 */
package doug.nasc.placas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.Normalizer;
import java.util.ArrayList;

public class MainActivity extends Activity {

    DatabaseHelper dbHelper;
    ListView listView;
    EditText search;
    ArrayList<Sign> signs;
    SignAdapter adapter;
    InterstitialAd interstitialAd = null;
    /**
     * Cleared the first time the interstitial is shown, so it appears at most once per activity.
     */
    boolean adPending = true;
    /**
     * While true, further edits only update lastKeyTime instead of starting another SearchTask.
     */
    boolean isSearching = false;
    /**
     * Wall-clock time of the last edit in milliseconds; SearchTask waits until 800 ms have passed
     * since it.
     */
    long lastKeyTime = 0;
    AdView adView;
    LinearLayout adMob;
    ConsentManager cm;

    public int searchMode = 1;
    public int screen = 1;  //1 for menu, 2 for results, 3 for loading

    public MainActivity() {
        new Handler();
    }

    //----------------------------------------------
    public void startLoading() {
        // The loading screen stays until LoadTask builds the views once the database is open.
        new LoadTask().execute("");
    }
    //----------------------------------------------
    public void showLoadingScreen() {
        // Screen 3 makes onBackPressed do nothing while loading.
        screen = 3;
        setContentView(R.layout.loading);
    }
    //----------------------------------------------
    public void showMenu() {

        // The ad objects are created on the first call and reused afterwards; the banner is sized
        // and loaded only after MobileAds reports that initialization has finished.
        if (adView == null) {
            adView = new AdView(this);

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                    adView.loadAd(new AdRequest.Builder().build());
                }
            });
        }

        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            // Closing the interstitial leads to the menu, in place of the showMenu call that
            // NavigationTask skips when it shows the ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    showMenu();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        screen = 1;
        // Each call inflates a fresh menu layout, so every button listener below is attached
        // again.
        setContentView(R.layout.menu);

        Button revoke = (Button) findViewById(R.id.revokeButton);
        revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refuse button, labelled REVOKE, stores false and closes the activity; false
                // keeps the already visible menu from being rebuilt on accept.
                cm.showConsentDialog("REVOKE", "YES, Continue.", false);
            }
        });
        // Hidden only for users who passed consent through a Brazilian country code on this run.
        if (cm.inBrazil) revoke.setVisibility(View.GONE);


        Button bt = (Button) findViewById(R.id.btStart);        //start search
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // screen is 1 here, so NavigationTask takes the path to the list.
                new NavigationTask().execute("");
            }
        });
        bt = (Button) findViewById(R.id.btFechar);              //close
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDestroy();
            }
        });
        bt = (Button) findViewById(R.id.btSobre);               //about
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Sobre")
                        .setMessage("Placas de Trânsito e descrição do sistema brasileiro.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton("OK", null)
                        .show();
            }
        });
        // Despite its id, this button shares a plain-text recommendation through the system
        // chooser; an exception from startActivity is swallowed.
        bt = (Button) findViewById(R.id.btSimulado);          //share the app

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Placas Br");
                    String sAux = "\nRecomendo este app\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.example.placas";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
            }
        });
    }
    //-----------------------------------------------

    private class SearchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            isSearching = true;
            // Sleeps in 800 ms steps until 800 ms have passed since the last key. With a key at 0
            // ms the check at about 810 ms exits, but a second key at 500 ms gives 310 ms at that
            // check and another sleep follows.
            while (System.currentTimeMillis() - lastKeyTime < 800) {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Back drops the list while the search waits; the search is then dropped with it.
            if (signs == null) return;
            // The text is read only now, so edits made during the wait are included in this
            // search.
            String s = search.getText().toString();
            String text = Normalizer.normalize(s, Normalizer.Form.NFD);
            // NFD splits accented letters into a base letter and a combining mark, and dropping
            // non-ASCII removes the marks, so "Ônibus" becomes "onibus" before lowercasing.
            String unaccentedString = text.replaceAll("[^\\p{ASCII}]", "").toLowerCase();
            showResults(unaccentedString, false);
            // Cleared only after the results are shown, so the next edit starts a new task.
            isSearching = false;
        }
    }
    //----------------------------------------------
    public void showResults(String query, boolean tts) {

        // An empty query falls through to loadAllSigns and shows the whole catalogue again.
        signs.clear();
        adapter.notifyDataSetChanged();
        Sign[] tmp;

        if (query.length() > 0)
            tmp = dbHelper.searchSigns(query, searchMode);
        else
            tmp = dbHelper.loadAllSigns();

        if (tmp != null) {
            for (Sign s : tmp) {
                signs.add(s);
                adapter.notifyDataSetChanged();
            }
            // Scrolls the list back to the first row.
            listView.setSelection(0);
        }
    }
    //----------------------------------------------
    @Override
    public void onBackPressed() {

        // On the menu, back closes the activity; on the loading screen it is ignored.
        if (screen == 1) {
            onDestroy();
        } else if (screen == 2) {   //go to menu
            signs.clear();
            adapter.notifyDataSetChanged();
            adapter = null;
            // Nulling signs is what makes a pending SearchTask return early in onPostExecute.
            signs = null;
            new NavigationTask().execute("");
        }
    }

    //-----------------------------------------------
    class LoadTask extends AsyncTask<String, Void, String> {

        public LoadTask() {
            // Runs on the thread that creates the task, the main thread here; each load builds a
            // new helper, so its bitmap cache starts empty and loadAllSigns decodes the images
            // again.
            dbHelper = new DatabaseHelper(MainActivity.this);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
            }
            // Copies the bundled database from assets on first run; the queries open their own
            // connection, so this one is closed.
            dbHelper.openDatabase().close();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Marks the results state only now that the list exists, so back is ignored while
            // loading.
            screen = 2;
            setContentView(R.layout.activity_main);
            adMob = (LinearLayout) findViewById(R.id.adMob);

            // From an earlier load, adView can still be attached to the old list layout's
            // container, so it is detached and reloaded before being added to the new one.
            if (adView.getParent() != null) {
                ((LinearLayout) adView.getParent()).removeView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            }

            // adView is created in showMenu, so this relies on showMenu having run before any
            // load.
            adMob.addView(adView);
            listView = (ListView) findViewById(R.id.lv);
            search = (EditText) findViewById(R.id.et);
            search.setHint("Busca");

            signs = new ArrayList<Sign>();
            adapter = new SignAdapter(MainActivity.this, getApplicationContext(), signs);
            listView.setAdapter(adapter);

            // Loading everything here fills the helper's bitmap cache, which searchSigns needs.
            Sign[] tmp = dbHelper.loadAllSigns();

            if (tmp != null) {
                for (Sign s : tmp) {
                    signs.add(s);
                    adapter.notifyDataSetChanged();
                }
            }
            isSearching = false;
            search.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Every edit moves the timestamp forward; a new task starts only when none is
                    // pending.
                    lastKeyTime = System.currentTimeMillis();
                    if (!isSearching) {
                        isSearching = true;
                        new SearchTask().execute("");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
        }
    }

    //-----------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // cm must exist before checkConsent, because showMenu reads cm.inBrazil.
        cm = new ConsentManager(this);  //Checkconsent
        cm.checkConsent();

    }

    //-----------------------------------------------
    class NavigationTask extends AsyncTask<String, Void, String> {

        public int mode = 1;

        public NavigationTask() {
            // Captured at construction because onPreExecute sets screen to 3 right after. Started
            // from the menu (1) it leads to the list; started from the list (2) it leads back to
            // the menu.
            mode = screen;
        }

        @Override
        protected void onPreExecute() {
            showLoadingScreen();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (mode == 1) {
                    // The pause is 1.2 s toward the list and 2 s toward the menu.
                    Thread.sleep(1200);
                } else {
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mode == 1) {    //go to results
                startLoading();
            } else {    //Go to menu

                //Show the fullscreen ad only once
                if (adPending && interstitialAd.isLoaded()) {
                    adPending = false;
                    interstitialAd.show();
                } else {
                    showMenu();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The close button, back on the menu and the consent refuse button all call this directly;
        // after the superclass call, finish closes the activity.
        System.gc();
        super.onDestroy();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

/*
 * Decides at startup whether the user must see the consent dialog, and stores the answer.
 * checkConsent waits half a second and reads the stored flag through hasAcceptedTerms. If the flag
 * is absent, it asks getCountryCode for the device's country, and only a code of BR or BRA skips
 * the dialog and sets inBrazil. Otherwise showConsentDialog shows the raw consent text with
 * clickable web links, and its buttons call saveConsent, which writes the flag to the "GDPR"
 * preferences file that hasAcceptedTerms reads. Preferences, resources and the telephony service
 * all come from the activity passed in.
 */
package doug.nasc.placas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ConsentManager {
    /**
     * MainActivity reads this after showMenu builds the menu. checkConsent resets it to false on
     * each run and sets it only when no consent is stored and the country code is Brazilian, so a
     * user who already accepted sees the revoke button wherever they are.
     */
    public boolean inBrazil = false;    //True if inside Brazil, hides the revoke button

    Handler handler;
    MainActivity activity;

    public ConsentManager(MainActivity activity) {
        // Countries with GDPR enabled
        new ArrayList<String>(Arrays.asList(
                "AT", "AUT",
                "BE", "BEL",
                "BG", "BGR",
                "HR", "HRV",
                "CY", "CYP",
                "CZ", "CZE",
                "DK", "DNK",
                "EE", "EST",
                "FI", "FIN",
                "FR", "FRA",
                "DE", "DEU",
                "GR", "GRC",
                "HU", "HUN",
                "IS", "ISL",
                "IE", "IRL",
                "IT", "ITA",
                "LV", "LVA",
                "LI", "LIE",
                "LT", "LTU",
                "LU", "LUX",
                "MT", "MLT",
                "NL", "NLD",
                "NO", "NOR",
                "PL", "POL",
                "PT", "PRT",
                "RO", "ROU",
                "SK", "SVK",
                "SI", "SVN",
                "ES", "ESP",
                "SE", "SWE",
                "GB", "GBR"
        ));
        // A Handler built without a looper binds to the constructing thread. MainActivity builds
        // this object in onCreate, so checkConsent's delayed Runnable runs on the main thread,
        // where dialogs and setContentView may be used.
        handler = new Handler();
        this.activity = activity;
    }

    //----------------------------------
    public boolean hasAcceptedTerms() {
        // Same file name and key as saveConsent writes; a missing key reads as false, so a fresh
        // install counts as not accepted.
        SharedPreferences data = activity.getSharedPreferences("GDPR", Context.MODE_PRIVATE);
        return data.getBoolean("OKTERMO", false);
    }

    //----------------------------------
    public String getCountryCode() {
        // The result is an upper-cased country code, or null when nothing was found or the
        // telephony lookup threw.
        String countryCode = null;
        try {
            final TelephonyManager telephonyManager =
                    (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            // ISO 3166-1 alpha-2
            countryCode = telephonyManager.getSimCountryIso();

            // An empty SIM code is not null, so it is returned as an empty string and the network
            // lookup is skipped; checkConsent then treats it like any non-Brazilian code and shows
            // the dialog.
            if (countryCode != null) {
                countryCode = countryCode.trim().toUpperCase(Locale.US);
            } else {
                final int type = telephonyManager.getPhoneType();
                // On CDMA phones the network country is not consulted, so a null SIM code stays
                // null.
                if (type != TelephonyManager.PHONE_TYPE_CDMA) // just skip if CDMA
                {
                    countryCode = telephonyManager.getNetworkCountryIso().trim().toUpperCase(Locale.US);
                }
            }
        } catch (final Exception ignored) {
        }

        return countryCode;
    }

    //----------------------------------
    public void saveConsent(boolean consent) {
        SharedPreferences data = activity.getSharedPreferences("GDPR", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("OKTERMO", consent);
        // commit writes synchronously on the calling thread, which is the main thread here because
        // the dialog buttons call this.
        editor.commit();
    }

    //----------------------------------
    public void showConsentDialog(String buttonRefuse, String buttonAccept, final boolean exibirMenu) {

        // Any failure reading the resource or building the dialog is swallowed here, and then
        // neither the dialog nor the menu appears.
        try {
            InputStream stream = activity.getResources().openRawResource(R.raw.consent);
            int streamSize = stream.available();
            byte[] buffer = new byte[streamSize];
            stream.read(buffer);
            stream.close();
            String message = new String(buffer);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,
                    AlertDialog.THEME_HOLO_LIGHT
            );
            alertDialogBuilder.setTitle(activity.getString(R.string.app_name));
            // Not cancelable, so back or a tap outside cannot dismiss it; the user has to pick one
            // of the two buttons.
            alertDialogBuilder.setCancelable(false);

            TextView tv1 = new TextView(activity);
            tv1.setPadding(5, 0, 4, 0);
            tv1.setGravity(Gravity.CENTER);
            tv1.setText(message);
            // Linkify turns web URLs in the text into clickable spans, and this spannable replaces
            // the plain text set just before; LinkMovementMethod below is what makes taps on those
            // spans open the links.
            final SpannableString s = new SpannableString(message);
            Linkify.addLinks(s, Linkify.WEB_URLS);
            tv1.setText(s);
            tv1.setMovementMethod(LinkMovementMethod.getInstance());

            alertDialogBuilder.setView(tv1);

            alertDialogBuilder.setNegativeButton(buttonRefuse, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Storing false means the next start shows the dialog again; the activity is
                    // then closed through its onDestroy, which finishes it.
                    saveConsent(false);

                    activity.onDestroy();
                }
            });

            alertDialogBuilder.setPositiveButton(buttonAccept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    saveConsent(true);
                    // checkConsent passes true because the menu is not built yet; the revoke
                    // button passes false because the menu is already on screen.
                    if (exibirMenu) activity.showMenu();
                }
            });
            alertDialogBuilder.show();

        } catch (Exception e) {
        }
    }

    //----------------------------------
    public void checkConsent() {

        // Runs after 500 ms on the main-thread handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                inBrazil = false;

                //If not accepted consent before
                if (!hasAcceptedTerms()) {
                    //Get Country
                    String countryCode = null;
                    try {
                        countryCode = getCountryCode();
                    } catch (Exception e) {
                    }

                    // Null, empty or any other code shows the dialog, and the return skips
                    // showMenu, which the accept button calls instead. For example, "US" shows the
                    // dialog, while "BRA" sets inBrazil and goes straight to the menu.
                    if (countryCode == null ||
                            (!countryCode.equals("BR") && !countryCode.equals("BRA"))) {
                        showConsentDialog("NO, Leave.", "YES, Continue.", true);
                        return;
                    } else {
                        inBrazil = true;
                    }
                }

                //If in Brazil or consent from outside
                activity.showMenu();
            }
        }, 500);
    }
}

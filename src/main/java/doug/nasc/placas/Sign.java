/*
 * Plain holder for one sign row: name, halved image and position, with package-visible fields
 * only.
 */
package doug.nasc.placas;

import android.graphics.Bitmap;

/**
 * One traffic sign row: its HTML-formatted name, its halved image and its row position.
 */
public class Sign {
    String name;
    Bitmap bitmap;
    int index;
}

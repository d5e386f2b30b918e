/*
 * Supplies the sign catalogue from a prebuilt SQLite file shipped in the app's assets.
 * openDatabase copies that asset into the app's databases directory through copyDatabase the first
 * time, and later starts open the existing copy. loadAllSigns reads every row, decodes each image
 * at half size and caches the bitmap by row position. searchSigns pairs matching names with
 * bitmaps from that cache, so it depends on loadAllSigns having filled it first. The context lives
 * in a static field shared by all instances.
 */
package doug.nasc.placas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static and overwritten by each constructor, so getDbPath and copyDatabase use the context of
     * the most recently built helper.
     */
    static Context context;
    /**
     * Half-size bitmaps indexed by row position in loadAllSigns order; filled there and read by
     * searchSigns, and kept for this helper's lifetime so repeated loads skip decoding.
     */
    Bitmap[] bitmaps;

    public DatabaseHelper(Context context) {
        // onCreate and onUpgrade are empty, so the schema and rows come entirely from the copied
        // asset file.
        super(context, "db.db", null, 1);
        DatabaseHelper.context = context;
        bitmaps = new Bitmap[164];
    }
    //-----------------------------------------------
    private static String getDbPath() {
        return context.getApplicationInfo().dataDir + "/databases/db.db";
    }
    //-----------------------------------------------
    public void copyDatabase() throws IOException {
        InputStream databaseInput = context.getAssets().open("db.db");
        String outputFileName = getDbPath();
        File f = new File(context.getApplicationInfo().dataDir + "/databases/");
        // mkdir creates only the last directory; the app data directory above it already exists.
        if (!f.exists())
            f.mkdir();
        OutputStream databaseOutput = new FileOutputStream(outputFileName);
        try {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns no more bytes.
            while ((length = databaseInput.read(buffer)) > 0) {
                databaseOutput.write(buffer, 0, length);
            }
            databaseOutput.flush();
        } finally {
            databaseOutput.close();
            databaseInput.close();
        }
    }
    //-----------------------------------------------
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    //-----------------------------------------------
    @Override
    public void  onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }
    //-----------------------------------------------
    public Sign[] loadAllSigns() {
        SQLiteDatabase sd = this.getWritableDatabase();
        // The ordering fixes each row's position, which is also its cache slot. searchSigns reads
        // a slot as indexi minus one, which matches this position only while indexi counts rows in
        // this order starting from 1.
        String sql = "SELECT indexi,nome, imagem FROM descricao_placas order by _tipo, _id;";
        Cursor cursor = sd.rawQuery(sql, null);
        cursor.moveToFirst();
        int qt = cursor.getCount();
        Sign []retorno = new Sign[qt];
        int i = 0;
        do {
            String name = cursor.getString(cursor.getColumnIndex("nome"));
            retorno[i] = new Sign();
            retorno[i].name = name;

            // decode and cache the scaled image on first load
            if(bitmaps[i] == null){
                byte[] img = cursor.getBlob(cursor.getColumnIndex("imagem"));
                Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
                // Shifting right by one halves each side, so a 400x300 image becomes 200x150;
                // false selects unfiltered scaling.
                retorno[i].bitmap = Bitmap.createScaledBitmap(bmp, (bmp.getWidth()>>1), (bmp.getHeight()>>1), false);
                // index holds the row position, not the indexi column.
                retorno[i].index = i;
                bitmaps[i] = retorno[i].bitmap;
            }
            else{
                retorno[i].bitmap = bitmaps[i];
                retorno[i].index = i;
            }
            i++;
        } while (cursor.moveToNext());
        cursor.close();
        sd.close();
        // An empty table yields null, which both callers in MainActivity check for.
        if(qt==0) return null;
        return retorno;
    }
    //-----------------------------------------------
    public Sign[] searchSigns(String query, int mode){

        // lower(nome) is compared with the lowercased, accent-stripped query from MainActivity;
        // SQLite's lower folds only ASCII letters.
        String sql = "SELECT indexi,nome FROM descricao_placas where lower(nome) like ? order by _tipo,_id;";
        SQLiteDatabase sd = this.getWritableDatabase();
        // The query is bound as an argument, so quotes cannot break the statement, but a % or _
        // typed by the user still acts as a LIKE wildcard.
        Cursor cursor = sd.rawQuery(sql, new String[]{"%" + query + "%"});
        cursor.moveToFirst();
        sd.close();
        int qt = cursor.getCount();
        Sign []retorno = new Sign[qt];;
        if(cursor.getCount()>0){
            int i = 0;

            do {
                String name = cursor.getString(cursor.getColumnIndex("nome"));
                // indexi 1 maps to cache slot 0.
                int index = cursor.getInt(cursor.getColumnIndex("indexi")) - 1;
                retorno[i] = new Sign();
                retorno[i].name = name;
                retorno[i].bitmap = bitmaps[index];
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        if(qt==0) return null;
        return retorno;
    }
    //-----------------------------------------------
    public SQLiteDatabase openDatabase() {
        //find databse file
        File dbFile = context.getDatabasePath("db.db");
        //if databse file doesn't exists copy it from assets
        if (!dbFile.exists()) {
            try {
                // A failed copy leaves no file behind, so the next start copies again, and is
                // reported instead of opening an empty database. An existing file is never replaced.
                copyDatabase();
            } catch (Exception e) {
                dbFile.delete();
                // Wrapping in RuntimeException lets LoadTask's doInBackground throw without
                // declaring IOException.
                throw new RuntimeException(e);
            }
        }
        //open database from file system, creating it if necessary
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return database;
    }

}

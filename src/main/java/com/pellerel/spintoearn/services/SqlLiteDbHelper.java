/*
 * Gives access to a prebuilt SQLite database shipped in the app's assets. openDataBase copies the
 * asset into the app's databases directory on first use and opens that file. GetColorList reads
 * the Colors table through the helper's own connection. onCreate and onUpgrade are empty, so the
 * helper creates no tables of its own. A helper must be constructed before the copy or path
 * methods run, because they read the static context.
 */
package com.pellerel.spintoearn.services;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellerel.spintoearn.Model.ColorData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SqlLiteDbHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "lucky_cash.sqlite";
    /**
     * Static, so the copy and path helpers use the application context of the most recently
     * constructed helper.
     */
    static Context ctx;

    public SqlLiteDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.ctx = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Columns are read by position: 0 is the id, parsed from text, 1 the name and 2 the code; a
     * non-numeric id throws NumberFormatException. The database is closed after reading, so each
     * call opens it again.
     */
    public ArrayList<ColorData> GetColorList() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ColorData> colorList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM Colors", null);
        while (cursor.moveToNext()) {
            ColorData colorData = new ColorData();
            colorData.setID(Integer.parseInt(cursor.getString(0)));
            colorData.setColorName(cursor.getString(1));
            colorData.setColorCode(cursor.getString(2));
            colorList.add(colorData);
        }
        cursor.close();
        db.close();
        return colorList;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Streams the asset to the path from getDatabasePath in 1 KB chunks, creating the databases
     * directory if it is missing; both streams are closed even when a write fails.
     */
    public void CopyDataBaseFromAsset() throws IOException {

        InputStream myInput = ctx.getAssets().open(DB_NAME);
        OutputStream myOutput = null;
        try {
            String outFileName = getDatabasePath();

            String dataDir = ctx.getApplicationInfo().dataDir;
            File file = new File(dataDir + "/databases/");
            // mkdir creates only the last directory level; the app's data directory itself already
            // exists.
            if(!file.exists())
                file.mkdir();
            myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            if (myOutput != null)
                myOutput.close();
            myInput.close();
        }
    }

    private static String getDatabasePath() {
        return ctx.getApplicationInfo().dataDir + "/databases/"+DB_NAME;
    }


    public SQLiteDatabase openDataBase() throws SQLException {
        File dbFile = ctx.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            try {
                CopyDataBaseFromAsset();
                System.out.println("Copying sucess from Assets folder");
            } catch (Throwable e) {
                e.printStackTrace();
                // a partly written copy would pass the exists check on the next open
                dbFile.delete();
                throw new RuntimeException("Error creating source database", e);
            }
        }
        // CREATE_IF_NECESSARY lets the open succeed even if the file is absent, and
        // NO_LOCALIZED_COLLATORS means the copied file does not need Android's locale metadata
        // table.
        return SQLiteDatabase.openDatabase(dbFile.getPath(),null,SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}

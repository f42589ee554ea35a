/*
 * A click handler creates a local SQLite database file through an inner open helper, whose
 * onCreate builds a user table and seeds it with one row.
 */
package com.pelvolix.loader.ORMLite.main;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Activitydatashujuku extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    class DBHelper extends SQLiteOpenHelper {
        public DBHelper(String path, int version) {
            super(Activitydatashujuku.this, path, null, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, so the table is created and the
            // row inserted once; later opens at version 1 reuse the file.
            String createTable = "create table user (_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "idx int," +
                    "lang int, " +
                    "name varchar," +
                    "abbr int," +
                    "namelen int ," +
                    "singername varchar)";
            db.execSQL(createTable);
            ContentValues cv = new ContentValues();
            cv.put("name", "aaaa");
            // These numbers are passed as text, and SQLite's integer affinity converts numeric
            // text stored in the int columns.
            cv.put("lang", "0");
            cv.put("idx", "89000");
            cv.put("abbr", "32424");
            cv.put("namelen", "4");
            cv.put("singername", "bbbb");

            db.insert( "user", null,cv);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void chuangjiansjkonclick(View view) {

        DBHelper dh = new DBHelper("test.db", 1);
        // Opening the database triggers onCreate on first use; the handle is then closed, leaving
        // the file and its row.
        SQLiteDatabase sd = dh.getWritableDatabase();
        sd.close();

    }
}

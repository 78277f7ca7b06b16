/*
 * Keeps a local SQLite record of the post ids the user has liked, in one LIKES table with a single
 * int column. Each helper opens the database, runs one parameterized statement and closes it
 * again.
 */
package com.zenvovo.helloindiaMalayalam;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public Database(Context context) {
        super(context, "db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE LIKES (postid int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading drops the table, so every stored like is lost whenever VERSION is raised.
        sqLiteDatabase.execSQL("DROP TABLE LIKES");
        onCreate(sqLiteDatabase);
    }

    public void addLike(int postid) {
        SQLiteDatabase sql = getWritableDatabase();
        // Nothing enforces uniqueness, so liking twice inserts two rows, and removeLike deletes
        // all of them.
        sql.execSQL("insert into LIKES values (?)", new Object[] {postid});
        sql.close();
    }

    public void removeLike(int postid) {
        SQLiteDatabase sql = getWritableDatabase();
        sql.execSQL("delete from LIKES where postid=?", new Object[] {postid});
        sql.close();
    }

    public boolean hasLiked(int postid) {
        SQLiteDatabase sql = getReadableDatabase();
        Cursor cur = sql.rawQuery("select count(*) from LIKES where postid=?", new String[] {String.valueOf(postid)});
        // count(*) always yields one row, so moveToFirst succeeds even with no likes, and c is 0.
        cur.moveToFirst();
        int c = cur.getInt(0);
        cur.close();
        sql.close();
        return c>0;
    }
}

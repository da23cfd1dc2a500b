/*
 * SQLite store for kit users: the UNIQUE uid column together with CONFLICT_REPLACE turns inserts
 * into upserts, and reads return rows newest first by the autoincrement id.
 */
package com.velnelia.opalyer.antiaddictionkit.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The users table behind CgUidContentProvider; one row per server uid.
 */
internal class MySQLiteHelper private constructor(context: Context) : SQLiteOpenHelper(context, "cg_user.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Under REPLACE, the old row for a uid is deleted and a new one inserted, so a re-saved
        // user gets a higher _id and sorts first again.
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE, userName TEXT, password TEXT, age INTEGER, birthday TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** A user whose uid is already stored replaces that row. */
    fun insertOrUpdateUser(values: ContentValues) {
        writableDatabase.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Every stored user, the latest first. */
    val userCursor: Cursor
        get() = readableDatabase.query("user", null, null, null, null, null, "_id DESC")

    companion object {
        // Each call builds a new helper over the same database file.
        fun getInstance(context: Context) = MySQLiteHelper(context)
    }
}

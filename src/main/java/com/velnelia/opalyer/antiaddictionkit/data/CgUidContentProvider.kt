/*
 * Serves the user record held by MySQLiteHelper to other processes. onCreate registers the path
 * "user" under 500 authorities, each made from one prefix plus an index, and all of them map to
 * URI_CODE_USER. insert writes the values through insertOrUpdateUser only when the uri matches.
 * query returns the helper's user cursor for any uri and ignores the projection, selection and
 * sort arguments.
 */
package com.velnelia.opalyer.antiaddictionkit.data

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.util.Log

/**
 * 跨进程共享 user 数据的 ContentProvider
 */
internal class CgUidContentProvider : ContentProvider()
{
    object ProviderUnit
    {
        //URI前缀
        const val URI_AUTHORITY = "com.cg.CgAntiAddictionAuthority"
        //URI匹配码
        const val URI_CODE_USER = 1
        //uri 路径
        const val URI_PATH = "user"

        //注册的 authority 个数
        const val GAME_COUNT = 500
    }

    private lateinit var matcher: UriMatcher
    private lateinit var mySQLiteHelper: MySQLiteHelper

    override fun onCreate(): Boolean
    {
        // The framework attaches the context before it calls onCreate, so the non-null assertion
        // holds here.
        mySQLiteHelper = MySQLiteHelper.getInstance(context!!) //得到DB工具类实例

        //实例化 匹配对象，UriMatcher.NO_MATCH 表示不匹配任何路径的返回码
        matcher = UriMatcher(UriMatcher.NO_MATCH)

        //注册要匹配的内容
        for (i in 0 until ProviderUnit.GAME_COUNT)
        {
            matcher.addURI("${ProviderUnit.URI_AUTHORITY}$i", ProviderUnit.URI_PATH, ProviderUnit.URI_CODE_USER)
        }
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri?
    {
        if (matcher.match(uri) == ProviderUnit.URI_CODE_USER && null != values)
        {
            mySQLiteHelper.insertOrUpdateUser(values)
        }
        // Returns null even when a row was written, so callers get no row uri back.
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor?
    {
        Log.d("ZLog MyContentProvider", "query uri:$uri")
        return mySQLiteHelper.userCursor
    }

    // 以下方法不做任何操作
    override fun getType(uri: Uri): String?
    {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int
    {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int
    {
        return 0
    }
}

/*
 * Reads and writes strings in the private MX_ALONE_SP_NAME preferences through the application
 * context, and both calls do nothing useful when that context is missing.
 */
package com.lanvilia.alone.util

import android.annotation.SuppressLint
import android.content.Context
import com.lanvilia.alone.MxApplication

object PreferenceUtil {

   fun getString(id: String):String?{
       // A missing context returns "", the same as a missing key, so callers cannot tell the two
       // apart.
       if(MxApplication.appContext == null){
           return ""
       }
       return MxApplication.appContext!!.getSharedPreferences("MX_ALONE_SP_NAME", Context.MODE_PRIVATE)
           .getString(id, "")
   }

    @SuppressLint("ApplySharedPref")
    fun putString(id: String, value:String){
        if(MxApplication.appContext == null){
            return
        }
        val preferences = MxApplication.appContext!!.getSharedPreferences("MX_ALONE_SP_NAME", Context.MODE_PRIVATE)
        val edit = preferences.edit()
        edit.putString(id, value)
        // commit writes synchronously, so a following getString sees the value.
        edit.commit()
    }
}

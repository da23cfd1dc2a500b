/*
 * Stores a LoginResult as JSON in shared external storage, in a file named CgAccountConfig.mp3
 * rather than in app-private storage. listFiles looks up that name in the MediaStore audio table
 * and returns a content uri for the first match. readConfig and updateOrInsert use that uri
 * through the ContentResolver when it exists, and otherwise work on a plain file in the public
 * Music directory. Writes run on a background thread through updateLoginResult, while reads run on
 * the caller's thread. Errors on every path are logged and swallowed, so callers only see null or
 * a write that did not happen.
 */
package com.velnelia.opalyer.antiaddictionkit.data

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.charset.StandardCharsets

object DataHelper
{

    private const val configDir = "cg"

    private const val configName = "CgAccountConfig.mp3"


    // Returns the content uri of the first row whose display name equals configName, and closes
    // the cursor before returning. For example, _ID 42 gives EXTERNAL_CONTENT_URI followed by /42.
    // It returns null when there is no row, no cursor or an exception.
    private fun listFiles(context: Context): Uri?
    {
        try
        {
            val columns = arrayOf(
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATE_ADDED
            )
            val volumeUri: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            // No sort order is given, so when several rows match, the provider's row order decides
            // which one wins.
            val cursor = context?.contentResolver?.query(volumeUri,
                    columns,
                    MediaStore.Audio.Media.DISPLAY_NAME + "=? ",
                    arrayOf(configName),
                    null)
            cursor?.let {
                val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                while (cursor.moveToNext())
                {
                    val audioId = cursor.getLong(idIndex)
                    val uri = volumeUri.buildUpon().appendPath(audioId.toString()).build()
                    uri?.let {
                        cursor.close()
                        return it
                    }
                }
                cursor.close()
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        return null
    }

    // A null context yields null without touching storage.
    fun getLoginResult(context: Context?): LoginResult?
    {
        var result: LoginResult? = null
        context?.let {
            result = readConfig(it)
        }

        return result
    }

    // Both branches read every line, join the lines without separators, trim the trailing space
    // padding that updateOrInsert adds, and parse the result with CgGsonUtil. Any Throwable yields
    // null.
    fun readConfig(context: Context): LoginResult?
    {
        try
        {
            val uri = listFiles(context)
            if (null == uri)
            {
                val fs = StringBuilder()
                val root = Environment.getExternalStorageDirectory()
                val configPath = root.absolutePath + File.separator + Environment.DIRECTORY_MUSIC + File.separator + configName
                val file = File(configPath)
                // In the fallback path, a missing file means nothing has been saved yet, so the
                // result is null.
                if (!file.exists())
                {
                    return null
                }
                val inputStream = FileInputStream(file)
                val isr = InputStreamReader(inputStream)
                val bReader = BufferedReader(isr)
                while (true)
                {
                    // readLine drops line breaks, so multi-line JSON is joined into one line,
                    // which JSON tolerates between tokens.
                    val line = bReader.readLine() ?: break
                    fs.append(line)
                }
                bReader.close()
                Log.d("DataHelper", " --读取的结果：" + fs.toString().trim())

                return CgGsonUtil.fromJson(fs.toString().trim(), LoginResult::class.java)
            }
            else
            {
                val fs = StringBuilder()
                val inputStream = context?.contentResolver?.openInputStream(uri)
                val isr = InputStreamReader(inputStream)
                val bReader = BufferedReader(isr)
                while (true)
                {
                    val line = bReader.readLine() ?: break
                    fs.append(line)
                }
                bReader.close()
                Log.d("DataHelper", " --读取的结果：" + fs.toString().trim())

                return CgGsonUtil.fromJson(fs.toString().trim(), LoginResult::class.java)
            }
        }
        catch (t: Throwable)
        {
            t.printStackTrace()
        }

        return null
    }

    fun updateLoginResult(context: Context?, user: LoginResult?)
    {
        if ((null == context) || (null == user))
        {
            return
        }

        // Serialization and the write both happen off the calling thread, and beginTime times the
        // whole write for the log.
        ThreadSwitchHelper.getInstance().doInBackGround {
            val beginTime = System.currentTimeMillis()
            val contentP = CgGsonUtil.toJson(user)
            DataHelper.updateOrInsert(context, contentP)

            Log.d("DataHelper", "更新耗时: ${System.currentTimeMillis() - beginTime}")
        }
    }

    fun updateOrInsert(context: Context, contentP: String)
    {
        // The JSON is followed by 200 spaces, so 50 characters of JSON become 250 bytes on disk;
        // readConfig trims the spaces off again.
        val builder = StringBuilder()
        builder.append(contentP)
        //末尾补 200 个空格
        val maxLen = 200
        for (i in 0 until maxLen)
        {
            builder.append(" ")
        }
        val content = builder.toString()
        // uri is never reassigned after this, so the file branch and the ContentResolver branch
        // below are mutually exclusive.
        var uri = DataHelper.listFiles(context)
        //媒体库中不存在时，直接写入 Music 目录下的文件
        if (null == uri)
        {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try
            {
                val root = Environment.getExternalStorageDirectory()
                val configPath = root.absolutePath + File.separator + Environment.DIRECTORY_MUSIC + File.separator + configName
                val file = File(configPath)
                // This creates the Music directory and the file if they are missing;
                // FileOutputStream then truncates any older content.
                file.parentFile?.mkdirs()
                if (!file.exists())
                {
                    file.createNewFile()
                }
                outputStream = FileOutputStream(file)
                val contentBytes = content.toByteArray(charset = StandardCharsets.UTF_8)
                //使用流传输
                if (contentBytes.size > 1024)
                {
                    inputStream = ByteArrayInputStream(contentBytes)
                    val buf = ByteArray(1024)
                    var len: Int = -1
                    len = inputStream!!.read(buf)
                    while (len != -1)
                    {
                        outputStream.write(buf, 0, len)
                        len = inputStream.read(buf)
                    }
                }
                else
                {
                    // 直接写入
                    outputStream.write(contentBytes)
                }
            }
            catch (e: Exception)
            {
                Log.d("DataHelper", " --file写入的的结果：${e}")
            }
            finally
            {
                // Both streams are closed even after a write error, and a failure while closing is
                // only printed.
                try
                {
                    inputStream?.close()
                    outputStream?.flush()
                    outputStream?.close()
                }
                catch (e: IOException)
                {
                    e.printStackTrace()
                }
            }

        }

        //通过 ContentResolver 写入已有的媒体文件
        uri?.let {
            try
            {
                val builder = StringBuilder()
                // use closes the stream even if the write throws; if openOutputStream returns
                // null, the write is skipped without any error.
                context?.contentResolver?.openOutputStream(it).use { outputStream ->
                    val contentBytes = content.toByteArray(charset = StandardCharsets.UTF_8)
                    outputStream?.write(contentBytes)

                    outputStream?.flush()
                }
                Log.d("DataHelper", " --写入的结果：${builder}")
            }
            catch (t: Throwable)
            {
                // Any failure on the MediaStore path is logged and dropped, so the caller never
                // learns of it.
                Log.d("DataHelper", " --写入错误")
            }
        }
    }
}

/*
 * Resolves one device identifier per process and caches it in a volatile field, using
 * double-checked locking so only the first caller does the lookup. The value comes from
 * PreferenceStore, else SdkLoginHelper's saved user id, else HttpUtil.generatePhoneId, and a newly
 * chosen value is stored under key_device_id.
 */
package com.lanvilia.alone.util

import android.content.Context
import com.lanvilia.alone.SdkLoginHelper
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.tds.common.g.a_2

/**
 * 本地保存设备标识
 */
class DeviceIdHolder {

    companion object {

        @Volatile
        private var deviceId: String? = null

        fun resolveDeviceId(context: Context?): String {
            // A null context yields an empty string and leaves the cache unset.
            if (context == null) {
                return ""
            }
            if (deviceId == null) {
                synchronized(a_2::class.java) {
                    if (deviceId == null) {
                        deviceId = PreferenceStore.getString(context, "key_device_id", "")
                        if (deviceId.isNullOrEmpty()) {
                            deviceId = SdkLoginHelper.getSavedUserId(context)
                            if (deviceId.isNullOrEmpty()) {
                                deviceId = HttpUtil.generatePhoneId(context)
                            }
                            PreferenceStore.putString(context, "key_device_id", deviceId)
                        }
                    }
                }
            }

            return deviceId!!
        }
    }
}

/*
 * Gson target; both fields stay null when the reply omits them.
 */
package com.velnelia.opalyer.antiaddictionkit.bean

/**
 * status 1 is a holiday, 2 a working weekend day; timeStamp is the server's clock in milliseconds.
 */
class HolidayResult {
    var status: Int? = null
    var timeStamp: Long? = null
}

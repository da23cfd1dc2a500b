/*
 * Tracks a server-corrected clock and today's holiday status, and uses them to compute ages and
 * decide whether play is allowed. getServiceDate() fetches the holiday flags and stores the gap
 * between local and server time in timeVerify. getRealDate() and canPlay() subtract that gap from
 * the local clock. Until a fetch succeeds, the gap is 0 and both flags are false.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.HolidayResult
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateUtil {

    private var todayIsHoliday = false

    private var todayIsWork = false

    private var timeVerify = 0L

    private fun getRealDate(): Date {
        val mCalendar = Calendar.getInstance()

        mCalendar.timeInMillis = mCalendar.timeInMillis - timeVerify

        return mCalendar.time
    }

    fun getAge(birthDay: Date): Int {
        val calendar = Calendar.getInstance();
        calendar.time = getRealDate()
        if (calendar.time.before(birthDay)) {
            return -1
        }
        val yearNow = calendar.get(Calendar.YEAR)
        val monthNow = calendar.get(Calendar.MONTH) + 1
        val dayNow = calendar.get(Calendar.DAY_OF_MONTH)

        val calendarBirth = Calendar.getInstance()
        calendarBirth.time = birthDay
        val yearBirth = calendarBirth.get(Calendar.YEAR)
        val monthBirth = calendarBirth.get(Calendar.MONTH) + 1
        val dayBirth = calendarBirth.get(Calendar.DAY_OF_MONTH)

        var age = yearNow - yearBirth;
        // Age is the difference in years, less one until the birth month and day are reached: a
        // birth on month 5, day 11, checked on month 5, day 10 eighteen years later, gives 17.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                // monthNow==monthBirth
                if (dayNow < dayBirth) {
                    age--;
                }
            } else {
                // monthNow<monthBirth
                age--;
            }
        }

        return age
    }

    fun getServiceDate() {

        HttpUtil.get("apiuser/v1/independent/user/getTodayIsHoliday", "", object : TypeToken<BaseResult<HolidayResult>>() {}.type, object : NetCallback<BaseResult<HolidayResult>>() {
            override fun onError(exception: Exception?) {
                Log.d("", "")
            }

            override fun onStart() {
                Log.d("", "")

            }

            override fun onNext(result: BaseResult<HolidayResult>?) {
                if (result != null) {
                    if (result.isOk() && result.data != null) {
                        val mStatus = result.data?.status
                        todayIsHoliday = mStatus == 1
                        todayIsWork = mStatus == 2
                        // Example: a local clock at 1000 ms and a server timestamp of 400 ms give
                        // timeVerify 600, so a later local reading of 1500 becomes 900. A missing
                        // timestamp yields roughly 0.
                        timeVerify = System.currentTimeMillis() - (result.data?.timeStamp ?: System.currentTimeMillis())
                    }
                }
            }

        })
    }

    fun canPlay(): Boolean {

        val mCalendar = Calendar.getInstance()

        mCalendar.timeInMillis = mCalendar.timeInMillis - timeVerify

        // Fields are read in GMT+8 whatever the device zone is, because setting the zone
        // recomputes them from the corrected instant.
        mCalendar.timeZone = TimeZone.getTimeZone("GMT+8:00")

        val mDay = mCalendar.get(Calendar.DAY_OF_WEEK)
        val mHour = mCalendar.get(Calendar.HOUR_OF_DAY)
        val mMinute = mCalendar.get(Calendar.MINUTE)
        Log.d("DateUtil", "$mDay / $mHour / $mMinute")

        // Monday to Thursday allow play only on a holiday.
        if (todayIsHoliday || mDay == Calendar.SUNDAY || mDay == Calendar.FRIDAY || mDay == Calendar.SATURDAY) {
            //周五、周末或法定节假日
        }  else {
            return false
        }

        //周末节假日补班
        if ((mDay == Calendar.SATURDAY || mDay == Calendar.SUNDAY) && todayIsWork) {
            return false
        }

        // Play is allowed only from 20:00 to 20:59 in GMT+8.
        return 20 <= mHour && 21 > mHour
    }
}

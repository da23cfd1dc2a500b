/*
 * Declares billing entry points for setup, buying a CgSkuDetail, fetching SKU details and setting
 * a payment listener; every body is empty, so each call returns at once and no callback is
 * invoked.
 */
package com.lanvilia.alone

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.lanvilia.alone.pay.CgSkuDetail

object BillingHelper {

    fun initBilling(activity: AppCompatActivity) {

    }

    fun purchaseSku(activity: Activity, sku: CgSkuDetail) {
    }

    fun requestSkuDetails(
            context: Context,
            callback: (ArrayList<CgSkuDetail>) -> Unit
    ) {

    }

    fun setPaymentListener(p: ((Boolean, String) -> Unit)?) {

    }

}

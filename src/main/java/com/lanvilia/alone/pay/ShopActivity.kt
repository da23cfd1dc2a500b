/*
 * Shows purchasable items in a list and starts a purchase when an item's buy button is tapped.
 * start stores the caller's callback in a companion field before launching the activity, and
 * onDestroy answers it with an empty JSON object and then clears it. The item list is requested
 * only on the first onResume. BillingHelper reports purchase outcomes through the payment listener
 * registered in onCreate.
 */
package com.lanvilia.alone.pay

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.engine.openglesengine.base.JSCallback
import com.lanvilia.alone.BillingHelper
import com.lanvilia.alone.R
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import org.json.JSONObject

class ShopActivity : AppCompatActivity() {
    private val adapter by lazy { ShopAdapter() }
    /**
     * Guards the one-time item request in onResume, because onResume runs again each time the
     * activity returns to the foreground.
     */
    private var resumed = false
    companion object{
        @SuppressLint("StaticFieldLeak")
        private var resultCallback: JSCallback? = null
        fun start(context: Context, callback: JSCallback?) {
            resultCallback = callback
            context.startActivity(Intent(context, ShopActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        val rvGoods: RecyclerView = this.findViewById(R.id.recycler_view)
        rvGoods.setAdapter(adapter)

        adapter.addChildClickViewIds(R.id.tv_buy)
        this.findViewById<ImageView>(R.id.img_back).setOnClickListener(View.OnClickListener { view:View->
            finish()
        })
        // Posting through runOnUiThread lets the listener be invoked from any thread. When
        // finishActivity is true, the shop also closes after the toast.
        BillingHelper.setPaymentListener({ finishActivity: Boolean, hintText: String ->
            try{
                this.runOnUiThread(Runnable {
                    Toast.makeText(this, hintText, Toast.LENGTH_SHORT).show()
                    if(finishActivity){
                        finish()
                    }
                })
            }catch(e:Exception){
                e.printStackTrace()
            }
        })
        // Only tv_buy clicks arrive here, because it is the only view registered with
        // addChildClickViewIds. The tapped row's item goes straight to purchaseSku.
        adapter.setOnItemChildClickListener { baseAdapter, view, position ->
            val detail = adapter.getItem(position)

            BillingHelper.purchaseSku(this,detail)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if(null != resultCallback){
            resultCallback!!.callback(JSONObject())
            resultCallback = null
        }
    }

    override fun onResume() {
        super.onResume()
        if(!resumed) {
            resumed = true
            // 首次显示时延迟500毫秒请求商品信息
            ThreadSwitchHelper.getInstance().doOnUiThread(Runnable {
                BillingHelper.requestSkuDetails(this) { list: ArrayList<CgSkuDetail>? ->
                    adapter.setList(list)
                }
            }, 500)
        }
    }
}

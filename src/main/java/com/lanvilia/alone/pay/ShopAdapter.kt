/*
 * Binds each item to an item_shop row, showing its title, and its price followed by a purchase
 * label on tv_buy, which also acts as the buy button.
 */
package com.lanvilia.alone.pay

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvilia.alone.R

class ShopAdapter : BaseQuickAdapter<CgSkuDetail, BaseViewHolder>(R.layout.item_shop) {

    override fun convert(holder: BaseViewHolder, item: CgSkuDetail) {
        holder.getView<TextView>(R.id.tv_title).text = item.title
        holder.getView<TextView>(R.id.tv_buy).text = item.price +" 购买"
    }
}

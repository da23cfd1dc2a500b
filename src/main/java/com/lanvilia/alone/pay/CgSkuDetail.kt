/*
 * Immutable holder for one purchasable item's id, display title and price text.
 */
package com.lanvilia.alone.pay

class CgSkuDetail(val skuId: String, val title: String, val price: String)

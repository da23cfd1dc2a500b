/*
 * Maps status-message keys to display text in one of four languages, chosen by a single shared
 * language code. setLanguage stores the code, and every later getMessage call reads it to pick a
 * table, so one change affects all callers until the next change. Lookups never return null: an
 * unknown key gives an empty string. The tables share the same keys, so a new key must be added to
 * each table, or the languages that lack it will show an empty string.
 */
package com.lanvilia.alone.util

/**
 * 状态文本多语言库。
 * 4 个 language 槽位 × 24 个 KEY。
 */
object LocalizedMessages {

    /**
     * Any value other than ko, zh-TW or zh-EN, including this default, falls through to the
     * simplified Chinese table.
     */
    private var language: String = "zh-CN"

    /**
     * The code is stored as given, with no checking; for example "en" is accepted and getMessage
     * then serves simplified Chinese.
     */
    fun setLanguage(newLanguage: String) {
        language = newLanguage
    }

    /**
     * Matches the stored code exactly and case-sensitively, so English text is reached only with
     * zh-EN, while codes such as "ko-KR" or "zh-tw" get the simplified Chinese table.
     */
    fun getMessage(id: String): String = when (language) {
        "ko" -> lookup(id, koMessages)
        "zh-TW" -> lookup(id, zhTwMessages)
        "zh-EN" -> lookup(id, enMessages)
        else -> lookup(id, zhCnMessages)
    }

    /**
     * Returns the table entry, or an empty string when the key is absent; the elvis also turns a
     * null value into an empty string, so callers should treat an empty result as meaning there is
     * no message.
     */
    private fun lookup(id: String, table: HashMap<String, String>): String =
        if (table.containsKey(id)) table[id] ?: "" else ""

    /**
     * Simplified Chinese table, used for zh-CN and as the fallback for every code that matches no
     * other branch.
     */
    private val zhCnMessages = hashMapOf(
        Pair("KEY_OF_LOGIN_FAIL", "登录失败"),
        Pair("KEY_OF_GET_PLAYER_ID_FAIL", "获取玩家ID失败"),
        Pair("KEY_OF_LOGIN_REFUSE", "登录被拒绝"),
        Pair("KEY_OF_NO_AD_CACHE", "暂无广告缓存,请稍后再试"),
        Pair("KEY_OF_PAY_CANCEL", "支付取消"),
        Pair("KEY_OF_PAY_FAIL", "支付失败"),
        Pair("KEY_OF_CONNECT_GOOGLE_FAIL", "连接谷歌服务器失败"),
        Pair("KEY_OF_FAIL", "失败"),
        Pair("KEY_OF_GET_ORDER_FAIL", "下单失败"),
        Pair("KEY_OF_USER_ID_NULL", "用户id为空"),
        Pair("KEY_OF_ORDER_ID_NULL", "订单号为空"),
        Pair("KEY_OF_CALL_PAY_FAIL", "支付调起失败"),
        Pair("KEY_OF_NOT_GET_GOOD_DATA", "未获取到商品信息"),
        Pair("KEY_OF_PAY_SUCCESS", "支付成功"),
        Pair("KEY_OF_SEND_GOOD_FAIL", "发货失败"),
        Pair("KEY_OF_OPEN_AND_RETRY", "请打开重试～"),
        Pair("KEY_OF_GOOD_LIST_NULL", "商品列表为空"),
        Pair("KEY_OF_QUERY_GOOD_FAIL", "查询商品失败"),
        Pair("KEY_OF_BUY_MORE", "请勿频繁购买"),
        Pair("KEY_OF_HAD_BUY_CURRENT_GOOD", "当前商品已购买"),
        Pair("KEY_OF_HAD_SKIP_AD", "已为您跳过广告"),
        Pair("KEY_OF_CLICK_EXIT", "再按一次退出程序"),
        Pair("KEY_OF_CLICK_SURE", "确定"),
        Pair("KEY_OF_CLICK_FEEDBACK", "感谢反馈")
    )

    /**
     * Traditional Chinese table, selected only by the exact code zh-TW.
     */
    private val zhTwMessages = hashMapOf(
        Pair("KEY_OF_LOGIN_FAIL", "登錄失敗"),
        Pair("KEY_OF_GET_PLAYER_ID_FAIL", "獲取玩家ID失敗"),
        Pair("KEY_OF_LOGIN_REFUSE", "登錄被拒絕"),
        Pair("KEY_OF_NO_AD_CACHE", "暫無廣告緩存，請稍後再試"),
        Pair("KEY_OF_PAY_CANCEL", "支付取消"),
        Pair("KEY_OF_PAY_FAIL", "支付失敗"),
        Pair("KEY_OF_CONNECT_GOOGLE_FAIL", "連接谷歌服務器失敗"),
        Pair("KEY_OF_FAIL", "失敗"),
        Pair("KEY_OF_GET_ORDER_FAIL", "下單失敗"),
        Pair("KEY_OF_USER_ID_NULL", "用戶id為空"),
        Pair("KEY_OF_ORDER_ID_NULL", "訂單號為空"),
        Pair("KEY_OF_CALL_PAY_FAIL", "支付調起失敗"),
        Pair("KEY_OF_NOT_GET_GOOD_DATA", "未獲取到商品信息"),
        Pair("KEY_OF_PAY_SUCCESS", "支付成功"),
        Pair("KEY_OF_SEND_GOOD_FAIL", "發貨失敗"),
        Pair("KEY_OF_OPEN_AND_RETRY", "請打開重試～"),
        Pair("KEY_OF_GOOD_LIST_NULL", "商品列表為空"),
        Pair("KEY_OF_QUERY_GOOD_FAIL", "商品查詢失敗"),
        Pair("KEY_OF_BUY_MORE", "不要重複購買"),
        Pair("KEY_OF_HAD_BUY_CURRENT_GOOD", "當前商品已購買"),
        Pair("KEY_OF_HAD_SKIP_AD", "已為您跳過廣告"),
        Pair("KEY_OF_CLICK_EXIT", "再按一次退出程序"),
        Pair("KEY_OF_CLICK_SURE", "確定"),
        Pair("KEY_OF_CLICK_FEEDBACK", "感謝反饋")
    )

    /**
     * Korean table, selected only by the exact code ko.
     */
    private val koMessages = hashMapOf(
        Pair("KEY_OF_LOGIN_FAIL", "로그인 실패"),
        Pair("KEY_OF_GET_PLAYER_ID_FAIL", "플레이어 ID 가져오기 실패"),
        Pair("KEY_OF_LOGIN_REFUSE", "로그인 거부"),
        Pair("KEY_OF_NO_AD_CACHE", "광고 캐시가 아직 없습니다. 나중에 다시 시도하십시오"),
        Pair("KEY_OF_PAY_CANCEL", "지불 취소"),
        Pair("KEY_OF_PAY_FAIL", "지불 실패"),
        Pair("KEY_OF_CONNECT_GOOGLE_FAIL", "Google 서버 연결 실패"),
        Pair("KEY_OF_FAIL", "실패"),
        Pair("KEY_OF_GET_ORDER_FAIL", "주문 실패"),
        Pair("KEY_OF_USER_ID_NULL", "User id가 NULL"),
        Pair("KEY_OF_ORDER_ID_NULL", "주문 번호가 비어 있음"),
        Pair("KEY_OF_CALL_PAY_FAIL", "지불 조정 실패"),
        Pair("KEY_OF_NOT_GET_GOOD_DATA", "상품 정보를 가져오지 못했습니다."),
        Pair("KEY_OF_PAY_SUCCESS", "지급 성공"),
        Pair("KEY_OF_SEND_GOOD_FAIL", "출하 실패"),
        Pair("KEY_OF_OPEN_AND_RETRY", "열어서 다시 시도하십시오~"),
        Pair("KEY_OF_GOOD_LIST_NULL", "품목 목록이 비어 있음"),
        Pair("KEY_OF_QUERY_GOOD_FAIL", "상품 질의 실패"),
        Pair("KEY_OF_BUY_MORE", "자주 구입하지 마십시오"),
        Pair("KEY_OF_HAD_BUY_CURRENT_GOOD", "현재 구매"),
        Pair("KEY_OF_HAD_SKIP_AD", "광고를 건너뛰었습니다."),
        Pair("KEY_OF_CLICK_EXIT", "프로그램을 종료하려면 다시 누르십시오"),
        Pair("KEY_OF_CLICK_SURE", "확인"),
        Pair("KEY_OF_CLICK_FEEDBACK", "피드백 감사")
    )

    /**
     * English table; it is selected by the code zh-EN and never by plain en.
     */
    private val enMessages = hashMapOf(
        Pair("KEY_OF_LOGIN_FAIL", "Login Failed"),
        Pair("KEY_OF_GET_PLAYER_ID_FAIL", "Failed to get player ID"),
        Pair("KEY_OF_LOGIN_REFUSE", "Login is rejected"),
        Pair("KEY_OF_NO_AD_CACHE", "No ad cache, please try again later"),
        Pair("KEY_OF_PAY_CANCEL", "Payment Cancellation"),
        Pair("KEY_OF_PAY_FAIL", "Payment failed"),
        Pair("KEY_OF_CONNECT_GOOGLE_FAIL", "Failed to connect to Google servers"),
        Pair("KEY_OF_FAIL", "Failed"),
        Pair("KEY_OF_GET_ORDER_FAIL", "Failed to place an order"),
        Pair("KEY_OF_USER_ID_NULL", "User ID is empty"),
        Pair("KEY_OF_ORDER_ID_NULL", "Order number is empty"),
        Pair("KEY_OF_CALL_PAY_FAIL", "Failed to set up payment"),
        Pair("KEY_OF_NOT_GET_GOOD_DATA", "Product information not available"),
        Pair("KEY_OF_PAY_SUCCESS", "Payment successful"),
        Pair("KEY_OF_SEND_GOOD_FAIL", "Failed to ship"),
        Pair("KEY_OF_OPEN_AND_RETRY", "Please try again～"),
        Pair("KEY_OF_GOOD_LIST_NULL", "Product list is empty"),
        Pair("KEY_OF_QUERY_GOOD_FAIL", "Product search failed"),
        Pair("KEY_OF_BUY_MORE", "Please do not buy too often"),
        Pair("KEY_OF_HAD_BUY_CURRENT_GOOD", "Current product has been purchased"),
        Pair("KEY_OF_HAD_SKIP_AD", "Ad have been skipped for you"),
        Pair("KEY_OF_CLICK_EXIT", "Press again to exit the program"),
        Pair("KEY_OF_CLICK_SURE", "sure"),
        Pair("KEY_OF_CLICK_FEEDBACK", "Thanks for the feedback")
    )
}

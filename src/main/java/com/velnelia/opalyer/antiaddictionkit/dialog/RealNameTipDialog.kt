/*
 * Collects a real name and an 18-character ID number, checks them locally, and submits them with
 * the user id to the certification endpoint while the loading dialog is up. build must be called
 * first, because it sets the texts, the submit handler and the dismiss listener. On success the
 * returned age and birthday are merged into the stored user info and the dialog closes. When
 * needContinue is set, the SDK callback's continuePlay then runs. A flag shared by every instance
 * lets only one of these dialogs show at a time.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.util.ToastUtil
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import java.net.URLEncoder
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class RealNameTipDialog(context: Context, val needContinue: Boolean = false) :
    BaseDialog(context) {


    companion object {
        /**
         * Shared by all instances. show sets it and the dismissListener assigned in build clears
         * it, so a second dialog is not shown while one is visible.
         */
        private val dialogShowFlag = AtomicBoolean(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both fields start in the hint color and turn black when they first gain focus; they do
        // not switch back when focus is lost.
        getEditText1()?.setTextColor(context.resources.getColor(R.color.hint))
        getEditText2()?.setTextColor(context.resources.getColor(R.color.hint))
        //设置获得焦点监听
        getEditText1()?.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus -> if (hasFocus) getEditText1()?.setTextColor(context.resources.getColor(R.color.black)) }
        getEditText2()?.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus -> if (hasFocus) getEditText2()?.setTextColor(context.resources.getColor(R.color.black)) }
    }

    override fun show() {
        // When another instance is already up, both the show and the page report are skipped.
        if (!dialogShowFlag.get()) {
            super.show()
            dialogShowFlag.set(true)
            DataReportManager.reportData(context, "realname_page")
        }
    }

    /**
     * Blocks repeated submits. Every branch of the request callback clears it, so a failed attempt
     * can be retried.
     */
    private var startRealName = false

    private val progressBarDialog: ProgressBarDialog by lazy {
        ProgressBarDialog(context)
    }

    private fun realName(idCard: String, userName: String, uId: String) {
        // 防止多次点击
        if (startRealName) {
            return
        }
        startRealName = true

        val map = HashMap<String, String>()
        // If encoding throws, the raw name is sent instead.
        var encodeName = userName
        try {
            encodeName = URLEncoder.encode(userName, "utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        map["idCard"] = idCard
        map["userName"] = encodeName
        map["uId"] = uId
        val instance = CgAntiAddiction.getInstance()
        // gindex is taken from the SDK instance's sourceGindex.
        map["gindex"] = instance.sourceGindex.toString()
        if (!progressBarDialog.isShowing) {
            progressBarDialog.showProgress()
        }
        // The map is turned into the query string, and the response is parsed as
        // BaseResult<LoginResult>.
        HttpUtil.get(
            "apiuser/v1/independent/user/certificationUser",
            HttpUtil.formatQueryData(map),
            object :
                TypeToken<BaseResult<LoginResult>?>() {}.type,
            object : NetCallback<BaseResult<LoginResult>?>() {
                override fun onError(exception: Exception?) {
                    startRealName = false
                    progressBarDialog.dismissProgress()
                    ToastUtil.toast(context, "实名失败")
                }

                override fun onStart() {
                }

                // A null result or a non-ok result shows the server's errorMsg, or a default
                // failure toast. Only an ok result that carries data completes certification.
                override fun onNext(result: BaseResult<LoginResult>?) {
                    startRealName = false
                    if (result == null) {
                        progressBarDialog.dismissProgress()
                        ToastUtil.toast(context, "实名失败")
                        return
                    }
                    if (result.isOk) {
                        val data: LoginResult? = result.data
                        // An ok status with no data is still treated as a failure.
                        if (data == null) {
                            ToastUtil.toast(context, result.errorMsg ?: "实名失败")
                            progressBarDialog.dismissProgress()
                            return
                        } else {
                            DataReportManager.reportData(context, "realname_succes")
                            val age = data.age
                            val birthday = data.birthday
                            // Only age and birthday change; the rest of the stored user info is
                            // written back as read.
                            val userInfo = SharePreferenceUtil.getUserInfo(context)
                            userInfo?.age = age
                            userInfo?.birthday = birthday
                            val s = CgGsonUtil.toJson(userInfo)
                            SharePreferenceUtil.updateUserInfo(
                               context, s
                            )
                            // The input dialog closes before continuePlay runs, and the loading
                            // dialog is dismissed afterwards at the end of this method.
                            this@RealNameTipDialog.dismiss()

                            if (needContinue) {
                                CgAntiAddiction.getInstance().callback.continuePlay()
                            }
                        }
                    } else {
                        progressBarDialog.dismissProgress()
                        ToastUtil.toast(context, result.errorMsg ?: "实名失败")
                        return
                    }

                    // Reached only on the success path, because every failure branch dismisses the
                    // loading dialog before returning.
                    progressBarDialog.dismissProgress()
                }
            })
    }

    fun build(): RealNameTipDialog {

        setTitle("实名认证")
        setMessage(
            "根据相关规定和要求，游戏用户需要使用有效身份信息进行实名认证，" +
                    "若不完成实名认证，将无法进行游戏，为了您的游戏体验，请完成实名认证"
        )

        setInputName1("真实姓名")
            .setInputHint1("例 张三")
            .setInputName2("身份证号")
            .setInputHint2("110101199001011691")

        setSingle(true)
        setPositive("提交")

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onPositiveClick() {

                // The checks run in order and stop at the first failure: blank name, name still
                // containing the hint prefix "例 ", blank ID, then ID length.
                val realName = getEditText1()?.text
                val identifying = getEditText2()?.text
                if (realName == null || realName.isBlank()) {
                    ToastUtil.toast(context, "姓名不能为空")
                    return
                }
                if (realName.contains("例 ")) {
                    ToastUtil.toast(context, "出错，请填写真实有效信息")
                    return
                }
                if (identifying == null || identifying.isBlank()) {
                    ToastUtil.toast(context, "身份证不能为空")
                    return
                }
                // Only the length is checked here. A 17-character entry is rejected, while any 18
                // characters are passed on to the server.
                if (identifying.length != 18) {
                    ToastUtil.toast(context, "请输入18位身份证号")
                    return
                }
                val userId = CgAntiAddiction.getInstance().getUserId(context)
                // The ID goes first, matching realName's parameter order, then the name.
                realName(identifying.toString(), realName.toString(), userId)
            }


            override fun onNegtiveClick() {
            }

        })

        // Clearing the shared flag lets the next instance show.
        dismissListener = {
            dialogShowFlag.set(false)
        }
        return this
    }

}

/*
 * Collects a real name and ID number, checks the ID with IdCardUtils, and posts both with a
 * package name to the face-info endpoint. The response goes to a FaceInfoResultCallback that holds
 * this fragment. faceInfo is public because FaceVerifyLauncher reads it to start face
 * verification. The submit button is enabled only while both fields are non-empty and is rechecked
 * after every text change in either field. Permission results are forwarded to permissionHelper.
 */
package app.home.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager

import com.baidu.mobstat.StatService
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.FaceInfoBean
import com.evrobex.mitebex.model.FaceInfoResult

import base.BaseFragment

import app.live.util.LiveApi
import com.evrobex.mitebex.utils.PermissionHelper
import app.live.util.SimpleTextWatcher
import app.live.util.ToastUtils

import com.evrobex.mitebex.utils.IdCardUtils

import kotlinx.android.synthetic.main.fragment_real_name.*

const val BUNDLE_NAME_IS_LEFT = "is_left"

/**
 * Real name.
 *
 */
class RealNameFragment : BaseFragment(R.layout.fragment_real_name) {
    /**
     * Also true when there are no arguments; when true, initView replaces the notice text with the
     * personal notice.
     */
    var isLeft: Boolean = true
    /**
     * Stays null until assigned from outside this class; FaceVerifyLauncher does nothing while it
     * is null.
     */
    var faceInfo: FaceInfoBean? = null
    val logTag = "RealNameTAG"
    val permissionHelper = PermissionHelper()

    companion object {
        fun newInstance(isLeft: Boolean): RealNameFragment {
            val args = Bundle()
            args.putBoolean(BUNDLE_NAME_IS_LEFT, isLeft); //true 左边实名认证
            val fragment = RealNameFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun loadData() {
        // Logs the apply-as-anchor statistics event each time loadData runs.
        StatService.onEvent(context, "ApplyAnchor", "点击申请成为主播")
    }

    override fun initView() {
        isLeft = arguments?.getBoolean(BUNDLE_NAME_IS_LEFT) ?: true

        //实名信息提交
        tvSubmit?.setOnClickListener {
            val realName = acetInputRealName.text.toString()
            val idNum = acetInputIdcard.text.toString()

            // Exceptions from validation or from starting the request are printed and swallowed,
            // and the keyboard is still hidden afterwards.
            try {
                //检测身份证号
                if (!IdCardUtils.isValid(idNum)) {
                    // An invalid ID only shows a toast, and no request is sent.
                    ToastUtils.showToast(R.string.id_card_no)
                } else {
                    LiveApi.postRequestDefault(
                        context, "live-realname-tencent/v1.5.9/face/getFaceInfo",
                        linkedMapOf<String, Any>(
                            Pair("idNo", idNum),
                            Pair("name", realName),
                            Pair("packageName", "com.example.liveapp"),
                        ),
                        FaceInfoResultCallback(this@RealNameFragment, FaceInfoResult::class.java)
                    )
                }
            } catch (t: Exception){
                t.printStackTrace()
            }

            // 隐藏软键盘
            tvSubmit?.let {
                try {
                    val manager = it.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    manager?.hideSoftInputFromWindow(it.windowToken, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        rnsvStepsView?.setStep(0)

        acetInputRealName?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                refreshSubmitButton()
            }
        })
        acetInputIdcard?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                refreshSubmitButton()
            }
        })

        // When isLeft is false, the notice keeps its layout text.
        if (isLeft) {
            tvRealNameNotice?.text = resources.getString(R.string.real_name_person_notice_1)
        }
    }

    private fun refreshSubmitButton() {
        val realName = acetInputRealName.text.toString()
        val idNum = acetInputIdcard.text.toString()
        // TextUtils.isEmpty checks only length, so a single space in each field is enough to
        // enable the button.
        tvSubmit.isEnabled = !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idNum)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The fragment's own handling runs first, then permissionHelper gets the same request code
        // and results.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

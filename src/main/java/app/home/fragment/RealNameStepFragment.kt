/*
 * Renders one page of a verification flow, chosen by an integer result code that newInstance
 * stores in the arguments and initView reads. Code 0 shows nothing by itself. Instead it queries
 * the server, using the real-name status endpoint when isLeft is true and the anchor status
 * endpoint otherwise, and calls showResult again with the mapped code. Codes 1 to 5 each set the
 * step indicator, icon, texts and the action of the tvNext button. Code 1 submits an application
 * with the stored order number and then moves to page 4 or 3, so isLeft decides both which
 * endpoints are used and which texts appear.
 */
package app.home.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import base.BaseFragment
import app.live.util.LiveApi
import app.live.util.MmkvStore
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.WebViewActivity
import com.evrobex.mitebex.model.AnchorStatusResult
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ChangeToRealNameInput
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.widgets.RealNameStepsView
import kotlinx.android.synthetic.main.new_frag_real_name.*
import org.greenrobot.eventbus.EventBus

class RealNameStepFragment : BaseFragment(R.layout.new_frag_real_name) {
    /**
     * Defaults to true and is overwritten in initView before showResult runs, so every branch sees
     * the value from the arguments.
     */
    private var isLeft: Boolean = true

    override fun initView() {
        isLeft = arguments?.getBoolean("is_left") ?: true

        // getInt with a default never returns null, so showResult runs whenever arguments exist.
        // Only a fragment with no arguments skips it entirely.
        arguments?.getInt("result_key", 0)?.let { resultKey ->
            showResult(resultKey)
        }
    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Codes outside 0 to 5 fall through the when and change nothing. Each page replaces tvNext's
     * click listener, so only the latest page's action is active.
     */
    private fun showResult(resultCode: Int) {
        when (resultCode) {
            0 -> {
                if (isLeft) {
                    // OkGo's FIRST_CACHE_THEN_REQUEST mode can deliver a cached response before
                    // the network one, so this page may be applied twice.
                    LiveApi.postRequest(context, "live-passport/v2.2.0/user/getRealNameStatus", null, CacheMode.FIRST_CACHE_THEN_REQUEST, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                        override fun handleData(result: StringDataResult) {
                            // A data value of "1" maps to page 4. Any other value, including null,
                            // maps to 0.
                            val resultCode = when (result.data) {
                                "1" -> 4
                                else -> 0
                            }
                            // Skipping 0 keeps showResult(0) from starting another request and
                            // looping.
                            if (resultCode != 0) showResult(resultCode)
                        }
                    })
                } else {
                    LiveApi.postRequest(context, "live-api/v1.5.9/anchors/getAnchorStatus", null, CacheMode.FIRST_CACHE_THEN_REQUEST, object : ResultCallback<AnchorStatusResult>(AnchorStatusResult::class.java) {
                        override fun handleData(result: AnchorStatusResult) {
                            // A missing data object or status becomes 0, which resultCodeOf maps
                            // to no page.
                            val status = result.data?.status ?: 0
                            // For example, status 3 gives page 4, and status 1 gives page 3.
                            val resultCode = resultCodeOf(status)
                            if (resultCode != 0) showResult(resultCode)
                        }
                    })
                }
            }

            1 -> {
                rnsvStepsView?.setStep(1)
                ivVerifyResultIcon.setImageResource(R.drawable.new_result_hourglass)
                tvVerifyResultText?.text = getString(R.string.living_automated_review)
                tvVerifySubText?.visibility = View.GONE
                llRealNameNoticeGroup?.visibility = View.VISIBLE
                tvNext?.setText(R.string.boost)
                // Opens a web page for DomainManager.getPolicyUrl(3), titled with R.string.living.
                tvLiveNotice?.setOnClickListener {
                     WebViewActivity.start(requireContext(), DomainManager.getPolicyUrl(3), getString(R.string.living))
                }
                ivSelectState?.setOnClickListener {
                    // Flips the selection: the comparison is true only while unselected. This
                    // selected state is the agreement consent that tvNext checks.
                    ivSelectState?.isSelected = ivSelectState?.isSelected == false
                }
                tvNext?.setOnClickListener {
                    // Read at click time. It is null when newInstance was given no order number.
                    val orderNo = arguments?.getString("order_no")
                    if (ivSelectState?.isSelected == true) {
                        // An empty or missing order number makes the click do nothing, with no
                        // toast. The !! below is reached only past this check.
                        if (!TextUtils.isEmpty(orderNo)) {
                            if (isLeft) {
                                val params = mutableMapOf(
                                    "orderNo" to orderNo!!,
                                    "packageName" to "com.evrobex.mitebex"
                                )
                                // A successful real-name application shows page 4.
                                LiveApi.postRequestDefault(context, "live-passport/v2.2.0/user/applyRealName", params, object : ResultCallback<BaseResult>(BaseResult::class.java) {
                                    override fun handleData(response: BaseResult) {
                                        showResult(4)
                                    }
                                })
                            } else {
                                val params = mutableMapOf(
                                    "orderNo" to orderNo!!,
                                    "packageName" to "com.evrobex.mitebex"
                                )
                                // A successful anchor application shows page 3, the pending-review
                                // page.
                                LiveApi.postRequestDefault(context, "live-api/v1.5.9/anchors/apply", params, object : ResultCallback<BaseResult>(BaseResult::class.java) {
                                    override fun handleData(response: BaseResult) {
                                        showResult(3)
                                    }
                                })
                            }
                        }
                    } else {
                        // Without the consent selected, nothing is submitted.
                        ToastUtils.showToast(R.string.please_read_sign_agreement)
                    }
                }
            }

            2 -> {
                rnsvStepsView?.setStep(1)
                ivVerifyResultIcon.setImageResource(R.drawable.new_result_failure)
                tvVerifyResultText?.text = getString(R.string.identification_failed)
                tvVerifySubText?.visibility = View.VISIBLE
                tvVerifySubText?.text = getString(R.string.please_click_the_button_below_to_verify_again)
                llRealNameNoticeGroup?.visibility = View.GONE

                tvNext?.setText(R.string.verify_again)
                tvNext?.setOnClickListener {
                    // Posts an event carrying this fragment's isLeft on the default EventBus. The
                    // fragment takes no other action.
                    EventBus.getDefault().post(ChangeToRealNameInput(this.isLeft))
                }
            }

            3 -> { //success
                // Pages 3, 4 and 5 mark step 2; pages 1 and 2 mark step 1.
                rnsvStepsView?.setStep(2)
                ivVerifyResultIcon.setImageResource(R.drawable.new_result_success)
                tvVerifyResultText?.text = getString(R.string.application_successful)
                tvVerifySubText?.visibility = View.VISIBLE
                tvVerifySubText?.text = getString(R.string.we_will_complete_auditing_and_inform_you_of_the_results_shortly_for_up_to_3_working_days)
                llRealNameNoticeGroup?.visibility = View.GONE

                tvNext?.setText(R.string.done)
                tvNext?.setOnClickListener {
                    finishActivity()
                }
            }

            4 -> {
                rnsvStepsView?.setStep(2)
                ivVerifyResultIcon.setImageResource(R.drawable.new_result_success)
                tvVerifyResultText?.text = getString(R.string.already_become_anchor)
                tvVerifySubText?.visibility = View.VISIBLE
                // The follow-up text differs between the two branches, keyed on isLeft.
                val msg = if(isLeft) getString(R.string.now_you_can_left_anchor) else getString(R.string.now_you_can_right_anchor)
                tvVerifySubText?.text = msg
                llRealNameNoticeGroup?.visibility = View.GONE

                tvNext?.setText(R.string.done)
                tvNext?.setOnClickListener {
                    finishActivity()
                }
            }
            5 -> {
                rnsvStepsView?.setStep(2)
                ivVerifyResultIcon.setImageResource(R.drawable.new_result_error)
                tvVerifyResultText?.text = getString(R.string.already_become_host)
                tvVerifySubText?.visibility = View.VISIBLE
                tvVerifySubText?.text = getString(R.string.already_become_host_click_done)
                llRealNameNoticeGroup?.visibility = View.GONE

                tvNext?.setText(R.string.done)
                tvNext?.setOnClickListener {
                    finishActivity()
                }
            }
        }
    }

    private fun finishActivity() {
        // If the context is not an Activity, or is null once detached, this does nothing.
        val activity = context as? Activity
        activity?.finish()
    }

    companion object {
        // Maps an anchor status to the result page to show; 0 shows none
        fun resultCodeOf(status: Int): Int {
            // Worked cases: 1 gives 3, 3 gives 4, 2 or 4 gives 5 unless the flag is set, and
            // anything else gives 0.
            when (status) {
                1 -> return 3
                2, 4 -> {
                    val sp = MmkvStore.currentUserStore()
                    // Only reads have_show_examine_failed and never sets it. With status 4 and the
                    // flag unset, this returns 5.
                    return if (sp.decodeBool("have_show_examine_failed") == true) 0 else 5
                }

                3 -> return 4
                else -> {
                    return 0
                }
            }
        }

        /**
         * The default resultKey of 0 makes the fragment look up its status from the server on
         * start.
         */
        fun newInstance(isLeft: Boolean, resultKey: Int = 0, orderNo: String? = null): RealNameStepFragment {
            val bundle = Bundle()
            bundle.putBoolean("is_left", isLeft)
            bundle.putInt("result_key", resultKey)
            // The key is left out when orderNo is null, so code 1's submit click then does
            // nothing.
            if (orderNo != null) bundle.putString("order_no", orderNo)
            val fragment = RealNameStepFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}

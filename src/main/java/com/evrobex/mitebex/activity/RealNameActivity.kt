/*
 * Hosts two real-name verification tabs in the container fl. The left tab is built from
 * expertState and the right from anchorState, and each shows either the entry form or a step page.
 * Tab taps swap the displayed fragment through switchFragment. EventBus input and result events
 * replace one tab's fragment. While the activity is not resumed, the latest event of each kind is
 * stored and applied in onResume, where a stored result wins over a stored input and discards it.
 * Permission results are also forwarded to every attached fragment.
 */
package com.evrobex.mitebex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ChangeToRealNameInput
import com.evrobex.mitebex.model.ChangeToRealNameResult
import com.evrobex.mitebex.model.RealNameState
import app.anchor.detail.BaseActivity
import base.BaseFragment
import app.home.fragment.RealNameFragment
import app.home.fragment.RealNameStepFragment
import kotlinx.android.synthetic.main.activity_real_name.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RealNameActivity : BaseActivity() {
    private var leftFragment: BaseFragment? = null
    private var rightFragment: BaseFragment? = null

    companion object {
        /**
         * The state travels as a Serializable extra under the key that initView reads back.
         */
        fun start(context: Context, state: RealNameState) {
            val intent = Intent(context, RealNameActivity::class.java)
            intent.putExtra("real_name_state", state)
            context.startActivity(intent)
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    fun onLeftTabClick(view: View) {
        switchTab(true)
    }

    fun onRightTabClick(view: View) {
        switchTab(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name)
    }

    override fun initView() {
        tvCompetitionCount?.setOnClickListener { onLeftTabClick(it) }
        tvCompetitionBestPlayer?.setOnClickListener { onRightTabClick(it) }
        // If the extra is missing, both fragments stay null and the right tab is selected.
        val state = intent.getSerializableExtra("real_name_state") as? RealNameState
        if (state != null) {
            // An expertState of 0 shows the form, and any other value opens the step page at step
            // 4.
            val expertStep =
                if (state.expertState == 0) 0
                else 4
            this.leftFragment =
                if (expertStep == 0) RealNameFragment.newInstance(true)
                else RealNameStepFragment.newInstance(true, expertStep, state.orderNo)
            // The anchor step comes from resultCodeOf; a result of 0 shows the form, otherwise the
            // step page at that step.
            val anchorStep = RealNameStepFragment.resultCodeOf(state.anchorState)
            this.rightFragment =
                if (anchorStep == 0) RealNameFragment.newInstance(false)
                else RealNameStepFragment.newInstance(false, anchorStep, state.orderNo)
        }
        // The left tab starts selected only when anchorState is 0; for example, anchorState 0
        // shows the expert tab, and any other value shows the anchor tab.
        switchTab(state != null && state.anchorState == 0)
    }

    private fun switchTab(selectLeft: Boolean) {
        // Passes the other tab's fragment first and the chosen tab's fragment second, then marks
        // the matching label as selected.
        switchFragment(
            if (selectLeft) rightFragment else leftFragment,
            if (selectLeft) leftFragment else rightFragment,
            R.id.fl
        )
        tvCompetitionCount?.setSelected(selectLeft)
        tvCompetitionBestPlayer?.setSelected(!selectLeft)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each fragment attached to the manager also receives the permission result.
        supportFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    // Events received while paused are kept and applied on resume
    private var pendingInput: ChangeToRealNameInput? = null
    private var pendingResult: ChangeToRealNameResult? = null
    private var resumed: Boolean = false

    override fun onPause() {
        super.onPause()
        // This flag decides whether incoming events are applied now or stored for onResume.
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // A stored result is applied in place of any stored input, and both are then cleared.
        val result = pendingResult
        if (result != null) {
            showResult(result)
            pendingResult = null
            pendingInput = null
        } else {
            val input = pendingInput
            if (input != null) {
                showInput(input)
                pendingInput = null
            }
        }
    }

    private fun showInput(input: ChangeToRealNameInput?) {
        // Replaces the tab's fragment field so later tab switches use the new page. The page is
        // put into fl whichever tab is selected, and exceptions are printed and swallowed.
        if (input == null) return
        try {
            val inputFragment = RealNameFragment.newInstance(input.isLeft)
            if (input.isLeft) {
                leftFragment = inputFragment
                replaceFragment(inputFragment)
            } else {
                rightFragment = inputFragment
                replaceFragment(inputFragment)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showResult(result: ChangeToRealNameResult?) {
        if (result == null) return
        try {
            var stepFragment =
                RealNameStepFragment.newInstance(result.isLeft, result.result, result.orderNo)
            if (result.isLeft) {
                leftFragment = stepFragment
                replaceFragment(stepFragment)
            } else {
                rightFragment = stepFragment
                replaceFragment(stepFragment)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun replaceFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().apply {
            // An exception from this commit, such as committing after state is saved, reaches the
            // callers' try blocks.
            replace(R.id.fl, fragment)
            commit()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeToRealNameInput) {
        if (resumed) {
            // Already on the main thread, but delivery is posted so it runs on a later turn of the
            // main loop.
            Handler(Looper.getMainLooper()).post {
                deliverInput(event)
            }
        } else {
            // Only the most recent input is kept; an earlier stored one is overwritten.
            pendingInput = event
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeToRealNameResult) {
        if (resumed) {
            Handler(Looper.getMainLooper()).post {
                deliverResult(event)
            }
        } else {
            // Like the input case, a newer result overwrites the stored one.
            pendingResult = event
        }
    }

    private fun deliverInput(input: ChangeToRealNameInput) {
        showInput(input)
    }

    private fun deliverResult(result: ChangeToRealNameResult) {
        showResult(result)
    }
}

/*
 * Shows up to seven daily sign-in reward slots, filled from the constructor list or, if none was
 * given, from a sign-in status request. A user with stored info is signed in straight away through
 * the API. Otherwise the dialog registers on EventBus, asks for login with code 10001, and signs
 * in when the matching LoginEvent arrives.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.TaskCenterActivity
import com.evrobex.mitebex.model.CompletedResult
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.MainRequestLoginEvent
import com.evrobex.mitebex.model.RewardBean
import com.evrobex.mitebex.model.SignInResult
import com.evrobex.mitebex.widgets.DailySignItemView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailySignDialog(val rewardList: List<RewardBean>? = null) : BaseDialogFragment() {


    companion object {
        /**
         * Returns a fixed key string, which this class itself never uses.
         */
        fun getLastSignDateKey(): String {
            return "last_sign_date"
        }
    }

    override
    fun getLayoutId(): Int {
        return R.layout.fragment_daily_sign
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(
            dialog: DialogInterface
    ) {
        super.onDismiss(dialog)
        // Pairs with the lazy registration in onSignImmediatelyClick, so the dialog stops
        // receiving LoginEvents once it is closed.
        EventBus.getDefault().unregister(this)
    }

	
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(
            event: LoginEvent?
    ) {
        // Only events carrying the request code posted by onSignImmediatelyClick trigger the
        // sign-in. RewardToastCallback then dismisses this dialog on both success and error.
        if (event?.requestCode == 10001) {
            requireContext().run {
                LiveApi.signIn(
                        this, RewardToastCallback(this@DailySignDialog, this, CompletedResult::class.java)
                )
            }
        }
    }
	

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // With no rewards supplied, the slots stay empty until the status request returns, and a
        // reply without rewards leaves them empty.
        if (rewardList == null) {
            LiveApi.getSignInStatus(
                    context, object : ResultCallback<SignInResult>(SignInResult::class.java) {
                override fun handleData(response: SignInResult) {
                    val data = response.data
                    if (data?.rewards != null) {
                        bindRewards(data.rewards)
                    }
                }
            })

        } else {
            bindRewards(rewardList)
        }
        requireView().findViewById<TextView>(R.id.tvSignImmediately)?.setOnClickListener {
            onSignImmediatelyClick(it)
        }

        requireView().findViewById<TextView>(R.id.tvSignFree)?.setOnClickListener {
            onSignFreeClick(it)
        }
    }
	

    fun bindRewards(list: List<RewardBean>) {
        // An entry is null when the view is gone or a slot id is missing, and setData is then
        // skipped for it.
        val arrays = listOf(
                view?.findViewById<DailySignItemView>(R.id.dsItemView0),
                view?.findViewById<DailySignItemView>(R.id.dsItemView1),
                view?.findViewById<DailySignItemView>(R.id.dsItemView2),
                view?.findViewById<DailySignItemView>(R.id.dsItemView3),
                view?.findViewById<DailySignItemView>(R.id.dsItemView4),
                view?.findViewById<DailySignItemView>(R.id.dsItemView5),
                view?.findViewById<DailySignItemView>(R.id.dsItemView6)
        )
        // Rewards pair with slots by index. A list of 9 fills slots 0–6 and ignores the rest, and
        // a list of 3 leaves slots 3–6 untouched.
        for (i in list.indices) {
            if (i < arrays.size) {
                val view = arrays.get(i)
                view?.setData(list.get(i))
            }
        }
    }
	
    fun onSignImmediatelyClick(
            view: View
    ) {
        if (UserSession.instance.hasUserInfo()) {

            //弹框签到
            view.context?.run {
                LiveApi
                        .signIn(this, RewardToastCallback(this@DailySignDialog, this, CompletedResult::class.java)
                        )
            }

        } else {
            // Registering only when needed avoids EventBus rejecting a second registration on
            // repeated taps.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            EventBus.getDefault().post(MainRequestLoginEvent(false, true, view.id, 10001))
        }
    }


    fun onSignFreeClick(
            view: View
    ) {
        context?.startActivity(Intent(context, TaskCenterActivity::class.java))
        dismiss()
    }
}

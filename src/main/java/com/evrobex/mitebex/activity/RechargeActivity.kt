/*
 * Shows the recharge screen; its only action opens the transaction list when the
 * transaction-details text is tapped.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.anchor.detail.BaseActivity
import com.evrobex.mitebex.R

class RechargeActivity : BaseActivity(){

    private fun onTransactionDetailsClick(v : View){
        startActivity(Intent(this@RechargeActivity , TransactionListActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)

        // The ?. skips the listener when the layout has no such view.
        findViewById<TextView>(R.id.tvTransactionDetails)?.setOnClickListener(this::onTransactionDetailsClick)
    }
}

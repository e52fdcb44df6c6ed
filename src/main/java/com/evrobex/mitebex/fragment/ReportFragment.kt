package com.evrobex.mitebex.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.CategoryAdapter
import app.home.fragment.TabFragment
import com.evrobex.mitebex.R

/**
 * The report and feedback form (layoutId, or fragment_report): a category to pick, a text, a
 * contact and pictures. Subclasses load the categories and post the form: submitReport, which a
 * feedback form leaves to submitFeedback.
 */
open class ReportFragment(layoutId: Int?) : TabFragment(layoutId ?: R.layout.fragment_report) {
    var categoryAdapter: CategoryAdapter? = null

    // a form being posted is not posted again
    var submitting = false

    val imagePaths = mutableListOf<String>()

    open fun loadCategories() {}

    open fun submitReport() = submitFeedback()

    open fun submitFeedback() {}

    override fun initView() {
        val adapter = CategoryAdapter(null)
        categoryAdapter = adapter
        view?.findViewById<RecyclerView>(R.id.rvCategory)?.let {
            it.layoutManager = GridLayoutManager(context, 3)
            it.adapter = adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectedPosition = position
            adapter.notifyDataSetChanged()
        }
        view?.findViewById<View>(R.id.tvConfirm)?.setOnClickListener { submitReport() }
        loadCategories()
    }
}

/*
 * Fills the inherited categoryAdapter of FeedbackFragment with report categories fetched from
 * LiveApi.getChatReportCategory, replacing the parent's category loading.
 */
package app.home.fragment

import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.GetCategoryResult

class CategoryFragment : FeedbackFragment(R.layout.fragment_category) {

    override fun loadCategories() {
        val callback = object : ResultCallback<GetCategoryResult>(GetCategoryResult::class.java) {
            override fun handleData(response: GetCategoryResult) {
                categoryAdapter?.setList(response.data)
            }

            // Also sets the list from onResult, skipping a null response.
            override fun onResult(response: GetCategoryResult?) {
                if (response != null) {
                    categoryAdapter?.setList(response.data)
                }
            }


        }
        LiveApi.getChatReportCategory(context, 2, callback)
    }
}

package com.evrobex.mitebex.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.CategoryAdapter
import app.live.adapter.StringImageAdapter
import app.home.fragment.TabFragment
import app.live.util.ImageEngine
import com.evrobex.mitebex.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import java.io.File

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

    // the picked pictures, shown as the files that are uploaded
    val imageAdapter = StringImageAdapter()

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
        view?.findViewById<RecyclerView>(R.id.rvImage)?.let {
            it.layoutManager = GridLayoutManager(context, 4)
            it.adapter = imageAdapter
        }
        view?.findViewById<View>(R.id.tvFeedbackImagesTitle)?.setOnClickListener { pickImages() }
        loadCategories()
    }

    /** The gallery as the app's other pickers open it; the pictures come back under request code 188. */
    private fun pickImages() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(ImageEngine.getInstance())
            .theme(R.style.picture_white_style)
            .selectionMode(2)
            .isCamera(false)
            .isCompress(true)
            .forResult(188)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An empty result keeps the previous selection.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            PictureSelector.obtainMultipleResult(data).let { list ->
                if (list.size > 0) {
                    imagePaths.clear()
                    list.mapTo(imagePaths) { m -> m.compressPath?.takeIf { it.isNotEmpty() } ?: m.path }
                    imageAdapter.setList(imagePaths.map { Uri.fromFile(File(it)).toString() })
                }
            }
        }
    }
}

/*
 * Rounds the image's corners by clipping the view to its outline rather than by redrawing the
 * bitmap.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** An image with rounded corners (8dp). */
class RoundImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        // The 8dp radius is converted to pixels, giving 24px at density 3.
        val radius = 8 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline reads the view's size whenever it is asked for, instead of fixing a
                // size here.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without this the outline would only shape shadows; with it, drawing is clipped to the
        // rounded rectangle.
        clipToOutline = true
    }
}

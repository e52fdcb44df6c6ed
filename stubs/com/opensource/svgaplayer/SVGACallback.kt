// Stand-in for SVGAPlayer 2.x (com.opensource.svgaplayer): the listener of an SVGAImageView.
package com.opensource.svgaplayer

interface SVGACallback {
    fun onPause()
    fun onFinished()
    fun onRepeat()
    fun onStep(frame: Int, percentage: Double)
}

// Stand-in for SVGAPlayer 2.x (com.opensource.svgaplayer): a parsed animation, see SVGAParser.
package com.opensource.svgaplayer

class SVGAVideoEntity(val fps: Int, val frames: Int)

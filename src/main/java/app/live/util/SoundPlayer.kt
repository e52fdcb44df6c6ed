package app.live.util

import android.media.SoundPool

/** The one sound pool of the goal alert; soundId is set once the sound has loaded. */
object SoundPlayer {
    var soundPool: SoundPool? = null
    var soundId: Int? = null

    fun onLoadComplete(pool: SoundPool, sampleId: Int, status: Int) {
        if (status == 0) soundId = sampleId
    }
}

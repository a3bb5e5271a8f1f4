/*
 * Stateless singleton that turns looping on for any prepared player; a null player is ignored.
 */
package com.weltavel.appmarket.widgets

import android.media.MediaPlayer

internal object LoopOnPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer?) {
        player?.isLooping = true
    }
}

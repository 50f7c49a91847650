package com.melmera.blueradioec.activity.service

interface PreparedListener {
    /**
     * success is true once the player is ready and false after a playback error.
     */
    fun onPrepared(success: Boolean)
}

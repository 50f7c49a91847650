package com.melmera.blueradioec.activity.service

interface PreparedListener {
    /**
     * prepareOk is true once the player is ready and false after a lookup or playback error.
     */
    fun onPrepared(prepareOk: Boolean)
}

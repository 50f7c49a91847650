/*
 * Groups three shared string constants under a companion object.
 */
package com.melmera.blueradioec.activity.helpers

class Broadcast {
    companion object {
        const val exoPlayer = "ExoPlayer"
        const val isPaused = "isPaused"
        const val isLoading = "isLoading"
    }
}

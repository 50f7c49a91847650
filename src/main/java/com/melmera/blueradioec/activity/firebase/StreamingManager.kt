/*
 * Supplies a stream URL or an error through a callback.
 */
package com.melmera.blueradioec.activity.firebase

import java.net.URL

interface StreamingManager {
    fun getAudioStreamingURL(callback: (URL?, Throwable?) -> Unit)
}

/*
 * Checks that BlueRadioManager's stream lookup passes its callback either the URL stored at
 * BLUERADIO/audio in the database file or the error from reading that file. Each lookup uses a
 * fresh manager and drains the main looper before the result is read.
 */
package com.melmera.blueradioec.activity

import android.os.Looper
import com.melmera.blueradioec.activity.firebase.BlueRadioManager
import com.melmera.blueradioec.activity.firebase.StreamingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.FileNotFoundException
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class BlueRadioManagerTest {
    /**
     * Returns null if the callback never ran; otherwise it returns the URL and error exactly as
     * the callback received them.
     */
    private fun lookUp(): Pair<URL?, Throwable?>? {
        var result: Pair<URL?, Throwable?>? = null
        val manager: StreamingManager = BlueRadioManager()
        manager.getAudioStreamingURL { url, error -> result = url to error }
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun handsBackTheStoredUrlOrTheError() {
        Host.database("http://localhost:8000/radio.wav")
        assertEquals(URL("http://localhost:8000/radio.wav") to null, lookUp())

        // A path that names no file makes the database read throw FileNotFoundException, which
        // must arrive with a null URL.
        System.setProperty("firebase.database.file", "missing.json")
        val (url, error) = lookUp()!!
        assertNull(url)
        assertTrue(error is FileNotFoundException)
    }
}

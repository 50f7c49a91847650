/*
 * Tests the player service on its own, against a server with no gate and a database file pointing
 * at it. prepared keeps the flag given to onPrepared, so the first test waits for a successful
 * preparation while the second waits only for a player to exist.
 */
package com.melmera.blueradioec.activity

import com.melmera.blueradioec.activity.service.PreparedListener
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerNotificationServiceTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, database file
     * and service.
     */
    private val server = Host.stream().also { Host.database(Host.streamUrl(it)) }
    private val service = Host.service()
    private var prepared = false
    private val listener = object : PreparedListener {
        override fun onPrepared(prepareOk: Boolean) {
            prepared = prepareOk
        }
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun swipingTheTaskAwayStopsTheServiceAndReleasesThePlayer() {
        service.get().playAudio(listener)
        Host.idleUntil { prepared }
        val player = Host.player(service.get())!!

        // onTaskRemoved must stop the service itself. The test then destroys it, which Robolectric
        // leaves to its caller, and checks the player.
        service.get().onTaskRemoved(null)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertTrue(player.isReleased)
    }

    @Test
    fun playingAgainReleasesTheOldPlayer() {
        service.get().playAudio(listener)
        Host.idleUntil { Host.player(service.get()) != null }
        val player = Host.player(service.get())!!

        // The first player must be released by the time this call returns, with no looper run in
        // between.
        service.get().playAudio(listener)
        assertTrue(player.isReleased)
        service.destroy()
    }
}

package com.melmera.blueradioec.activity

import com.melmera.blueradioec.activity.service.PreparedListener
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerNotificationServiceTest {
    @Test
    fun swipingTheTaskAwayStopsTheServiceAndReleasesThePlayer() {
        val server = Host.stream()
        Host.database(Host.streamUrl(server))
        val service = Host.service()
        var prepared = false
        service.get().playAudio(object : PreparedListener {
            override fun onPrepared(success: Boolean) {
                prepared = success
            }
        })
        Host.idleUntil { prepared }
        val player = Host.player(service.get())!!

        service.get().onTaskRemoved(null)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertTrue(player.isReleased)
        server.stop(0)
    }
}

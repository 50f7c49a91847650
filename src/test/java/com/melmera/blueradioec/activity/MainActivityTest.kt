package com.melmera.blueradioec.activity

import android.Manifest
import android.view.View
import android.widget.ImageButton
import com.melmera.blueradioec.R
import com.melmera.blueradioec.activity.service.PlayerNotificationService
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val gate = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var service: ServiceController<PlayerNotificationService>

    @Before
    fun setUp() {
        server = Host.stream(gate)
        Host.database(Host.streamUrl(server))
        service = Host.service()
    }

    @After
    fun tearDown() {
        gate.countDown()
        server.stop(0)
    }

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val MainActivity.button get() = findViewById<ImageButton>(R.id.buttonPlayPause)
    private val MainActivity.progress get() = findViewById<View>(R.id.progress_bar)

    @Test
    fun asksForNotificationsOnlyWhenNotGranted() {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        assertEquals(listOf(permission), shadowOf(open()).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(permission)
        assertNull(shadowOf(open()).lastRequestedPermission)
    }

    @Test
    fun opensPlayingTheStreamInTheForeground() {
        val activity = open()
        val started = shadowOf(app).nextStartedService
        assertEquals(PlayerNotificationService::class.java.name, started.component?.className)
        service.withIntent(started).startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("channelId", notification.channelId)
        assertEquals(R.drawable.playbutton, notification.smallIcon.resId)

        assertEquals(R.drawable.pausebutton, shadowOf(activity.button.drawable).createdFromResId)
        assertEquals(View.VISIBLE, activity.progress.visibility)
        assertFalse(activity.button.isEnabled)

        gate.countDown()
        Host.idleUntil { activity.progress.visibility == View.GONE }
        assertTrue(activity.button.isEnabled)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun aStreamThatFailsShowsTheErrorToast() {
        Host.database(Host.streamUrl(server, "/missing.wav"))
        val activity = open()

        gate.countDown()
        Host.idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.progress.visibility)
    }
}

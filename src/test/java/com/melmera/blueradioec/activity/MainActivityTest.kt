/*
 * Drives MainActivity against a local WAV server, a temporary database file pointing at it, and a
 * created, bindable player service, all built afresh for each test. The server's handler waits on
 * gate, so a test can see the loading state before any audio arrives and opens the gate only when
 * it wants playback. The tests cover the permission request, starting and stopping the foreground
 * service, the error toast, unbinding across recreated screens, and the link each social button
 * opens.
 */
package com.melmera.blueradioec.activity

import android.Manifest
import android.app.ActivityManager
import android.app.ActivityManager.RunningServiceInfo
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageButton
import com.melmera.blueradioec.R
import com.melmera.blueradioec.activity.helpers.SocialMedia
import com.melmera.blueradioec.activity.service.PlayerNotificationService
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
    /**
     * Has a count of one: every request waits until countDown.
     */
    private val gate = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var service: ServiceController<PlayerNotificationService>
    /**
     * Compared against the started and stopped service intents, and put into the running-services
     * list by serviceRuns.
     */
    private val playerService = ComponentName(app, PlayerNotificationService::class.java)

    @Before
    fun setUp() {
        server = Host.stream(gate)
        Host.database(Host.streamUrl(server))
        service = Host.service()
    }

    @After
    fun tearDown() {
        service.destroy()
        // Opens the gate after the service is destroyed and before the server stops, so any
        // handler still waiting can return.
        gate.countDown()
        server.stop(0)
    }

    /**
     * setup runs create, start, resume and visible, so whatever the activity does in those
     * callbacks has happened by the time this returns.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val MainActivity.button get() = findViewById<ImageButton>(R.id.buttonPlayPause)
    private val MainActivity.progress get() = findViewById<View>(R.id.progress_bar)

    /** Sets whether ActivityManager lists the player service as running, which the play/pause toggle reads. */
    private fun serviceRuns(running: Boolean) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setServices(if (running) listOf(RunningServiceInfo().apply { this.service = playerService }) else emptyList())

    @Test
    fun asksForNotificationsOnlyWhenNotGranted() {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        // With the permission not granted, the first screen must request exactly
        // POST_NOTIFICATIONS. After the grant, a second screen must request nothing.
        assertEquals(listOf(permission), shadowOf(open()).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(permission)
        assertNull(shadowOf(open()).lastRequestedPermission)
    }

    @Test
    fun opensPlayingTheStreamInTheForeground() {
        val activity = open()
        // The activity only asks for the start. The test replays the recorded intent into the
        // controller's onStartCommand, as the system would, so startForeground can run.
        val started = shadowOf(app).nextStartedService
        assertEquals(playerService, started.component)
        service.withIntent(started).startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("channelId", notification.channelId)
        assertEquals(R.drawable.playbutton, notification.smallIcon.resId)

        // With the gate closed no audio has arrived, so the screen must be loading: pause icon,
        // progress visible, button disabled.
        assertEquals(R.drawable.pausebutton, shadowOf(activity.button.drawable).createdFromResId)
        assertEquals(View.VISIBLE, activity.progress.visibility)
        assertFalse(activity.button.isEnabled)

        gate.countDown()
        // The player works on its own threads, so idleUntil alternates looper idling with short
        // real sleeps until the progress bar goes.
        Host.idleUntil { activity.progress.visibility == View.GONE }
        assertTrue(activity.button.isEnabled)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun aStreamThatFailsShowsTheErrorToast() {
        // Writes a second database file pointing at a path the server answers with 404, so the
        // lookup succeeds but the stream fails.
        Host.database(Host.streamUrl(server, "/missing.wav"))
        val activity = open()

        gate.countDown()
        Host.idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.progress.visibility)
    }

    @Test
    fun aLookupThatFailsShowsTheErrorToast() {
        // Without a database file the lookup fails before any request is made. The toast therefore
        // appears without the gate opening, and the button must end up enabled.
        System.setProperty("firebase.database.file", "missing.json")
        val activity = open()

        Host.idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.progress.visibility)
        assertTrue(activity.button.isEnabled)
    }

    @Test
    fun playPauseStopsTheRunningServiceAndStartsItAgain() {
        val activity = open()
        gate.countDown()
        Host.idleUntil { activity.button.isEnabled }
        val player = Host.player(service.get())!!
        // The toggle picks stop or start from ActivityManager's running services, so the list must
        // show the service before the click.
        serviceRuns(true)

        activity.button.performClick()
        // The click must unbind the one connection and ask for a stop. Robolectric doesn't destroy
        // the service on its own, so the test does, and the player must then be released.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertEquals(playerService, shadowOf(app).nextStoppedService.component)
        service.destroy()
        assertTrue(player.isReleased)
        assertEquals(R.drawable.playbutton, shadowOf(activity.button.drawable).createdFromResId)

        serviceRuns(false)
        // Clears the start recorded by open(), so that nextStartedService returns the one from
        // this click. The new controller also rebinds a live service.
        shadowOf(app).clearStartedServices()
        service = Host.service()
        activity.button.performClick()
        assertEquals(playerService, shadowOf(app).nextStartedService.component)
        assertEquals(R.drawable.pausebutton, shadowOf(activity.button.drawable).createdFromResId)
        Host.idleUntil { activity.progress.visibility == View.GONE }
        assertTrue(activity.button.isEnabled)
        // The restarted service holds a new player that is still live.
        assertFalse(Host.player(service.get())!!.isReleased)
    }

    @Test
    fun unbindsOnlyWhatItBound() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        gate.countDown()
        Host.idleUntil { first.get().button.isEnabled }
        serviceRuns(true)

        // Stopped with its button, then closed.
        first.get().button.performClick()
        first.destroy()
        // Recreated while the service runs: the new screen stops it without having bound it.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        // Only the click's unbind counts. Neither destroy may add another, because the first
        // screen had already unbound and the second never bound.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun aNewScreenOnAPlayingServiceOnlyTakesItOver() {
        val first = open()
        gate.countDown()
        Host.idleUntil { first.button.isEnabled }
        val player = Host.player(service.get())

        // A second screen over a prepared service must be enabled at once and keep the same
        // player. Since playing again replaces the player, this shows that no new playback began.
        assertTrue(open().button.isEnabled)
        assertSame(player, Host.player(service.get()))
    }

    /**
     * nextStartedActivity removes the intent it returns, so successive calls each see their own
     * click's ACTION_VIEW data.
     */
    private fun MainActivity.opens(button: Int): String? {
        findViewById<View>(button).performClick()
        return shadowOf(app).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString
    }

    /** Installs an app whose one activity opens links of these schemes. */
    private fun installViewer(packageName: String, vararg schemes: String) {
        val packageManager = shadowOf(app.packageManager)
        val viewer = ComponentName(packageName, "Viewer")
        packageManager.installPackage(PackageInfo().apply { this.packageName = packageName })
        packageManager.addActivityIfNotPresent(viewer)
        // ACTION_VIEW with CATEGORY_DEFAULT is what implicit view intents resolve against. With no
        // schemes, the package exists but opens no links.
        packageManager.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            schemes.forEach { addDataScheme(it) }
        })
    }

    @Test
    fun plainLinksOpenTheirPages() {
        val activity = open()
        // Before checkActivities is on, starts are recorded even when nothing resolves, so only
        // the URLs are checked here.
        assertEquals(SocialMedia.Web.getUrl(), activity.opens(R.id.buttonWeb))
        assertEquals(SocialMedia.Web.getUrl(), activity.opens(R.id.buttonBanner))
        assertEquals(SocialMedia.Spotify.getUrl(), activity.opens(R.id.buttonSpotify))
    }

    @Test
    fun appLinksFallBackToTheWeb() {
        val activity = open()
        installViewer("browser", "http", "https")
        // From here a start that no installed activity resolves throws, so every expected URL must
        // be one the browser or an installed app can open.
        shadowOf(app).checkActivities(true)

        // Instagram and Facebook: the web page unless their app is installed.
        assertEquals(SocialMedia.Instagram.getUrl(), activity.opens(R.id.buttonInstagram))
        assertEquals(SocialMedia.Facebook.getUrl(), activity.opens(R.id.buttonFacebook))
        installViewer("com.instagram.android")
        installViewer("com.facebook.katana", "fb")
        assertEquals("http://instagram.com/_u/example_radio", activity.opens(R.id.buttonInstagram))
        assertEquals("fb://page/000000000000000", activity.opens(R.id.buttonFacebook))

        // TikTok's app link, kept to this app, and YouTube's, which no app opens: the web page.
        assertEquals(SocialMedia.TiktokWeb.getUrl(), activity.opens(R.id.buttonTiktok))
        assertEquals(SocialMedia.YoutubeWeb.getUrl(), activity.opens(R.id.buttonYoutube))
    }
}

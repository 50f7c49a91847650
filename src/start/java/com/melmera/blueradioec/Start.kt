// Starts the app as a user would, on Robolectric as its Android host, and prints what the user sees.
// It does only the system's part that Robolectric leaves to its caller: launching the manifest's
// launcher intent, running the main looper, starting the activity that was asked for, creating and
// binding the player service (through the tests' Host) and running its start command. It is not part
// of the test run; the README gives its command.
package com.melmera.blueradioec

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import com.melmera.blueradioec.activity.Host
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(intent: Intent): Activity {
        val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activity, intent).setup().get().also { println("Screen: ${it.javaClass.simpleName}") }
    }

    @Test
    fun start() {
        val service = Host.service()

        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val activity = launch(shadowOf(splash).nextStartedActivity)
        shadowOf(app).nextStartedService?.let { service.withIntent(it).startCommand(0, 1) }

        val button = activity.findViewById<ImageButton>(R.id.buttonPlayPause)
        val progress = activity.findViewById<View>(R.id.progress_bar)
        Host.idleUntil { progress.visibility != View.VISIBLE || ShadowToast.getLatestToast() != null }
        val icon = if (shadowOf(button.drawable).createdFromResId == R.drawable.pausebutton) "pause" else "play"
        println("Button: $icon, ${if (button.isEnabled) "enabled" else "disabled"}")
        println("Progress: ${if (progress.visibility == View.VISIBLE) "shown" else "hidden"}")
        println("Toast: ${ShadowToast.getTextOfLatestToast() ?: "none"}")
        val notification = shadowOf(service.get()).lastForegroundNotification?.extras
        println("Notification: ${notification?.let {
            "${it.getCharSequence(Notification.EXTRA_TITLE)}: ${it.getCharSequence(Notification.EXTRA_TEXT)}" } ?: "none"}")
    }
}

/*
 * Runs the radio player screen: one play/pause button starts or stops PlayerNotificationService,
 * and the other buttons open outside pages through ACTION_VIEW intents. Starting both binds to the
 * service and starts it in the foreground. The connection callback then either asks the service to
 * play or reattaches a PreparedListener if playback was already requested. The progress bar, and
 * the play button disabled alongside it, cover the time from start until the listener reports, and
 * a toast shows a failed prepare. Whether to start or stop depends on asking the system if the
 * service is running; isBound only tracks this instance's own binding.
 */
package com.melmera.blueradioec.activity

import android.Manifest
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.melmera.blueradioec.R
import com.melmera.blueradioec.activity.helpers.SocialMedia
import com.melmera.blueradioec.activity.service.PlayerNotificationService
import com.melmera.blueradioec.activity.service.PreparedListener

class MainActivity : AppCompatActivity() {
    internal var buttonPlayPause: ImageButton? = null
    private var buttonInstagram: ImageButton? = null
    private var buttonFacebook: ImageButton? = null
    private var buttonWeb: ImageButton? = null
    private var buttonTiktok: ImageButton? = null
    private var buttonSpotify: ImageButton? = null
    private var buttonYoutube: ImageButton? = null
    private var buttonBanner: ImageButton? = null
    private lateinit var progressBar: ProgressBar

    private lateinit var serviceIntent: Intent
    /**
     * Set only in onServiceConnected; because it is lateinit, reading it before the first
     * connection throws.
     */
    internal lateinit var myService: PlayerNotificationService
    /**
     * True only while this instance holds a binding from bindService, so unbindService is called
     * only for a connection it actually holds.
     */
    private var isBound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        setUIComponents()

        checkAndRequestNotificationPermission()

        serviceIntent = Intent(this, PlayerNotificationService::class.java)

        // Runs on every creation. With no service running this starts playback right away; with
        // one already running it stops it.
        togglePlayerService()

        Log.i("MainActivity", "onCreate")

        buttonPlayPause?.setOnClickListener {
            togglePlayerService()
        }

        buttonInstagram?.setOnClickListener {
            // Any exception, from the package lookup or from startActivity, falls through to the
            // web address from SocialMedia.
            try {
                // Throws if the Instagram app isn't installed
                packageManager.getPackageInfo("com.instagram.android", 0)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/example_radio"));
                startActivity(intent);
            } catch  (e: Exception) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.Instagram.getUrl()))
                startActivity(intent)
            }
        }

        buttonFacebook?.setOnClickListener {
            try {
                // Throws if the Facebook app isn't installed
                packageManager.getPackageInfo("com.facebook.katana", 0)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"))
                startActivity(intent);
            } catch (e: Exception) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.Facebook.getUrl()))
                startActivity(intent)
            }
        }

        buttonWeb?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.Web.getUrl()))
            startActivity(intent)
        }

        buttonTiktok?.setOnClickListener { view ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.TiktokApp.getUrl()))
            intent.setPackage(view.context.getPackageName())

            val intentWeb = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.TiktokWeb.getUrl()))

            // startActivity throws when no activity resolves the intent, and that switches to the
            // web intent.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                startActivity(intentWeb)
            }
        }

        buttonSpotify?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.Spotify.getUrl()))
            startActivity(intent)
        }

        buttonYoutube?.setOnClickListener {
            val intentApp = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.YoutubeId.getUrl()))
            val intentWeb = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.YoutubeWeb.getUrl()))

            // The app link is tried first; if nothing handles it, the web link opens instead.
            try {
                startActivity(intentApp)
            } catch (e: Exception) {
                startActivity(intentWeb)
            }
        }

        buttonBanner?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SocialMedia.Web.getUrl()))
                startActivity(intent)

        }
    }

    private fun setUIComponents() {
        buttonPlayPause = findViewById(R.id.buttonPlayPause)
        progressBar  = findViewById(R.id.progress_bar)
        buttonInstagram = findViewById(R.id.buttonInstagram)
        buttonFacebook = findViewById(R.id.buttonFacebook)
        buttonWeb = findViewById(R.id.buttonWeb)
        buttonTiktok = findViewById(R.id.buttonTiktok)
        buttonSpotify = findViewById(R.id.buttonSpotify)
        buttonYoutube = findViewById(R.id.buttonYoutube)
        buttonBanner = findViewById(R.id.buttonBanner)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only unbinds. The service was also started with startForegroundService, so it is not
        // stopped here.
        if (isBound) unbindService(serviceConnection)
    }

    /**
     * Its callbacks run on the main thread after bindService connects. The same object is passed
     * to unbindService, so it must stay a single instance.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast holds only for the service's in-process LocalBinder.
            val binder = service as PlayerNotificationService.LocalBinder
            myService = binder.getService()

            // isPlayCalled separates a fresh start, which requests playback, from a reconnect to a
            // service already playing, which only installs a listener tied to this activity.
            if (!myService.isPlayCalled) {
                myService.playAudio(object : PreparedListener {
                    override fun onPrepared(prepareOk: Boolean) {
                        processResult(prepareOk)
                    }
                })
            } else {
                // On a reconnect no showProgress ran in this path, so the button is enabled; the
                // loading check below may disable it again.
                buttonPlayPause?.isEnabled = true
                myService.setListener(object : PreparedListener {
                    override fun onPrepared(prepareOk: Boolean) {
                        processResult(prepareOk)
                    }
                })
            }

            // If preparation is still pending on a reconnect, the progress bar returns until the
            // listener reports.
            if (myService.isLoading) {
                showProgress()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {}

        // Called with the prepare outcome. It always clears the loading state, and only a failure
        // adds the toast.
        private fun processResult(prepareOk: Boolean) {
            hideProgress()
            if (!prepareOk) {
                Toast.makeText(
                    applicationContext,
                    R.string.error_message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun setPlayButton() {
        buttonPlayPause?.setImageResource(R.drawable.playbutton)
    }

    private fun setPauseButton() {
        buttonPlayPause?.setImageResource(R.drawable.pausebutton)
    }

    internal fun showProgress() {
        progressBar.visibility = View.VISIBLE
        // Disabling the button while loading keeps togglePlayerService from running again
        // mid-prepare. hideProgress re-enables it.
        buttonPlayPause?.isEnabled = false
    }

    internal fun hideProgress() {
        progressBar.visibility = View.GONE
        buttonPlayPause?.isEnabled = true
    }

    private fun startForegroundService() {
        startForegroundService(serviceIntent)
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires; the result is only logged.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        Log.i("MainActivity", "notificationPermissionLauncher $isGranted")
    }

    private fun checkAndRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Log.i("MainActivity", "Permission granted")
            } else {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Matches class names from ActivityManager.getRunningServices. On newer platform versions that
     * call still returns the caller's own services, which is all this check looks for.
     */
    private fun isServiceRunning(serviceClass: Class<out Service>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Example: a first tap with nothing running binds, starts the service, and shows the pause
     * icon and progress. The next tap finds it running, unbinds, stops it and shows the play icon.
     */
    private fun togglePlayerService() {
        if (isServiceRunning(PlayerNotificationService::class.java)) {
            // Unbind before stopping: a service with a bound client is not destroyed by
            // stopService. Only a connection this instance bound can be unbound.
            if (isBound) unbindService(serviceConnection)
            isBound = false
            stopService(serviceIntent)
            setPlayButton()
        } else {
            // bindService returns false when binding fails, which leaves isBound false so later
            // unbind calls are skipped.
            isBound = bindService(Intent(this, PlayerNotificationService::class.java),
                serviceConnection, BIND_AUTO_CREATE)
            // Starting the service as well as binding to it keeps it alive after unbind. Android
            // expects a service started this way to enter the foreground shortly after.
            startForegroundService()
            setPauseButton()
            showProgress()
        }
    }
}

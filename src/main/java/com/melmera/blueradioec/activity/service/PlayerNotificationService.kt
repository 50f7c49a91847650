/*
 * Runs radio playback as a foreground service. onCreate registers the notification channel,
 * onStartCommand promotes the service with a notification, and a bound client reaches the instance
 * through LocalBinder to call playAudio. The stream address comes from the Firebase-backed
 * StreamingManager and is cached. Each later play builds a fresh ExoPlayer from that address.
 * Results go back through one stored PreparedListener, while isLoading and isPlayCalled expose
 * progress to whoever holds the service.
 */
package com.melmera.blueradioec.activity.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.melmera.blueradioec.activity.R
import com.melmera.blueradioec.activity.firebase.BlueRadioManager
import com.melmera.blueradioec.activity.firebase.StreamingInteractor
import com.melmera.blueradioec.activity.firebase.StreamingManager

class PlayerNotificationService: Service() {

    /**
     * Built once per service instance; the interactor serves only to supply this manager.
     */
    private val manager : StreamingManager = StreamingInteractor(BlueRadioManager()).manager

    private var notificationId = 123456
    /**
     * createNotificationChannel and createNotification must use the same id, or the notification
     * would point at an unregistered channel.
     */
    private var channelId = "channelId"

    private var preparedListener: PreparedListener? = null
    private var audioURL: String? = null
    /**
     * Set true by the first playAudio call that has a URL, and never reset here.
     */
    var isPlayCalled: Boolean = false

    /**
     * Stays null until the first playback attempt; each playAudio with a cached URL replaces it.
     */
    private var exoPlayer : ExoPlayer? = null

    override fun onCreate() {
        super.onCreate()
        // Registering the channel here runs before onStartCommand, so the channel already exists
        // when the foreground notification is posted.
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = createNotification()
        startForeground(notificationId, notification)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Once a URL arrives it is cached and playAudio runs again, now taking the playback branch. On
     * error it logs, ends loading and tells the listener false.
     */
    private fun getAudioURL(listener: PreparedListener) {
        manager.getAudioStreamingURL { url, throwable ->
            throwable?.localizedMessage?.let { Log.i("error getting audio url", it) }
            throwable?.let {
                isLoading = false
                listener.onPrepared(false)
            }
            url?.let {
                this.audioURL = it.toString()
                playAudio(listener)
            }
        }
    }

    /**
     * Cleared by the first playback-state change while a listener is set, or by any lookup or
     * player error.
     */
    var isLoading: Boolean = true

    /**
     * Without a cached URL this fetches one first. The listener hears true on STATE_READY and
     * false on a lookup or player error. A player from an earlier call is released first.
     */
    fun playAudio(listener: PreparedListener) {
        if (this.audioURL != null) {
            this.isPlayCalled = true

            // Replaces any earlier listener, so only the most recent caller hears results.
            preparedListener = listener

            val mediaItem = MediaItem.fromUri(this.audioURL!!)

            exoPlayer?.release()
            exoPlayer = ExoPlayer.Builder(this).build()

            exoPlayer?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    // Any state change, buffering or idle included, clears isLoading. Only
                    // STATE_READY reports true, and it reports again on each return to ready after
                    // buffering.
                    if (preparedListener != null) {
                        isLoading = false
                        if (playbackState == Player.STATE_READY) {
                            preparedListener?.onPrepared(true)
                        }
                    }
                }

                // Unlike state changes, an error clears isLoading even when no listener is set.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    isLoading = false
                    if (preparedListener != null) {
                        preparedListener?.onPrepared(false)
                    }
                }
            })

            this.exoPlayer?.setMediaItem(mediaItem)
            this.exoPlayer?.prepare()
            // With playWhenReady set, sound starts on its own once prepare has buffered enough to
            // reach STATE_READY.
            this.exoPlayer?.playWhenReady = true
        }
        else this.getAudioURL(listener)
    }

    /**
     * The player's callbacks read preparedListener on every event, so this redirects reports
     * without restarting playback.
     */
    fun setListener(listener: PreparedListener) {
        this.preparedListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        exoPlayer?.release()
        stopSelf()
    }

    override fun stopService(name: Intent?): Boolean {
        return super.stopService(name)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Asks the service to stop when the app's task is removed; onDestroy then releases the
        // player.
        stopSelf()
    }

    private fun createNotificationChannel() {
        val name = "Blue Radio"
        val descriptionText = "Blue Radio"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(channelId, name, importance).apply {
            description = descriptionText
        }
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * The notification carries only fixed text and an icon, with no tap action or playback
     * controls.
     */
    private fun createNotification(): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Blue Radio")
            .setContentText("reproduciendo")
            .setSmallIcon(R.drawable.playbutton)
        return builder.build()
    }

    // region Binding

    private val binder = LocalBinder()

    /**
     * After bindService, a client in the same process gets this instance directly and can call
     * playAudio or setListener.
     */
    inner class LocalBinder : Binder() {
        fun getService() : PlayerNotificationService {
            return this@PlayerNotificationService
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.i("PlayerNotificationService", "onBind")
        return binder
    }

    // endregion
}

package com.melmera.blueradioec.activity

import android.content.ComponentName
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import com.melmera.blueradioec.activity.service.PlayerNotificationService
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * The parts of the system that Robolectric leaves to a test, or to the start: the stream, the database
 * file, the bound service, the main looper.
 */
object Host {
    /**
     * Serves one second of 16-bit mono WAV at /radio.wav on a free port, once the gate is open; any other
     * path is a 404.
     */
    fun stream(gate: CountDownLatch = CountDownLatch(0)): HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        val samples = 8000
        val wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + 2 * samples).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(samples).putInt(2 * samples).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(2 * samples).array()
        createContext("/") { exchange ->
            gate.await()
            val found = exchange.requestURI.path == "/radio.wav"
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) wav.size.toLong() else -1)
            if (found) exchange.responseBody.write(wav)
            exchange.close()
        }
        start()
    }

    fun streamUrl(server: HttpServer, path: String = "/radio.wav") = "http://localhost:${server.address.port}$path"

    /** Writes the database file that the stand-in reads, with this stream URL under BLUERADIO/audio. */
    fun database(audio: String) {
        val file = File.createTempFile("database", ".json").apply { deleteOnExit() }
        file.writeText("""{"BLUERADIO": {"audio": "$audio"}}""")
        System.setProperty("firebase.database.file", file.path)
    }

    /** Creates the player service and hands its binder to whoever binds it, as the system would. */
    fun service(): ServiceController<PlayerNotificationService> =
        Robolectric.buildService(PlayerNotificationService::class.java).create().also {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, PlayerNotificationService::class.java), it.get().onBind(null))
        }

    /** The service's player, which only the service holds. */
    fun player(service: PlayerNotificationService) = PlayerNotificationService::class.java
        .getDeclaredField("exoPlayer").apply { isAccessible = true }.get(service) as ExoPlayer?

    /** Runs the main looper, with short real pauses for the player's threads, until done() holds or 20 s pass. */
    fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}

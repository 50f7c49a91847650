/*
 * Reads the stream address once from the "audio" child of the BLUERADIO node in a Firebase
 * Realtime Database. It then passes either the parsed URL or the lookup failure to the caller's
 * callback.
 */
package com.melmera.blueradioec.activity.firebase

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.net.URL

// functionality to control the firebase streaming domain
class BlueRadioManager: StreamingManager{

    private val databaseReference: DatabaseReference = FirebaseDatabase.getInstance("https://stream-db.example/").reference.child("BLUERADIO")

    override fun getAudioStreamingURL(callback: (URL?, Throwable?) -> Unit) {
        databaseReference
            .child("audio")
            .get()
            .addOnSuccessListener {
                val url = URL(it.value as String)
                callback(url, null)
            }
            .addOnFailureListener {
                // On each path exactly one callback argument is non-null.
                callback(null, it)
            }
    }
}

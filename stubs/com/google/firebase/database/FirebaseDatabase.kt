// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which no
// registry here serves, with only the members that BlueRadioManager calls. The URL it is given is never
// contacted: the database is a JSON tree read from the local file that the system property
// "firebase.database.file" names, stubs/database.json by default.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference(emptyList())

    companion object {
        @JvmStatic
        fun getInstance(url: String) = FirebaseDatabase()
    }
}

class DatabaseReference internal constructor(private val path: List<String>) {
    fun child(pathString: String) = DatabaseReference(path + pathString.split('/').filter { it.isNotEmpty() })

    /**
     * Reads the file once and completes with the node at this path (a null value where there is none),
     * or fails with the error when the file can't be read or parsed.
     */
    fun get(): Task<DataSnapshot> = try {
        var node: Any? = JSONObject(File(System.getProperty("firebase.database.file", "stubs/database.json")).readText())
        for (key in path) node = (node as? JSONObject)?.opt(key)
        Tasks.forResult(DataSnapshot(node.takeIf { it != JSONObject.NULL }))
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class DataSnapshot internal constructor(val value: Any?)

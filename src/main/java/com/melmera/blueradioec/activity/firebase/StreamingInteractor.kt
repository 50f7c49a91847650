/*
 * Holds a replaceable StreamingManager that callers read through manager.
 */
package com.melmera.blueradioec.activity.firebase

class StreamingInteractor(
    var manager: StreamingManager
)

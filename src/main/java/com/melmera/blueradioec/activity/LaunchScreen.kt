/*
 * Shows the launch layout for 1.5 seconds through the main thread's looper, then opens
 * MainActivity and finishes itself so Back does not return here.
 */
package com.melmera.blueradioec.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.melmera.blueradioec.R

class LaunchScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch_screen)

        Handler(mainLooper).postDelayed( {
            startActivity( Intent(this, MainActivity::class.java) );
            finish(); }, 1500);
    }
}

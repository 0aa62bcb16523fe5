/*
 * Shows the activity_text layout and starts its Lottie animation in the view with id animate once
 * the activity is created.
 */
package com.facebook.video.downloader

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView

class TextActivit : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)

       findViewById<LottieAnimationView>(R.id.animate).playAnimation()
    }
}

/*
 * Handles a click on star three: fills stars one to three with yellow_star, resets four and five,
 * enables the rate button and stores 3 as the rating.
 */
package com.facebook.video.downloader.view.fragment

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.facebook.video.downloader.R
import kotlin.jvm.internal.Ref

internal class StarRating3Listener(
    private val starView1: ImageView,
    private val starView2: ImageView,
    private val starView3: ImageView,
    private val starView4: ImageView,
    private val starView5: ImageView,
    private val rateButton: Button,
    private val rating: Ref.IntRef
) : View.OnClickListener {
    override fun onClick(view: View?) {
        starView1.setImageResource(R.drawable.yellow_star)
        starView2.setImageResource(R.drawable.yellow_star)
        starView3.setImageResource(R.drawable.yellow_star)
        starView4.setImageResource(R.drawable.star)
        starView5.setImageResource(R.drawable.star)
        // Images, button and rating are independent, so the order of these steps does not matter.
        rateButton.isEnabled = true
        rating.element = 3
    }
}

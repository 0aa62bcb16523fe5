package com.facebook.video.downloader;

import android.os.Bundle;
import android.view.View;

import com.facebook.video.downloader.view.fragment.BaseLogActivity;

/**
 * The "how to download" screen opened from the home page: a fixed list of steps and a back
 * button.
 */
public class GuideActivity extends BaseLogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

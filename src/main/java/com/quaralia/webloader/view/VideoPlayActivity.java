/*
 * Plays the video at the "url" extra in a VideoView with standard media controls, shows the
 * "title" extra in a text view, and requests portrait orientation.
 */
package com.quaralia.webloader.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaralia.frame.R;

public class VideoPlayActivity extends AppCompatActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.frm_videoplay);
        String url = getIntent().getStringExtra("url");
        String thumbUrl = getIntent().getStringExtra("thumbUrl");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        VideoView video = (VideoView) findViewById(R.id.videoView);
        // The MediaController supplies play, pause and seek controls. start is called right away,
        // and VideoView begins playback once the source is prepared.
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(url));
        video.start();
    }
}

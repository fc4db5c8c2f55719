package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brivolio.mgd.ltzj2.R;

/**
 * Plays the video whose URI is the intent's data.
 */
public class VideoViewPlayingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.controllerplaying);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(getIntent().getData());
		videoView.start();
	}
}

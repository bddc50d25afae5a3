/*
 * Plays the video at the "url" extra, with standard playback controls, under a header titled with
 * the "title" extra.
 */
package com.fenvarix.chrome.modules;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

/**
 * Plays one video; the title and the video URL come from the extras "title" and "url".
 */
public class VideoViewActivity extends Activity {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, title);

		videoView = (VideoView) findViewById(R.id.video_view);
		// Anchoring the controller to the video view places its play, pause and seek bar over that
		// view.
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		// Playback starts as soon as the screen is created, without waiting for a tap.
		videoView.start();
	}
}

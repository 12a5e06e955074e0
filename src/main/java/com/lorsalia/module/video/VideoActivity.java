package com.lorsalia.module.video;

import android.os.Bundle;
import android.widget.VideoView;

import com.lorsalia.framework.BaseActivity;

/**
 * Test screen of the user center ("for test" case): a video view.
 */
public class VideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new VideoView(this));
	}
}

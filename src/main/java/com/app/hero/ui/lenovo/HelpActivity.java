/*
 * Shows either the about page or the help page, each as a title plus a full image.
 */
package com.app.hero.ui.lenovo;

import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.context.BaseActivity;

/**
 *帮助页面
 */
public class HelpActivity extends BaseActivity {

	private TextView titleView = null;
	private ImageView imageView = null;
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// With extras but no type key, getInt gives 0, which selects the help page. Without
			// extras, the default of 1 selects the about page.
			type = bundle.getInt("type");
		}
		setContentView(R.layout.help);
		titleView = (TextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.img);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on each resume, so the page reflects type every time the screen returns.
		if (type == 1) {
			titleView.setText(R.string.about);
			imageView.setBackgroundResource(R.drawable.about);
		} else {
			titleView.setText(R.string.help);
			imageView.setBackgroundResource(R.drawable.help);
		}
	}

}

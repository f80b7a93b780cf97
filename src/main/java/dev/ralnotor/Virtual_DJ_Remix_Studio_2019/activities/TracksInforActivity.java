/*
 * Shows one track's details (title, artist, album, size, duration and path), taken from the
 * launching intent's extras and each prefixed by a localized label, with an OK button that closes
 * the screen. onCreate first applies the saved language through loadLocale, so the layout and
 * every getString call resolve in that language. It then binds the views and fills them through
 * setUpInfo.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.Utilities;

import java.util.Locale;

public class TracksInforActivity extends RootActivity {
	private CustomFontTextView title, artist, album, size, duration, path;
	private Button ok;

    private Locale myLocale;

        /**
         * Reads the "Language" code from the private "dj_world" preferences, defaulting to "en".
         * It makes that code the process default locale and pushes it into the base context's
         * resources, so it must run before setContentView for the layout's text to follow it.
         */
        public void loadLocale()
        {
            String langPref="Language";
            SharedPreferences prefs = getSharedPreferences("dj_world", Context.MODE_PRIVATE);
            String language = prefs.getString(langPref, "en");
            myLocale = new Locale(language);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadLocale();
		// Window features must be requested before content is added, so this call stays above
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracks_information);
		title = (CustomFontTextView) findViewById(R.id.title_info);
		artist = (CustomFontTextView) findViewById(R.id.artist_info);
		album = (CustomFontTextView) findViewById(R.id.album_info);
		size = (CustomFontTextView) findViewById(R.id.size_info);
		duration = (CustomFontTextView) findViewById(R.id.duration_info);
		path = (CustomFontTextView) findViewById(R.id.path_info);
		ok = (Button) findViewById(R.id.btnOKInfo);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TracksInforActivity.this.finish();

			}
		});
		setUpInfo();
	}
	
	/**
	 * A missing string extra prints as "null" after its label, and a missing size or duration
	 * reads as 0. With no extras at all, every view keeps its layout text.
	 */
	private void setUpInfo() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			title.setText(getString(R.string.title) + " " + bundle.getString("title"));
			artist.setText(getString(R.string.artist) + " " + bundle.getString("artist"));
			album.setText(getString(R.string.album) + " " + bundle.getString("album"));
			size.setText(getString(R.string.size) + " " + Utilities.getFileSize(bundle.getLong("size")));
			duration.setText(getString(R.string.duration) + " " + ToolsHelper.milliSecondsToTimer(bundle.getLong("duration")));
			path.setText(getString(R.string.path) + " " + bundle.getString("path"));
		}
	}

}

package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of every activity of the app.
 */
public class RootActivity extends AppCompatActivity {
}

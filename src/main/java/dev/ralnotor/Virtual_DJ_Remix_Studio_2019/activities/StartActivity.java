/*
 * Splash screen that shows a full-screen ripple animation for three seconds, then opens the DJ
 * sound screen for a result and closes itself.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.skyfishjy.library.RippleBackground;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;

public class StartActivity extends RootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_activity);

        final RippleBackground rippleBackground = findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        // Counts down 3000 ms in 100 ms ticks. The ticks do nothing; only onFinish acts.
        new CountDownTimer(3000, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Intent intent = new Intent(StartActivity.this, DjSoundActivity.class);
                startActivityForResult(intent, ConstantHelper.REQUEST_CODE_START);
                finish();
                rippleBackground.stopRippleAnimation();
            }
        }.start();

    }
}

package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;

/**
 * Settings, started by the deck for result 220 with extras "type" and "theme". Choosing a
 * background saves its drawable id as the int "theme" in "dj_world" and answers 222 with "index";
 * quit answers 221, which closes the deck.
 */
public class SettingActivity extends RootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        int theme = getIntent().getIntExtra("theme", R.drawable.bg_28);
        findViewById(R.id.settingRoot).setBackgroundResource(theme > 0 ? theme : R.drawable.bg_28);
        findViewById(R.id.themeBg0).setOnClickListener(this);
        findViewById(R.id.themeBg28).setOnClickListener(this);
        findViewById(R.id.btnQuit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnQuit) {
            setResult(ConstantHelper.RESULT_CODE_SETTING);
        } else {
            int index = view.getId() == R.id.themeBg0 ? R.drawable.bg_0 : R.drawable.bg_28;
            getSharedPreferences("dj_world", MODE_PRIVATE).edit().putInt("theme", index).apply();
            setResult(ConstantHelper.RESULT_CODE_SETTING_BACK, new Intent().putExtra("index", index));
        }
        finish();
    }
}

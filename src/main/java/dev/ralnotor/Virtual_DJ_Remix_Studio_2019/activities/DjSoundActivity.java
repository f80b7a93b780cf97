/*
 * Runs one DJ deck: it reads the track queue from the database, decodes the current track into a
 * WaveformView on a worker thread, and drives playback by sending intents to MediaPlayerService
 * and adopting that service's static player. A Handler tick every 100 ms scrolls the waveform to
 * the playhead and spins the disc. At a track's end the tick moves to the next queue entry and
 * decodes it. Public static fields hold the queue, position and play state, and service broadcasts
 * keep them in step. Cue, loop, tempo, pitch, equalizer, drum, knob and recording controls all act
 * on that one player.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.DjOneFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.DjTwoFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.Sample;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.MediaPlayerService;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.NotificationUtil;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundfile.SoundFile;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundtouch.SoundStreamAudioPlayer;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ScratchSoundPool;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.Utilities;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.VerticalSeekBar;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view.ScratchView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view.StartPointSeekBar;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view.WaveformView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the waveform, touch, layout and deck-selection callbacks itself, so loadGui can
 * register this one object as the listener for nearly every view it wires.
 */
public class DjSoundActivity extends RootActivity implements View.OnClickListener,
        WaveformView.WaveformListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener,
        DjOneFragment.OnDjSoundOneSelected, DjTwoFragment.OnDjSoundTwoSelected {

    // variables
    private MediaRecorder mRecorder = null;
    private Utilities utilities = new Utilities();
    /**
     * Static so other classes can reach it; onCreate replaces it with a new helper that opens the
     * database and the tracks table before getQueueTracks first queries it.
     */
    public static DBHelper dbHelper;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private BroadcastReceiver broadcastReceiver;
    private ToolsHelper toolsHelper;
    /**
     * Rebuilt from the database by getQueueTracks on create, on every broadcast and after the
     * store returns; curPos indexes it, and each read here first checks that curPos is below its
     * size.
     */
    public static ArrayList<MyTracks> tracksQueue;
    /**
     * The queue entry whose path, cover, title and artist were last copied into mFilename,
     * artCover, nameTracks and nameArtist before a load.
     */
    public static MyTracks curTracks;
    private boolean isRecord = false;
    private boolean isEqualizer = false;
    private boolean isLoop = false;
    private boolean isCue = false;
    private boolean isFX = false;
    private boolean isDrum = false;
    private boolean isPause = false;
    /**
     * Deck last chosen through OnDjSoundTwoSelected, 1 or 2; it is passed as the "type" extra to
     * the setting and store screens.
     */
    public static int cur_fragment = 1;
    /**
     * With isStop it encodes three states: stopped (isStop true), playing (isStop false,
     * mIsPlaying true) and paused (isStop false, mIsPlaying false); onPlay branches on them, and
     * updateDisplay follows the playhead only while playing.
     */
    public static boolean mIsPlaying = false;
    public static boolean isStop = true;
    /**
     * Index of the current track in tracksQueue; written to the "position" preference on pause and
     * destroy and read back in loadGui, so a recreated screen resumes at the same entry.
     */
    public static int curPos = 0;
    /**
     * Tempo and pitch handed to a new SoundStreamAudioPlayer in initPlayer; setupDefaultFX sets
     * them and rate back to 1.0.
     */
    public static float tempoNumber = 1.0f;
    public static float pitchSemi = 1.0f;
    public static float rate = 1.0f;
    /**
     * checkNext and stopMusic are raised by the next, store and result flows, and both are lowered
     * again at the end of finishOpeningSoundFile.
     */
    public static boolean checkNext = false;
    public static boolean stopMusic = false;
    /**
     * Raised by the tick when it advances at a track's end, so finishOpeningSoundFile marks the
     * deck playing again once the next waveform is ready, then lowers it.
     */
    public static boolean nextCheck = false;
    /**
     * Current STREAM_MUSIC volume index; it is the top of the volume bar's range and the divisor
     * that turns the bar value into a 0..1 gain.
     */
    public static int volumeOne = 0;
    /**
     * Played position saved by the receiver's pauseSong, which resumeSong draws from instead of
     * reading the player.
     */
    private long curTime = 0;
    /**
     * True when the service already plays the track to be loaded, so loadFromFile skips initPlayer
     * and finishOpeningSoundFile keeps the service's player; finishOpeningSoundFile clears it.
     */
    private boolean nextSong = false;
    private Thread mLoadSoundFileThread;
    /**
     * Returned by the decode's progress listener; setting it false makes the decode stop early and
     * keeps the worker from posting finishOpeningSoundFile, which onDestroy relies on.
     */
    private boolean mLoadingKeepGoing;
    private ProgressDialog mProgressDialog;
    /**
     * Time of the last progress-bar update, used to limit updates to one per 100 ms.
     */
    private long mLoadingLastUpdateTime;
    private boolean mTouchDragging;
    private float mTouchStart;
    /**
     * Drag state in waveform pixels: mTouchStart is the finger's first x and mTouchInitialOffset
     * the scroll offset at that moment, so a move becomes offset = initial + (start - x).
     */
    private int mTouchInitialOffset;
    private int mOffset;
    /**
     * mOffset is the left edge of the visible waveform in pixels and mOffsetGoal the edge it eases
     * toward; updateDisplay closes the gap a tenth at a time.
     */
    private int mOffsetGoal;
    /**
     * Signed fling speed where positive scrolls forward; each updateDisplay moves by a thirtieth
     * of it and lowers its size by 80.
     */
    private int mFlingVelocity;
    private long mWaveformTouchStartMsec;
    private SoundFile mSoundFile;
    private WaveformView mWaveformView;
    /**
     * Measured view width; half of it is subtracted so the playhead sits in the middle of the
     * visible waveform.
     */
    private int mWidth;
    /**
     * Width of the whole track in pixels at the current zoom, the upper bound for trap and for
     * scrolling.
     */
    private int mMaxPos;
    private int mStartPos;
    /**
     * Selection bounds in pixels, set by resetPositions to 0 s and 50 s and reread after every
     * zoom; onPlay uses them to choose where playback ends.
     */
    private int mEndPos;
    private String mFilename;
    private boolean mKeyDown;
    private String artCover, nameTracks, nameArtist;
    private MediaPlayer mpHiHat, mpSnare, mpKick, mpRide;
    /**
     * Whether each cue pad holds a marker; seekCue jumps only to set ones and clearCue resets all
     * three.
     */
    private boolean isCueRed = false;
    private boolean isCueBlue = false;
    private boolean isCueGreen = false;
    /**
     * Scratch samples and the pool that plays them; only the entry at mSelectedSample is loaded.
     */
    private List<Sample> mSamples;
    private ScratchSoundPool mSounds;
    private ScratchView mScratchView;
    private int mSelectedSample = 0;
    /**
     * Screen density passed to WaveformView.recomputeHeights.
     */
    private float mDensity;
    /**
     * Start and end of the play range in milliseconds, computed in onPlay from the tapped or
     * selection pixel; only the start is put in the service intent.
     */
    private int mPlayStartMsec;
    private ImageView coverArtDisc, vinyl_ring, seek_mix, recordSound, btnEqualizer, btnCue, btnDrumPad, btnFX, btnLoop, storeMusic, setting, btnSync;
    private Handler mHandler;
    private boolean mFinishActivity;
    private AlertDialog mAlertDialog;
    private int mPlayEndMsec;
    private ImageView drumSnare, drumHiHat, drumKick, drumRide;
    private RelativeLayout cueRed, cueGreen, cueBlue;
    private RelativeLayout btnCueBlue, btnCueGreen, btnCueRed;
    private RelativeLayout btnLoopIn, btnLoopOut, btnLoop12, btnLoop14, btnLoop1, btnLoop2, btnLoop4, btnLoop8;
    private CustomFontTextView clearCue, textIn, textOut, textOne, textTwo, textFour, textEight, textOneTwo, textOneFour;
    private RelativeLayout formDisc;
    private LinearLayout formCue, formDrum, formFX, formEqualizer, formLoop;
    /**
     * Cue marker positions in waveform pixels at the current zoom; zooming reads them back from
     * the view, so they stay aligned with the track.
     */
    private int posCueRed = 0, posCueBlue = 0, posCueGreen = 0;
    private Equalizer mEqualizer;
    public static AudioManager audioManager;
    private VerticalSeekBar seekBarLow, seekBarMid, seekBarHigh, seekBarVol, seekBarTempo, seekBarPitch;
    /**
     * Loop bounds in waveform pixels, converted to milliseconds whenever they are handed to the
     * player; 0 and 0 mean no loop.
     */
    private int loopStartPos = 0, loopEndPos = 0;
    /**
     * isLoopSong marks a drawn fixed-length loop, isLoopIn and isLoopOut the manual pair; the six
     * flags on the next line keep at most one fixed length selected.
     */
    private boolean isLoopSong = false, isLoopIn = false, isLoopOut = false;
    private boolean isLoopOne = false, isLoopTwo = false, isLoopFour = false, isLoopEight = false, isLoopOneTwo = false, isLoopOneFour = false;
    private Locale myLocale;
    /**
     * Knob angles in degrees from getAngle, 0 to 360 counterclockwise from the right.
     */
    private double mCurrAngle = 0;
    private double mPrevAngle = 0;
    // The knob's last touch y, so a crossing of the 0/360 seam can tell its direction.
    private float preY;
    /**
     * Knob view size, measured once in onGlobalLayout; getAngle and animate use it to find the
     * centre.
     */
    private int dialerWidth;
    private int dialerHeight;
    /**
     * Accumulated knob turn in degrees, held between 0 and 23 and mapped linearly onto the track
     * duration; prevRotated is the value to fall back to when a move leaves that range.
     */
    private float rotated = 0, prevRotated = 0;
    /**
     * Static, so the decoded knob bitmap and its matrix outlive a recreated screen; loadGui
     * decodes the bitmap only once and resets the matrix.
     */
    private static Bitmap imageOriginal, imageScaled;
    private static Matrix matrix;
    private LinearLayout bgTheme;
    /**
     * Drawable id of the theme background, read from the "theme" preference with bg_28 as default
     * and changed by the settings result.
     */
    public static int background;
    private InterstitialAd interstitial;
    InterstitialAd mInterstitialAd;

    /**
     * The volume bar, whose value over volumeOne becomes the player's gain.
     */
    public static StartPointSeekBar seekBar;
    /**
     * Player that all deck controls act on; it is either built locally in initPlayer or taken from
     * MediaPlayerService.mMediaPlayerOne.
     */
    public static SoundStreamAudioPlayer player;
    private CustomFontTextView btnDjOne;
    private ImageView mPlayButton, nextButton;
    private CustomFontTextView tvPitch, tvTempo, tvTracks, tvArtist;

    // functions
    public void loadLocale() {
        // Reads the "Language" code from the "dj_world" preferences, "en" when unset, and makes it
        // the default locale and the base resources' locale; onCreate calls it before
        // setContentView so the layout inflates with that language's strings.
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("dj_world", Activity.MODE_PRIVATE);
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
        Log.e("D3H_TEST", "onCreateActivity");
        loadLocale();

        setContentView(R.layout.dj_sound_activity);

        // The database and tracks table must exist before getQueueTracks queries them a few steps
        // later.
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(this);
        dbHelper.doCreateTableTracks();

        sharedPreferences = getSharedPreferences("dj_world", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        background = sharedPreferences.getInt("theme", R.drawable.bg_28);

        // The receiver hears six actions sent by the service and its notification; onDestroy
        // unregisters it.
        broadcastReceiver = new PlayerReciever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PLAY_SONG");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_COMPLETE_MUSIC");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI");
        registerReceiver(broadcastReceiver, intentFilter);

        // Filled before loadGui, which indexes the queue with the saved position.
        getQueueTracks();

        // volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // volumeOne is read now because loadGui sets the volume bar's range and value from it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeOne = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // "isAlive" stays true while this screen exists; onResume repeats it and onDestroy writes
        // false.
        editor.putBoolean("isAlive", true);
        editor.commit();

        // Change status bar color in Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the window draws its own status bar background, which is then
            // set to black.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBlack));
        }

        editor.putBoolean("isAlive", true);
        editor.commit();

        toolsHelper = new ToolsHelper();

        // The static play state is reset so the new screen starts stopped; with mIsPlaying false
        // and isStop true, loadGui reattaches to running music only through its notification
        // branch.
        player = null;
        mIsPlaying = false;
        isStop = true;
        mAlertDialog = null;
        mProgressDialog = null;
        mLoadSoundFileThread = null;
        mSoundFile = null;
        mKeyDown = false;
        // Handler bound to the main thread; the decode thread posts finishOpeningSoundFile through
        // it, and it runs the 100 ms tick.
        mHandler = new Handler();
        loadGui();

        // start admob ad view
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("D3H_TEST", "onResumeActivity");
        // volumeOne may have changed while the screen was away, so the volume bar's range is
        // refreshed from it.
        editor.putBoolean("isAlive", true);
        editor.commit();
        seekBar.setAbsoluteMinMaxValue(0, volumeOne);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving curPos here lets loadGui pick the same queue entry if the screen is recreated.
        editor.putInt("position", curPos);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("D3H_TEST", "onDestroyActivity");
        // Unregistering stops broadcasts from reaching a destroyed screen.
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        // Clearing mLoadingKeepGoing makes the progress listener ask the decode to stop, and the
        // worker then posts nothing; closeThread then waits on the UI thread until the worker has
        // returned.
        mLoadingKeepGoing = false;

        closeThread(mLoadSoundFileThread);
        mLoadSoundFileThread = null;
        // The playback tick stops with its screen.
        mHandler.removeCallbacks(mTimerRunnable);

        // Open dialogs are dismissed so no window stays attached to the finished activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        stopMp(mpHiHat);
        stopMp(mpRide);
        stopMp(mpKick);
        stopMp(mpSnare);
        // stopMp releases only a playing player, and these four are never started.
        for (MediaPlayer mp : new MediaPlayer[]{mpHiHat, mpRide, mpKick, mpSnare})
            if (mp != null) mp.release();
        // The equalizer is released here; setupEqualizer and the knob press each release the
        // previous one themselves.
        if (mEqualizer != null) mEqualizer.release();

        // The screen is marked gone and the current queue position saved.
        editor.putBoolean("isAlive", false);
        editor.putInt("position", curPos);
        editor.commit();
    }

    @Override
    public void waveformDraw() {
        // WaveformView calls this back when drawing; it asks for another updateDisplay only while
        // something still moves: the offset easing toward its goal (unless a key is held), the
        // playhead during playback, or a fling that has not decayed.
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        // The width is read each time so the centring in updateDisplay uses the view's current
        // size.
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset && !mKeyDown)
            updateDisplay();
        else if (mIsPlaying && !isStop) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public void waveformTouchStart(float x) {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        // Any fling stops at touch-down, and the start time lets waveformTouchEnd tell a tap from
        // a drag.
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = getCurrentTime();
    }

    @Override
    public void waveformTouchMove(float x) {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        // Moving the finger left scrolls forward: start 100 at offset 200 with the finger now at
        // 60 gives 200 + 40 = 240, which trap keeps within 0..mMaxPos.
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    @Override
    public void waveformTouchEnd() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // A touch under 300 ms counts as a tap at pixel mTouchStart + mOffset, for example x 150
        // at offset 400 is pixel 550. While playing the player seeks there; otherwise onPlay runs,
        // which starts from that pixel only when stopped and simply resumes when paused.
        long elapsedMsec = getCurrentTime() - mWaveformTouchStartMsec;
        if (elapsedMsec < 300) {
            if (mIsPlaying && !isStop) {
                int seekMsec = mWaveformView.pixelsToMillisecs(
                        (int) (mTouchStart + mOffset));
                player.seekTo(seekMsec);
            } else {
                onPlay((int) (mTouchStart + mOffset));
            }
        }
    }

    @Override
    public void waveformFling(float vx) {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // vx is negated so a leftward swipe, whose vx is negative, scrolls forward; updateDisplay
        // then decays it.
        mFlingVelocity = (int) (-vx);
        updateDisplay();
    }

    @Override
    public void waveformZoomIn() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        // Zooming changes pixels per second, so every pixel value cached here (selection, track
        // width, offset and the three cue positions) is reread from the view before the cues and
        // waveform are redrawn; stale values would point at the wrong times.
        mWaveformView.zoomIn();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        posCueRed = mWaveformView.getPosCueRed();
        posCueGreen = mWaveformView.getPosCueGreen();
        posCueBlue = mWaveformView.getPosCueBlue();
        waveformDrawCue();
        updateDisplay();
    }

    @Override
    public void waveformZoomOut() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;

        // Same rereading as zoom-in, at the coarser scale.
        mWaveformView.zoomOut();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;

        posCueRed = mWaveformView.getPosCueRed();
        posCueGreen = mWaveformView.getPosCueGreen();
        posCueBlue = mWaveformView.getPosCueBlue();
        waveformDrawCue();
        updateDisplay();
    }

    @Override
    public void waveformDrawCue() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;

        // All three flags and positions are pushed together, so a cleared flag removes its marker
        // on the next draw.
        mWaveformView.setUpCue(isCueRed, isCueGreen,
                isCueBlue, posCueRed, posCueGreen, posCueBlue);
        mWaveformView.invalidate();
    }

    @Override
    public void waveformDrawLoop() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;

        // Draws the loop region between loopStartPos and loopEndPos when isLoopSong is set.
        mWaveformView.setUpLoop(isLoopSong, loopStartPos, loopEndPos);
        mWaveformView.invalidate();
    }

    @Override
    public void waveformDrawLoopIn() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        // Shows only the loop-in marker while the out point is still open.
        mWaveformView.setUpLoopIn(isLoopIn, loopStartPos);
        mWaveformView.invalidate();
    }

    @Override
    public void waveformDrawLoopOut() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        // Shows the loop-out marker set by loopOut.
        mWaveformView.setUpLoopOut(isLoopOut, loopEndPos);
        mWaveformView.invalidate();
    }

    private void loadGui() {
        // A non-positive stored id falls back to bg_28.
        bgTheme = findViewById(R.id.bgTheme);
        if (background > 0) {
            bgTheme.setBackgroundResource(background);
        } else {
            bgTheme.setBackgroundResource(R.drawable.bg_28);
        }
        // Density scales waveform heights in recomputeHeights here and in finishOpeningSoundFile.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        mWaveformView = findViewById(R.id.wave_form);
        mWaveformView.setListener(this);

        mMaxPos = 0;

        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }

        // initialize the sample list.
        mSamples = new ArrayList<>();

        // populate the sample list.
        addSamples(mSamples);

        // load the scratch sample.
        mSounds = new ScratchSoundPool();
        mSounds.loadSample(this, mSamples.get(mSelectedSample));

        btnDjOne = findViewById(R.id.btnDjOne);
        mPlayButton = findViewById(R.id.playMix);
        nextButton = findViewById(R.id.nextTracks);

        // Play and next stay disabled until finishOpeningSoundFile enables them after a track has
        // decoded, so neither acts on a track that has no waveform yet.
        mPlayButton.setEnabled(false);
        nextButton.setEnabled(false);

        storeMusic = findViewById(R.id.storeMusic);
        setting = findViewById(R.id.btnFragmentSetting);
        coverArtDisc = findViewById(R.id.coverArtDisc);
        vinyl_ring = findViewById(R.id.vinyl_ring);
        seek_mix = findViewById(R.id.seek_mix);
        seekBar = findViewById(R.id.seek_bar);
        recordSound = findViewById(R.id.recordSound);
        btnEqualizer = findViewById(R.id.btnEqualizer);
        btnCue = findViewById(R.id.btnCue);
        btnDrumPad = findViewById(R.id.btnDrumPad);
        btnFX = findViewById(R.id.btnFX);
        btnLoop = findViewById(R.id.btnLoop);
        btnSync = findViewById(R.id.btnSync);

        tvTracks = findViewById(R.id.nameTracks);
        tvArtist = findViewById(R.id.artist);
        tvTempo = findViewById(R.id.tvBMP);
        tvPitch = findViewById(R.id.tvSpeed);
        clearCue = findViewById(R.id.clearCue);
        textOne = findViewById(R.id.textOne);
        textTwo = findViewById(R.id.textTwo);
        textOneTwo = findViewById(R.id.textOneTwo);
        textOneFour = findViewById(R.id.textOneFour);
        textFour = findViewById(R.id.textFour);
        textTwo = findViewById(R.id.textTwo);
        textEight = findViewById(R.id.textEight);
        textIn = findViewById(R.id.textIn);
        textOut = findViewById(R.id.textOut);
        formEqualizer = findViewById(R.id.formEqualizer);
        formDisc = findViewById(R.id.formDisc);
        formCue = findViewById(R.id.formCue);
        formDrum = findViewById(R.id.formDum);
        formFX = findViewById(R.id.formTempo);
        formLoop = findViewById(R.id.formLoop);
        // All five panels start hidden with the disc showing; the onClick toggles then keep at
        // most one panel open.
        formCue.setVisibility(View.INVISIBLE);
        formDrum.setVisibility(View.INVISIBLE);
        formFX.setVisibility(View.INVISIBLE);
        formEqualizer.setVisibility(View.INVISIBLE);
        formLoop.setVisibility(View.INVISIBLE);

        seekBarLow = findViewById(R.id.seekBar_low);
        seekBarMid = findViewById(R.id.seekBar_mid);
        seekBarHigh = findViewById(R.id.seekBar_high);
        seekBarVol = findViewById(R.id.seekBarVol);
        seekBarTempo = findViewById(R.id.seekBarTempo);
        seekBarPitch = findViewById(R.id.seekBarPitch);

        cueBlue = findViewById(R.id.cueBlue);
        cueGreen = findViewById(R.id.cueGreen);
        cueRed = findViewById(R.id.cueRed);
        btnCueBlue = findViewById(R.id.btnCueBlue);
        btnCueGreen = findViewById(R.id.btnCueGreen);
        btnCueRed = findViewById(R.id.btnCueRed);
        btnLoopIn = findViewById(R.id.btnLoopIn);
        btnLoopOut = findViewById(R.id.btnLoopOut);

        btnLoop1 = findViewById(R.id.btnLoop1);
        btnLoop2 = findViewById(R.id.btnLoop2);
        btnLoop12 = findViewById(R.id.btnLoop12);
        btnLoop14 = findViewById(R.id.btnLoop14);
        btnLoop4 = findViewById(R.id.btnLoop4);
        btnLoop8 = findViewById(R.id.btnLoop8);

        // The disc gets the sound pool now and its player later, in finishOpeningSoundFile and
        // enableDisableButtons.
        mScratchView = findViewById(R.id.vinyl);
        mScratchView.setScratchSoundPool(mSounds);

        // set on click listener
        btnDjOne.setOnClickListener(this);
        mPlayButton.setOnClickListener(mPlayListener);
        nextButton.setOnClickListener(mNextListener);
        storeMusic.setOnClickListener(this);
        setting.setOnClickListener(this);
        recordSound.setOnClickListener(this);
        btnEqualizer.setOnClickListener(this);
        btnFX.setOnClickListener(this);
        btnLoop.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        btnDrumPad.setOnClickListener(this);
        btnCue.setOnClickListener(this);
        btnCueBlue.setOnClickListener(this);
        btnCueGreen.setOnClickListener(this);
        btnCueRed.setOnClickListener(this);
        cueGreen.setOnClickListener(this);
        cueBlue.setOnClickListener(this);
        cueRed.setOnClickListener(this);
        clearCue.setOnClickListener(this);
        btnLoopOut.setOnClickListener(this);
        btnLoopIn.setOnClickListener(this);
        btnLoop12.setOnClickListener(this);
        btnLoop14.setOnClickListener(this);
        btnLoop1.setOnClickListener(this);
        btnLoop2.setOnClickListener(this);
        btnLoop4.setOnClickListener(this);
        btnLoop8.setOnClickListener(this);

        // The knob image is turned by onTouch, and the layout listener measures it once so its
        // bitmap can be sized and centred.
        seek_mix.setOnTouchListener(this);

        seekBarTempo.setOnSeekBarChangeListener(onTempoSeekBarListener);
        seekBarPitch.setOnSeekBarChangeListener(onPitchSeekBarListener);
        seekBar.setOnSeekBarChangeListener(onVolumeSeekBarListener);
        seek_mix.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The bar spans 0..volumeOne and starts at the top, which onVolumeSeekBarListener maps to
        // a gain of 1.
        seekBar.setAbsoluteMinMaxValue(0, volumeOne);
        seekBar.setProgress(volumeOne);
        tvPitch.setText("" + pitchSemi);
        tvTempo.setText("" + tempoNumber);

        // Decoded once per process because the field is static.
        if (imageOriginal == null) {
            imageOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_1);
        }

        // The static matrix may hold rotations from an earlier screen, so it is reset before the
        // knob is sized.
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }

        initDrumPad();

        // When the "isNoti" preference is set, NotificationUtil.position replaces the saved
        // position.
        boolean isNoti = sharedPreferences.getBoolean("isNoti", false);
        Log.d("NOTI", "" + isNoti);
        curPos = sharedPreferences.getInt("position", 0);

        if (isNoti) {
            curPos = NotificationUtil.position;

        }

        // When music is active and the service holds a player, the screen reattaches: it copies
        // the queue entry at curPos, sets nextSong so loadFromFile builds no new player, adopts
        // the service's player, marks the deck playing and decodes the waveform. If the bounds
        // check fails, curTracks keeps whatever entry it already held.
        if ((audioManager.isMusicActive() && isNoti && MediaPlayerService.mMediaPlayerOne != null)
                || (audioManager.isMusicActive() && !isStop && mIsPlaying)) {
            if (tracksQueue != null && tracksQueue.size() > 0 && curPos < tracksQueue.size())
                curTracks = tracksQueue.get(curPos);
            Log.d("POSITION_DESTROY", "" + curPos);
            mFilename = curTracks.getPathSong();
            artCover = curTracks.getCoverArt();
            nameTracks = curTracks.getTitle();
            nameArtist = curTracks.getArtist();
            nextSong = true;
            mIsPlaying = true;
            isStop = false;
            player = MediaPlayerService.mMediaPlayerOne;
            loadFromFile();
            // This deck runs its own tick, which follows the track and advances at its end.
            mHandler.postDelayed(mTimerRunnable, 100);
        }
    }

    private void loadFromFile() {
        // Shows a non-cancelable horizontal progress dialog and decodes mFilename on a new thread;
        // success is handed to the main thread through mHandler.
        mLoadingLastUpdateTime = getCurrentTime();
        mLoadingKeepGoing = true;
        mFinishActivity = false;
        mProgressDialog = new ProgressDialog(DjSoundActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The decode reports progress as a fraction, so 0.42 on the dialog's default maximum of
        // 100 sets 42, at most once per 100 ms; the return value tells the decode whether to
        // continue.
        SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                long now = getCurrentTime();
                if (now - mLoadingLastUpdateTime > 100) {
                    mProgressDialog.setProgress(
                            (int) (mProgressDialog.getMax() * fractionComplete));
                    mLoadingLastUpdateTime = now;
                }
                return mLoadingKeepGoing;
            }
        };

        // When nextSong is true, the service's player is already playing this track, so no new
        // player is created here. initPlayer runs before the decode, so a missing file is first
        // replaced by the demo track.
        if (!nextSong) initPlayer(mFilename);

        // Load the sound file in a background thread. It closes its own dialog: a second load
        // (the timer's and NEXT_SONG's at the end of a track) replaces the field.
        final ProgressDialog dialog = mProgressDialog;
        // The worker does only the decode; view work happens later on the main thread.
        mLoadSoundFileThread = new Thread() {
            public void run() {
                try {
                    mSoundFile = SoundFile.create(mFilename, listener);
                    // A null result or an exception only closes the dialog, leaving the previous
                    // waveform and the button state as they were.
                    if (mSoundFile == null) {
                        dialog.dismiss();
                        return;
                    }
                } catch (final Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                    return;
                }
                // Views must be touched on the main thread, so finishOpeningSoundFile is posted
                // rather than called; when loading was cancelled nothing is posted.
                dialog.dismiss();
                if (mLoadingKeepGoing) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                finishOpeningSoundFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                } else if (mFinishActivity) {
                    finish();
                }
            }
        };
        mLoadSoundFileThread.start();
    }

    private void addSamples(List<Sample> samples) {
        // Adds the one scratch sample that loadGui loads.
        samples.add(new Sample("Uuh", R.raw.uuh, R.raw.uuh, R.raw.uuh));
    }

    private void closeThread(Thread thread) {
        // Blocks the caller until the thread ends; an interruption ends the wait early and is
        // ignored.
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    private void finishOpeningSoundFile() throws IOException {
        // Runs on the main thread after a decode: the view gets the sound file and new heights,
        // scrolling and flinging restart from 0, and the selection becomes 0 s to 50 s.
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mTouchDragging = false;
        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        resetPositions();
        // Short tracks end before 50 s, so the end is clamped: if 50 s were 2000 px and the track
        // 1500 px, mEndPos becomes 1500.
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        Log.e("POSITION", "IS_NEXT: " + nextSong);
        // Whenever the service holds a player it replaces the one initPlayer built, so all
        // controls drive what the service plays.
        if (MediaPlayerService.mMediaPlayerOne != null) {
            player = MediaPlayerService.mMediaPlayerOne;
            Log.e("POSITION", "VAO_PLAY ");
        }

        mScratchView.setSamplePlayer(player);
        // Rebuilt per track; setupEqualizer releases the previous instance first.
        setupEqualizer();
        mPlayButton.setEnabled(true);
        nextButton.setEnabled(true);

        // Labels change only when both title and artist are known; the load paths clear them
        // before starting.
        if (nameArtist != null && nameTracks != null) {
            tvTracks.setText(nameTracks);
            tvArtist.setText(nameArtist);
        }

        // Picasso loads the cover into the disc image asynchronously when a cover URI is present.
        if (artCover != null && !artCover.isEmpty()) {
            Picasso.with(getApplicationContext()).load(Uri.parse(artCover)).into(coverArtDisc);
        }

        // After the tick's auto-advance the service keeps playing, so the deck is marked playing
        // here before the display refresh.
        if (nextCheck) {
            mIsPlaying = true;
            nextCheck = false;
        }

        // The display and buttons are refreshed, then the one-shot flags of this load are lowered.
        updateDisplay();
        enableDisableButtons();
        nextSong = false;
        checkNext = false;
        stopMusic = false;
    }

    private void initPlayer(String path) {
        // When the path does not exist, the bundled demo track's bytes are written to it, so the
        // decode and the player then open that file; a failed copy is ignored. The player is built
        // on the path with id 0 and the current tempo and pitch, and a failed build leaves the
        // previous player in place.
        File f = new File(path);
        if (!f.exists()) {
            try {
                InputStream is = getResources().openRawResource(R.raw.demo);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                FileOutputStream fos = new FileOutputStream(f);
                fos.write(buffer);
                fos.close();
            } catch (Exception e) {
            }
        }
        try {
            Log.d("MAIN", "PATH: " + f.getAbsolutePath());
            player = new SoundStreamAudioPlayer(0, path, tempoNumber, pitchSemi);
        } catch (IOException e) {
        }
    }

    private synchronized void updateDisplay() {
        // Runs in two steps. While playing, the played time becomes a pixel, the playhead moves
        // there, and the goal is set half a width left of it so the playhead stays centred. Then,
        // unless the finger is down, a fling moves the offset by velocity / 30 (900 gives 30 px
        // and leaves 820) and stops at 80 or below; otherwise the offset moves a tenth of the gap
        // toward the goal, at least 1 px, so goal 500 from 300 steps 20 px and a 7 px gap steps 1.
        Log.e("DATVT", "ISPLAYING: " + mIsPlaying);
        if (mIsPlaying && !isStop) {
            int now = (int) (player.getPlayedDuration());
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);
        }

        if (!mTouchDragging) {
            int offsetDelta;
            if (mFlingVelocity != 0) {
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;
                // Clamped so the centre never passes the track's end and the left edge never goes
                // below 0; either stop also ends the fling.
                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }

                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                // Integer division closes large gaps fast and small ones 1 px at a time, so the
                // offset settles exactly on the goal.
                offsetDelta = mOffsetGoal - mOffset;
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;
                mOffset += offsetDelta;
            }
        }
        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();
    }

    /**
     * Same steps as updateDisplay, but the playhead comes from curTime in milliseconds instead of
     * the player; resumeSong passes the position saved at pause.
     */
    private synchronized void updateDisplayAt(int curTime) {
        int offsetDelta;
        if (mIsPlaying && !isStop) {
            int frames = mWaveformView.millisecsToPixels(curTime);
            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);
        }
        if (!mTouchDragging) {

            if (mFlingVelocity != 0) {
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;
                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }

                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                offsetDelta = mOffsetGoal - mOffset;
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;
                mOffset += offsetDelta;
            }
        }
        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();
    }

    /**
     * The disc spins (with the current player) and the pause icon shows only when playing and not
     * stopped.
     */
    private void enableDisableButtons() {
        if (!isStop) {
            if (mIsPlaying) {
                // A disc already spinning keeps its animation, so each tick does not restart it.
                if (coverArtDisc.getAnimation() == null)
                    coverArtDisc.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_rotate));
                // The service builds a new player per track, so the disc is handed the current one.
                mScratchView.setSamplePlayer(player);
                mScratchView.startRotation();
                mPlayButton.setImageResource(R.drawable.ic_pause1);
            } else {
                coverArtDisc.clearAnimation();
                mScratchView.stopRotation();
                mPlayButton.setImageResource(R.drawable.ic_play1);
            }
        } else {
            coverArtDisc.clearAnimation();
            mScratchView.stopRotation();
            mPlayButton.setImageResource(R.drawable.ic_play1);
        }
    }

    private void resetPositions() {
        // Selection from 0 s to 50 s, in pixels at the view's current zoom.
        mStartPos = mWaveformView.secondsToPixels(0);
        mEndPos = mWaveformView.secondsToPixels(50);
    }

    private int trap(int pos) {
        // Keeps a pixel within 0..mMaxPos, so -5 becomes 0 and mMaxPos + 10 becomes mMaxPos.
        if (pos < 0)
            return 0;
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

    private void setOffsetGoalNoUpdate(int offset) {
        // A drag in progress keeps control, so the goal is left alone. Otherwise the goal is
        // clamped: with mMaxPos 1000 and width 400 it stops at 800, and near the start a negative
        // goal becomes 0. Nothing is redrawn here.
        if (mTouchDragging) {
            return;
        }
        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    private synchronized void handlePause() {
        // Pauses the player directly, without an intent to the service, and refreshes the buttons.
        if (player != null) {
            player.pause();
            mIsPlaying = false;
        }
        enableDisableButtons();
    }

    private synchronized void onPlay(int startPosition) {
        // Three-way toggle on the state flags: playing sends ACTION_PAUSE_ONE, paused sends
        // ACTION_RESUME_ONE and restarts the tick, and stopped starts curPos at startPosition with
        // ACTION_PLAY_ONE. The flags change before the intent so the display and buttons show the
        // new state at once; the service's reply is not awaited.
        Log.d("DJ_ONE", "IsPlaying: " + mIsPlaying + " - isPause: " + isPause);
        if (!isStop) {
            if (mIsPlaying) {
                // pause music
                mIsPlaying = false;
                Intent intent = new Intent(DjSoundActivity.this, MediaPlayerService.class);
                intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PAUSE_ONE");
                startService(intent);
                updateDisplay();
                enableDisableButtons();
            } else {
                // continue play
                mIsPlaying = true;
                Intent intent = new Intent(DjSoundActivity.this, MediaPlayerService.class);
                intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_RESUME_ONE");
                startService(intent);

                updateDisplay();
                enableDisableButtons();

                // update timer
                mHandler.postDelayed(mTimerRunnable, 100);
            }
        } else {
            isStop = false;
            mIsPlaying = true;
            // The end depends on where playback starts: before the selection it ends at mStartPos,
            // past the selection at the track's end, and inside it at mEndPos. With selection
            // 0..2000 px, a start at 2500 ends at mMaxPos.
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }
            Log.d("POSITION_onPlay", "" + curPos);
            Intent intent = new Intent(DjSoundActivity.this, MediaPlayerService.class);
            // The service receives the queue index and the start time in milliseconds.
            intent.putExtra("pos", curPos);
            intent.putExtra("start", mPlayStartMsec);
            intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_ONE");
            startService(intent);

            updateDisplay();
            enableDisableButtons();

            // update timer
            mHandler.postDelayed(mTimerRunnable, 100);
        }
    }

    private long getCurrentTime() {
        // Milliseconds from nanoTime, which wall-clock changes do not move; it times the 100 ms
        // progress throttle and the 300 ms tap test.
        return System.nanoTime() / 1000000;
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void setupEqualizer() {
        // Builds an equalizer with priority 10001 on audio session 0, and maps three vertical bars
        // onto its first, middle and last bands.
        // The equalizer it replaces is released first, so instances do not pile up.
        if (mEqualizer != null) mEqualizer.release();
        mEqualizer = new Equalizer(10001, 0);
        mEqualizer.setEnabled(true);

        // Band levels are in millibels; each bar spans max - min and its progress is level - min.
        // With a range of -1500..1500 the bar max is 3000, a level of 0 shows as 1500, and
        // dragging to 2000 sets 500.
        final short bands = mEqualizer.getNumberOfBands();
        final short minEQLevel = mEqualizer.getBandLevelRange()[0];
        final short maxEQLevel = mEqualizer.getBandLevelRange()[1];

        // Bars map to bands 0, bands / 2 and bands - 1, so five bands give 0, 2 and 4; with no
        // bands the EQ bars are left unwired.
        if (bands > 0) {
            seekBarLow.setMax(maxEQLevel - minEQLevel);
            seekBarLow.setProgress(mEqualizer.getBandLevel((short) 0) - minEQLevel);
            seekBarLow.updateThumb();
            seekBarLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 0, (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            seekBarMid.setMax(maxEQLevel - minEQLevel);
            seekBarMid.setProgress(mEqualizer.getBandLevel((short) (bands / 2)) - minEQLevel);
            seekBarMid.updateThumb();
            seekBarMid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    mEqualizer.setBandLevel((short) (bands / 2), (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            seekBarHigh.setMax(maxEQLevel - minEQLevel);
            seekBarHigh.setProgress(mEqualizer.getBandLevel((short) (bands - 1)) - minEQLevel);
            seekBarHigh.updateThumb();
            seekBarHigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    mEqualizer.setBandLevel((short) (bands - 1), (short) (minEQLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        // This bar mirrors the STREAM_MUSIC index; each change sets the system volume and
        // refreshes volumeOne, the top of the other volume bar's range.
        seekBarVol.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVol.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVol.updateThumb();
        seekBarVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBarVol.getProgress(), 0);
                volumeOne = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initDrumPad() {
        // Each pad's MediaPlayer is created from its raw sound and kept in a field so onDestroy
        // can release it; taps reach playMp through onClick.
        drumHiHat = findViewById(R.id.drumHitHat);
        drumKick = findViewById(R.id.drumKick);
        drumRide = findViewById(R.id.drumRide);
        drumSnare = findViewById(R.id.drumSnare);

        mpHiHat = MediaPlayer.create(this, R.raw.hihat);
        mpSnare = MediaPlayer.create(this, R.raw.snare);
        mpKick = MediaPlayer.create(this, R.raw.kick);
        mpRide = MediaPlayer.create(this, R.raw.ride);

        drumSnare.setOnClickListener(this);
        drumRide.setOnClickListener(this);
        drumKick.setOnClickListener(this);
        drumHiHat.setOnClickListener(this);
    }

    private void stopMp(MediaPlayer mediaPlayer) {
        // Only a player that is currently playing is stopped and released; an idle one is left as
        // it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void playMp(MediaPlayer mediaPlayer, final int soundResId) {
        // Every tap builds a fresh player from soundResId and starts it at once, and that player
        // releases itself when the sound ends; the pad field passed in is not replaced by it.
        stopMp(mediaPlayer);
        mediaPlayer.reset();
        final MediaPlayer mp = MediaPlayer.create(this, soundResId);
        // STREAM_MUSIC puts pad sounds on the same stream that the hardware volume keys control on
        // this screen.
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // MediaPlayer.create() returns an already prepared player
        mp.start();
    }

    private void saveRecordAudio() {
        // Asks for a name for the last recording. Save renames record_demo.mp3 to the name plus
        // .mp3, cancel deletes it, and the small delete button only clears the text box.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_create_record);
        final EditText edt = dialog.findViewById(R.id.edtInputRecord);
        TextView btnCreate = dialog.findViewById(R.id.btnSaveRecord);
        TextView btnCancel = dialog.findViewById(R.id.btnCancelRecord);
        ImageView btnDel = dialog.findViewById(R.id.btnDelRecord);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edt.getText().toString();
                // An empty name or a taken one opens a new dialog; this one is dismissed below in
                // every case, so only one stays on screen.
                if (name == null || name.isEmpty()) {
                    ToolsHelper.toast(getBaseContext(), "Please enter name record !");
                    saveRecordAudio();
                } else {
                    try {
                        if (!renameRecord(name)) {
                            ToolsHelper.toast(getBaseContext(), "Name exist !");
                            saveRecordAudio();
                        } else {
                            ToolsHelper.toast(getBaseContext(), "Save record success");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!deleteRecord()) {
                    ToolsHelper.toast(getBaseContext(), "Record not exist");
                }
                dialog.cancel();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt.setText("");
            }
        });
        // A transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    private boolean renameRecord(String name) {
        // Returns true only when the temporary recording exists and no file has the new name, so
        // "mix" moves record_demo.mp3 to mix.mp3. The media scanner broadcast asks the system to
        // index the new file.
        boolean renamed = false;
        File from = new File(ToolsHelper.folderMain + "/record_demo.mp3");
        if (from.exists()) {
            File to = new File(ToolsHelper.folderMain + "/" + name + ".mp3");
            if (!to.exists()) {
                from.renameTo(to);
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(to)));
                renamed = true;
            }
        }
        return renamed;
    }

    private boolean deleteRecord() {
        // delete returns false when the file is missing, which the cancel button reports as
        // "Record not exist".
        return new File(ToolsHelper.folderMain + "/record_demo.mp3").delete();
    }

    private void startRecording(String path) {
        // MediaRecorder needs its settings in this order (source, format, encoder, file, then
        // prepare before start); here the microphone is recorded as AMR-NB in an MPEG-4 container
        // at path.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(path);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // An unprepared recorder cannot start, so it is dropped.
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
    }

    private void stopRecording() {
        // Stops and releases the recorder from startRecording; nothing happens when none was
        // started.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
        }
    }

    // handler view
    private void onClickEqualizer() {
        // Toggles the equalizer panel. Closing it shows the disc again; opening it hides the disc
        // and turns off the drum, tempo, loop and cue panels with their flags, icons and
        // backgrounds, as each of the five panel toggles does for the others.
        if (isEqualizer) {
            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
            formDisc.setVisibility(View.VISIBLE);
        } else {
            isEqualizer = true;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic_on);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn_press);
            formEqualizer.setVisibility(View.VISIBLE);
            formDisc.setVisibility(View.INVISIBLE);
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);
            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This toggles btnFX, which is bound to R.id.btnFX and opens the tempo panel.
     */
    private void onClickFX() {
        if (isFX) {
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);
            formDisc.setVisibility(View.VISIBLE);
        } else {
            isFX = true;
            btnFX.setImageResource(R.drawable.icon_speed_press);
            btnFX.setBackgroundResource(R.drawable.border_btn_press);
            formFX.setVisibility(View.VISIBLE);
            formDisc.setVisibility(View.INVISIBLE);
            // Opening closes the four other panels, so the tempo panel shows alone.
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);
            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);

            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the cue panel like the other panel toggles: closing brings back the disc, opening
     * closes the rest.
     */
    private void onClickCue() {
        if (isCue) {
            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);
            formDisc.setVisibility(View.VISIBLE);
        } else {
            isCue = true;
            btnCue.setImageResource(R.drawable.cue_ic_press);
            btnCue.setBackgroundResource(R.drawable.border_btn_press);
            formCue.setVisibility(View.VISIBLE);
            formDisc.setVisibility(View.INVISIBLE);
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);
            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);

            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the loop panel; opening closes the drum, cue, equalizer and tempo panels.
     */
    private void onClickLoop() {
        if (isLoop) {
            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
            formDisc.setVisibility(View.VISIBLE);
        } else {
            isLoop = true;
            btnLoop.setImageResource(R.drawable.loop_ic_press);
            btnLoop.setBackgroundResource(R.drawable.border_btn_press);
            formLoop.setVisibility(View.VISIBLE);
            formDisc.setVisibility(View.INVISIBLE);
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);

            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);

            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Toggles the drum pad panel; opening closes the tempo, loop, cue and equalizer panels.
     */
    private void onClickDrumPad() {
        if (isDrum) {
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);
            formDisc.setVisibility(View.VISIBLE);
        } else {
            isDrum = true;
            btnDrumPad.setImageResource(R.drawable.ic_samples_press);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn_press);
            formDrum.setVisibility(View.VISIBLE);
            formDisc.setVisibility(View.INVISIBLE);
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);

            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);

            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
        }
    }

    private void onClickRecord() {
        // Stopping ends the recorder and opens the naming dialog; starting records to
        // record_demo.mp3 in the app folder, the file that dialog later renames or deletes.
        if (isRecord) {
            isRecord = false;
            recordSound.setImageResource(R.drawable.ic_record_off);
            recordSound.setBackgroundResource(R.drawable.border_btn);
            stopRecording();
            saveRecordAudio();
            ToolsHelper.toast(getBaseContext(), "Stop record");
        } else {
            isRecord = true;
            recordSound.setImageResource(R.drawable.ic_record_on);
            recordSound.setBackgroundResource(R.drawable.border_btn_press);
            startRecording(ToolsHelper.folderMain + "/record_demo.mp3");
            ToolsHelper.toast(getBaseContext(), "Start record");
        }
    }

    // CUE Pad
    private int setUpCue(RelativeLayout relativeLayout) {
        // Returns the playhead's pixel, 0 when there is no player, and marks the matching pad as
        // set; the caller stores the pixel in that pad's position field and redraws the cues.
        int cuePos = 0;
        if (player != null) {
            cuePos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        }
        if (relativeLayout == cueRed) {
            isCueRed = true;
        }
        if (relativeLayout == cueBlue) {
            isCueBlue = true;
        }
        if (relativeLayout == cueGreen) {
            isCueGreen = true;
        }
        return cuePos;
    }

    private void seekCue(RelativeLayout relativeLayout) {
        // A pad acts only once set. The playhead marker moves to the cue's pixel either way, but
        // the player seeks to the matching time only while mIsPlaying is true.
        if (relativeLayout == btnCueBlue && isCueBlue) {
            mWaveformView.setPlayback(posCueBlue);
            if (mIsPlaying) {
                int seekMsec = mWaveformView.pixelsToMillisecs(posCueBlue);
                Log.d("MAIN", "SEEK BLUE: " + seekMsec);
                player.seekTo(seekMsec);
            }
            mWaveformView.invalidate();
        }

        if (relativeLayout == btnCueGreen && isCueGreen) {
            mWaveformView.setPlayback(posCueGreen);
            if (mIsPlaying) {
                int seekMsec = mWaveformView.pixelsToMillisecs(posCueGreen);
                Log.d("MAIN", "SEEK GREEN: " + seekMsec);
                player.seekTo(seekMsec);
            }
            mWaveformView.invalidate();
        }

        if (relativeLayout == btnCueRed && isCueRed) {
            mWaveformView.setPlayback(posCueRed);
            if (mIsPlaying) {
                int seekMsec = mWaveformView.pixelsToMillisecs(posCueRed);
                Log.d("MAIN", "SEEK RED: " + seekMsec);
                player.seekTo(seekMsec);
            }
            mWaveformView.invalidate();
        }
    }

    private void clearCue() {
        // All three pads go back to unset at pixel 0, and the markers disappear on the redraw.
        isCueBlue = false;
        isCueGreen = false;
        isCueRed = false;
        posCueBlue = 0;
        posCueGreen = 0;
        posCueRed = 0;
        waveformDrawCue();
        mWaveformView.invalidate();
    }


    // FX Pad
    @SuppressLint("SetTextI18n")
    private void setupDefaultFX() {
        // Resets tempo, pitch and rate to 1.0, sends the player a 0 % change (unchanged), then puts
        // both bars at their centre values.
        tvPitch.setText("1.0");
        tvTempo.setText("1.0");
        tempoNumber = 1.0f;
        pitchSemi = 1.0f;
        rate = 1.0f;
        player.setRateChange(0f);
        player.setTempoChange(0f);

        // These are the centre values the listeners read as 0: (1000 - 1000) / 100 and (5000 -
        // 5000) / 100.
        seekBarPitch.setProgress(1000);
        seekBarTempo.setProgress(5000);
        seekBarTempo.updateThumb();
        seekBarPitch.updateThumb();
    }


    // Loop Pad
    private void loopOne(boolean active) {
        // Sets a loop 50 px either side of the playhead, only if the playhead is more than 50 px
        // from both ends: at 400 px the loop is 350..450 px, each end converted to milliseconds
        // for the player. Widths are in pixels, so the loop's length in time follows the zoom.
        // isLoopSong is set even when no loop is placed.
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        Log.d("LOOP", "SEC: " + playbackPos);
        if (playbackPos > 50 && playbackPos < mMaxPos - 50) {
            loopStartPos = playbackPos - 50;
            loopEndPos = playbackPos + 50;
            Log.d("LOOP", "START: " + mWaveformView.pixelsToMillisecs(loopStartPos) + " - " + mWaveformView.pixelsToMillisecs(loopEndPos));
            player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
            player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
            waveformDrawLoop();
        }
    }

    /**
     * Same as loopOne with 70 px either side, so 400 px gives 330..470 px.
     */
    private void loopTwo(boolean active) {
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        Log.d("LOOP", "SEC: " + playbackPos);
        if (playbackPos > 70 && playbackPos < mMaxPos - 70) {
            loopStartPos = playbackPos - 70;
            loopEndPos = playbackPos + 70;
            Log.d("LOOP", "START: " + mWaveformView.pixelsToMillisecs(loopStartPos) + " - " + mWaveformView.pixelsToMillisecs(loopEndPos));
            player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
            player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
            waveformDrawLoop();
        }
    }

    /**
     * Same with 90 px either side; a playhead within 90 px of either end places no loop.
     */
    private void loopFour(boolean active) {
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        Log.d("LOOP", "SEC: " + playbackPos);
        if (playbackPos > 90 && playbackPos < mMaxPos - 90) {
            loopStartPos = playbackPos - 90;
            loopEndPos = playbackPos + 90;
            Log.d("LOOP", "START: " + mWaveformView.pixelsToMillisecs(loopStartPos) + " - " + mWaveformView.pixelsToMillisecs(loopEndPos));
            player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
            player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
            waveformDrawLoop();
        }
    }

    /**
     * The widest loop, 110 px either side, so 400 px gives 290..510 px.
     */
    private void loopEight(boolean active) {
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        Log.d("LOOP", "SEC: " + playbackPos);
        if (playbackPos > 110 && playbackPos < mMaxPos - 110) {
            loopStartPos = playbackPos - 110;
            loopEndPos = playbackPos + 110;
            Log.d("LOOP", "START: " + mWaveformView.pixelsToMillisecs(loopStartPos) + " - " + mWaveformView.pixelsToMillisecs(loopEndPos));
            player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
            player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
            waveformDrawLoop();
        }
    }

    /**
     * Same with 30 px either side of the playhead.
     */
    private void loopOneTwo(boolean active) {
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        Log.d("LOOP", "SEC: " + playbackPos);
        if (playbackPos > 30 && playbackPos < mMaxPos - 30) {
            loopStartPos = playbackPos - 30;
            loopEndPos = playbackPos + 30;
            Log.d("LOOP", "START: " + mWaveformView.pixelsToMillisecs(loopStartPos) + " - " + mWaveformView.pixelsToMillisecs(loopEndPos));
            player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
            player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
            waveformDrawLoop();
        }
    }

    /**
     * The narrowest loop, 10 px either side, so 400 px gives 390..410 px.
     */
    private void loopOneFour(boolean active) {
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        Log.d("LOOP", "SEC: " + playbackPos);
        if (playbackPos > 10 && playbackPos < mMaxPos - 10) {
            loopStartPos = playbackPos - 10;
            loopEndPos = playbackPos + 10;
            Log.d("LOOP", "START: " + mWaveformView.pixelsToMillisecs(loopStartPos) + " - " + mWaveformView.pixelsToMillisecs(loopEndPos));
            player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
            player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
            waveformDrawLoop();
        }
    }

    private void loopIn() {
        // Marks the loop start at the playhead and hands it to the player in milliseconds; the end
        // comes later from loopOut.
        int playbackPos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        Log.d("LOOP", "SEC: " + playbackPos);
        loopStartPos = playbackPos;
        player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
        waveformDrawLoopIn();
    }

    private void loopOut() {
        // Marks the loop end at the playhead; setUpLoopOut calls it only after an in point exists.
        int playbackPos = mWaveformView.millisecsToPixels((int) (player.getPlayedDuration()));
        Log.d("LOOP", "SEC: " + playbackPos);
        loopEndPos = playbackPos;
        player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
        waveformDrawLoopOut();
    }

    private void setUpLoopOne() {
        // The fixed-length buttons act like radio buttons. Turning this one on clears the other
        // five, the in/out pair, the player's loop points and the drawn loop, then places a loop
        // of this length; a second press clears the loop and turns it off.
        if (!isLoopOne) {
            isLoopTwo = false;
            btnLoop2.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopFour = false;
            btnLoop4.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopEight = false;
            btnLoop8.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textEight.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneTwo = false;
            btnLoop12.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneFour = false;
            btnLoop14.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopIn = false;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textIn.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOut = false;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOut.setTextColor(getResources().getColor(R.color.colorWhite));

            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();

            isLoopOne = true;
            btnLoop1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textOne.setTextColor(getResources().getColor(R.color.colorRed));
            loopOne(isLoopOne);
        } else {
            Log.d("LOOP", player.getLoopStart() + " - " + player.getLoopEnd());
            isLoopOne = false;
            btnLoop1.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOne.setTextColor(getResources().getColor(R.color.colorWhite));
            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();
        }
    }

    /**
     * Radio-style toggle for the 70 px loop, with the same steps as setUpLoopOne.
     */
    private void setUpLoopTwo() {
        if (!isLoopTwo) {
            isLoopOne = false;
            btnLoop1.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOne.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopFour = false;
            btnLoop4.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopEight = false;
            btnLoop8.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textEight.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneTwo = false;
            btnLoop12.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneFour = false;
            btnLoop14.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopIn = false;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textIn.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOut = false;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOut.setTextColor(getResources().getColor(R.color.colorWhite));

            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();

            isLoopTwo = true;
            btnLoop2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textTwo.setTextColor(getResources().getColor(R.color.colorRed));
            loopTwo(isLoopTwo);
        } else {
            Log.d("LOOP", player.getLoopStart() + " - " + player.getLoopEnd());
            isLoopTwo = false;
            btnLoop2.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textTwo.setTextColor(getResources().getColor(R.color.colorWhite));
            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();
        }
    }

    /**
     * Radio-style toggle for the 90 px loop.
     */
    private void setUpLoopFour() {
        if (!isLoopFour) {
            isLoopOne = false;
            btnLoop1.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOne.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopTwo = false;
            btnLoop2.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopEight = false;
            btnLoop8.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textEight.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneTwo = false;
            btnLoop12.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneFour = false;
            btnLoop14.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopIn = false;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textIn.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOut = false;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOut.setTextColor(getResources().getColor(R.color.colorWhite));

            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();

            isLoopFour = true;
            btnLoop4.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textFour.setTextColor(getResources().getColor(R.color.colorRed));
            loopFour(isLoopFour);
        } else {
            Log.d("LOOP", player.getLoopStart() + " - " + player.getLoopEnd());
            isLoopFour = false;
            btnLoop4.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textFour.setTextColor(getResources().getColor(R.color.colorWhite));
            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();
        }
    }

    /**
     * Radio-style toggle for the 110 px loop.
     */
    private void setUpLoopEight() {
        if (!isLoopEight) {
            isLoopOne = false;
            btnLoop1.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOne.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopTwo = false;
            btnLoop2.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopFour = false;
            btnLoop4.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneTwo = false;
            btnLoop12.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneFour = false;
            btnLoop14.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopIn = false;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textIn.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOut = false;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOut.setTextColor(getResources().getColor(R.color.colorWhite));

            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();

            isLoopEight = true;
            btnLoop8.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textEight.setTextColor(getResources().getColor(R.color.colorRed));
            loopEight(isLoopEight);
        } else {
            Log.d("LOOP", player.getLoopStart() + " - " + player.getLoopEnd());
            isLoopEight = false;
            btnLoop8.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textEight.setTextColor(getResources().getColor(R.color.colorWhite));
            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();
        }
    }

    /**
     * Radio-style toggle for the 30 px loop.
     */
    private void setUpLoopOneTwo() {
        if (!isLoopOneTwo) {
            isLoopOne = false;
            btnLoop1.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOne.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopTwo = false;
            btnLoop2.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopFour = false;
            btnLoop4.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopEight = false;
            btnLoop8.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textEight.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneFour = false;
            btnLoop14.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopIn = false;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textIn.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOut = false;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOut.setTextColor(getResources().getColor(R.color.colorWhite));

            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();

            isLoopOneTwo = true;
            btnLoop12.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textOneTwo.setTextColor(getResources().getColor(R.color.colorRed));
            loopOneTwo(isLoopOneTwo);
        } else {
            Log.d("LOOP", player.getLoopStart() + " - " + player.getLoopEnd());
            isLoopOneTwo = false;
            btnLoop12.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneTwo.setTextColor(getResources().getColor(R.color.colorWhite));
            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();
        }
    }

    /**
     * Radio-style toggle for the 10 px loop.
     */
    private void setUpLoopOneFour() {
        if (!isLoopOneFour) {
            isLoopOne = false;
            btnLoop1.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOne.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopTwo = false;
            btnLoop2.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopFour = false;
            btnLoop4.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopEight = false;
            btnLoop8.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textEight.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneTwo = false;
            btnLoop12.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopIn = false;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textIn.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOut = false;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOut.setTextColor(getResources().getColor(R.color.colorWhite));

            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();

            isLoopOneFour = true;
            btnLoop14.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textOneFour.setTextColor(getResources().getColor(R.color.colorRed));
            loopOneFour(isLoopOneFour);
        } else {
            Log.d("LOOP", player.getLoopStart() + " - " + player.getLoopEnd());
            isLoopOneFour = false;
            btnLoop14.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneFour.setTextColor(getResources().getColor(R.color.colorWhite));
            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();
        }
    }

    private void setUpLoopIn() {
        // Turning In on clears all six fixed loops and any loop points, then sets the start at the
        // playhead. Turning it off also clears Out and both markers, so the pair is cleared
        // together.
        if (!isLoopIn) {
            isLoopOne = false;
            btnLoop1.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOne.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopTwo = false;
            btnLoop2.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopFour = false;
            btnLoop4.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textFour.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopEight = false;
            btnLoop8.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textEight.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneTwo = false;
            btnLoop12.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneTwo.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOneFour = false;
            btnLoop14.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOneFour.setTextColor(getResources().getColor(R.color.colorWhite));

            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoop();

            isLoopSong = false;
            isLoopIn = true;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textIn.setTextColor(getResources().getColor(R.color.colorRed));
            loopIn();
        } else {
            Log.d("LOOP", player.getLoopStart() + " - " + player.getLoopEnd());
            isLoopIn = false;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textIn.setTextColor(getResources().getColor(R.color.colorWhite));

            isLoopOut = false;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOut.setTextColor(getResources().getColor(R.color.colorWhite));

            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoopIn();
            waveformDrawLoopOut();
        }
    }

    private void setUpLoopOut() {
        // Out takes effect only after In: with In set it places the end at the playhead. Pressing
        // it without In, or a second time, clears both points and both markers.
        if (!isLoopOut && isLoopIn) {
            isLoopSong = false;
            isLoopOut = true;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textOut.setTextColor(getResources().getColor(R.color.colorRed));
            loopOut();
        } else {
            Log.d("LOOP", player.getLoopStart() + " - " + player.getLoopEnd());
            isLoopOut = false;
            btnLoopOut.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textOut.setTextColor(getResources().getColor(R.color.colorWhite));
            isLoopIn = false;
            btnLoopIn.setBackgroundColor(getResources().getColor(R.color.colorBlack1));
            textIn.setTextColor(getResources().getColor(R.color.colorWhite));
            player.clearLoopPoints();
            loopStartPos = 0;
            loopEndPos = 0;
            isLoopSong = false;
            waveformDrawLoopIn();
            waveformDrawLoopOut();
        }
    }

    private void goSetting() {
        // Opens settings with the current deck and theme; onActivityResult applies a returned
        // theme or closes this screen.
        Intent intentSetting = new Intent(this, SettingActivity.class);
        intentSetting.putExtra("type", cur_fragment);
        intentSetting.putExtra("theme", background);
        startActivityForResult(intentSetting, ConstantHelper.REQUEST_CODE_SETTING);
    }

    private void goStoreMusic() {
        // Raises stopMusic and opens the store; the chosen track comes back to onActivityResult
        // under REQUEST_CODE_DJ_ONE.
        stopMusic = true;
        Intent intent = new Intent(this, StoreMusicActivity.class);
        intent.putExtra("theme", background);
        intent.putExtra("type", cur_fragment);
        startActivityForResult(intent, ConstantHelper.REQUEST_CODE_DJ_ONE);
    }

    // tempo sound
    private void updateRotate(long duration, long curTime) {
        // Turns the knob by 30 + duration / 30 * (duration - curTime) degrees and stores that
        // value in rotated: duration 300 and curTime 0 give 30 + 10 * 300 = 3030.
        animate(0.0, 30 + (float) duration / 30 * (duration - curTime), seek_mix, matrix);
        rotated = 30 + (float) duration / 30 * (duration - curTime);
        Log.d("ROTATE", "RO: " + rotated);
    }

    private void animate(double fromDegrees, double toDegrees, ImageView imView, Matrix matrix) {
        // postRotate adds to the matrix, so each call turns the image further by from - to degrees
        // around a point 60 px right of the knob's middle and 20 px from its top.
        float degrees = (float) (fromDegrees - toDegrees);
        matrix.postRotate(degrees, (dialerWidth / 2) + 60, 20);
        imView.setImageMatrix(matrix);
    }

    private double getAngle(double xTouch, double yTouch) {
        // Gives the touch's angle around the knob centre, with y flipped so up is positive, in
        // 0..360 counterclockwise from the right. On a 200 x 200 knob, (200, 100) gives 0, (100,
        // 0) gives 90, (0, 100) gives 180 and (100, 200) gives 270.
        double x = xTouch - (dialerWidth / 2d);
        double y = dialerHeight - yTouch - (dialerHeight / 2d);

        switch (getQuadrant(x, y)) {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 2:
                return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 3:
                return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            case 4:
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            default:
                return 0;
        }
    }

    private int getQuadrant(double x, double y) {
        // Zero counts as positive, so points on the axes fall in quadrant 1, 2 or 4.
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    private void resize(Bitmap imageScaled, Bitmap imageOriginal, ImageView imRotate, Matrix matrix) {
        // Copies the bitmap through the matrix, then translates the matrix so the copy sits
        // centred in a dialerWidth by dialerHeight view.
        imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), matrix, false);
        float translateX = dialerWidth / 2 - imageScaled.getWidth() / 2;
        float translateY = dialerHeight / 2 - imageScaled.getHeight() / 2;
        matrix.postTranslate(translateX, translateY);
        imRotate.setImageBitmap(imageScaled);
        imRotate.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the knob is handled, and only while the service has a player; every event is
        // consumed so the view keeps receiving the move events.
        float curX = 0, curY = 0;
        curX = event.getX();
        curY = event.getY();
        if (v == seek_mix) {
            if (MediaPlayerService.mMediaPlayerOne == null) return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press fixes the starting angle and y that the first move is measured
                    // from.
                    mPrevAngle = getAngle(curX, curY);
                    preY = curY;
                    // Every press replaces mEqualizer (released first) with one on the player's
                    // session, and the EQ bars then drive that instance.
                    if (mEqualizer != null) mEqualizer.release();
                    mEqualizer = new Equalizer(10001, player.getSessionId());
                    mEqualizer.setEnabled(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float touchY = event.getY();
                    mCurrAngle = getAngle(curX, curY);
                    prevRotated = rotated;
                    // Handles crossing the 0/360 seam so a small turn stays small. prev 5 and curr
                    // 355 give +10 (the touch moves down), and prev 355 and curr 5 give -10 (up).
                    if (preY < touchY && mPrevAngle < 10 && mCurrAngle > 350) {
                        rotated = (float) (rotated + (mPrevAngle - (mCurrAngle - 360)));
                    } else if (preY > touchY && mPrevAngle > 350 && mCurrAngle < 10) {
                        rotated = (float) (rotated - (360 - mPrevAngle + mCurrAngle));
                    } else {
                        rotated = (float) (rotated + (mPrevAngle - mCurrAngle));
                    }
                    // Only turns that keep rotated within 0..23 apply. They rotate the image and
                    // seek the player linearly: 11.5 of 23 on a 200000 ms track seeks to 100000
                    // ms, and the waveform playhead follows. A turn outside the range is undone.
                    if (rotated <= 23 && rotated >= 0) {
                        Log.d("DISC", "Rotate: " + rotated + " - curAngle: " + mCurrAngle + " - prevAngle: " + mPrevAngle);
                        animate(mPrevAngle, mCurrAngle, seek_mix, matrix);
                        mPrevAngle = mCurrAngle;
                        long time = (long) ((rotated / 23) * player.getDuration());
                        Log.d("SEEK_TO", "" + time);
                        if (time >= player.getDuration()) {
                            time = player.getDuration();
                        }
                        player.seekTo(time);
                        int playbackPos = mWaveformView.millisecsToPixels((int) (time));
                        Log.d("PIXELS", "" + playbackPos);
                        mWaveformView.setPlayback(playbackPos);
                        mWaveformView.invalidate();
                    } else {
                        rotated = prevRotated;
                    }
                    if (rotated > 23) {
                        rotated = 23;
                    }
                    // The reference angle and y always advance, so the next move is measured from
                    // here even when this one was undone.
                    mPrevAngle = mCurrAngle;
                    preY = touchY;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
        }
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes repeat, but the knob is measured and its bitmap sized only once, when it
        // first has a non-zero size.
        if (dialerHeight == 0 || dialerWidth == 0) {
            dialerHeight = seek_mix.getHeight();
            dialerWidth = seek_mix.getWidth();
            resize(imageScaled, imageOriginal, seek_mix, matrix);
        }
    }

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("RUNTIME", "START");
            // With no player the tick stops rescheduling itself, so it ends until onPlay or a
            // reattach posts it again. Otherwise it posts the next run 100 ms ahead, then
            // refreshes the waveform and buttons.
            if (player == null || MediaPlayerService.mMediaPlayerOne == null) return;
            mHandler.postDelayed(mTimerRunnable, 100);
            DjSoundActivity.this.updateDisplay();
            DjSoundActivity.this.enableDisableButtons();
            Log.e("DATVT", "TIME_CUR: " + MediaPlayerService.mMediaPlayerOne.getPlayedDuration()
                    + " TIME_TOTAL: " + MediaPlayerService.mMediaPlayerOne.getDuration());
            // At the track's end while playing, the deck goes stopped, asks the service for the
            // next track with ACTION_NEXT_NOTI, and moves curPos on locally, staying on the last
            // entry: with three tracks, curPos 2 stays 2. nextSong keeps the service's player, and
            // nextCheck marks the deck playing when the waveform is ready.
            if (MediaPlayerService.mMediaPlayerOne.getPlayedDuration() >= MediaPlayerService.mMediaPlayerOne.getDuration() && mIsPlaying) {
                Log.e("DATVT", "ON COMPLETE MUSIC");
                isStop = true;
                mIsPlaying = false;
                enableDisableButtons();
                tvTracks.setText("");
                tvArtist.setText("");
                mWaveformView.setPlayback(0);
                Log.e("DATVT", "ACTION_NEXT_NOTI");
                Intent intent = new Intent(DjSoundActivity.this, MediaPlayerService.class);
                intent.putExtra("pos", curPos);
                intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_NOTI");
                startService(intent);
                // With an empty queue or curPos out of range nothing is reloaded and the deck
                // stays stopped.
                if (tracksQueue != null && tracksQueue.size() > 0 && curPos < tracksQueue.size()) {
                    nextSong = true;
                    if (curPos < tracksQueue.size() - 1)
                        curPos++;
                    curTracks = tracksQueue.get(curPos);
                    mFilename = curTracks.getPathSong();
                    artCover = curTracks.getCoverArt();
                    nameTracks = curTracks.getTitle();
                    nameArtist = curTracks.getArtist();
                    Log.e("POSITION", "INFO: " + nameTracks + " - " + nameArtist);
                    MediaPlayerService.isPlaying = true;
                    isStop = false;
                    nextCheck = true;
                    loadFromFile();
                }
            }
        }
    };

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View sender) {
            // Stops the service's playback, moves to the next entry without passing the last one
            // (size 3 with curPos 2 goes to 3 and back to 2), copies its details and decodes it
            // with the deck stopped; the play button then starts it from the selection start.
            checkNext = true;
            Intent intent = new Intent(DjSoundActivity.this, MediaPlayerService.class);
            intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_STOP_ONE");
            startService(intent);
            // Without a queue the service has still been told to stop.
            if (tracksQueue == null) {
                return;
            }
            curPos++;
            if (curPos >= tracksQueue.size()) {
                curPos--;
            }
            if (tracksQueue != null && tracksQueue.size() > 0 && curPos < tracksQueue.size()) {
                curTracks = tracksQueue.get(curPos);
                mFilename = curTracks.getPathSong();
                artCover = curTracks.getCoverArt();
                nameTracks = curTracks.getTitle();
                nameArtist = curTracks.getArtist();
            }
            Log.d("POSITION", "" + curPos);
            isStop = true;
            mIsPlaying = false;
            checkNext = true;
            enableDisableButtons();
            // Labels stay empty until finishOpeningSoundFile fills them for the new track.
            tvTracks.setText("");
            tvArtist.setText("");
            mWaveformView.setPlayback(0);
            loadFromFile();
        }
    };

    private View.OnClickListener mPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            // Starts a stopped deck at mStartPos, the pixel of 0 s, or toggles pause and resume.
            onPlay(mStartPos);
        }
    };

    private SeekBar.OnSeekBarChangeListener onPitchSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // The label follows the bar live, while the player changes only on release. Progress
            // 1000 reads 0.0, 1250 reads 2.5 and 800 reads -2.0.
            float pitch = (i - 1000f) / 100f;
            tvPitch.setText(pitch + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The released value goes to the player as its rate change.
            float pitchSemitones = (seekBar.getProgress() - 1000f) / 100f;
            Log.d("PITCH", pitchSemitones + "");
            player.setRateChange(pitchSemitones);
        }
    };

    private SeekBar.OnSeekBarChangeListener onTempoSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Progress 5000 reads 0.0, 7500 reads 25.0 and 2500 reads -25.0; the label updates
            // live.
            float tempo = (i - 5000f) / 100f;
            tvTempo.setText(tempo + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sent to the player as its tempo change only on release.
            float tempo = (seekBar.getProgress() - 5000f) / 100f;
            Log.d("TEMPO", tempo + "");
            player.setTempoChange(tempo);
        }
    };

    /**
     * Gives the player the bar's share of its range 0..volumeOne (refreshed on resume and on
     * volume keys) as a 0..1 gain.
     */
    private StartPointSeekBar.OnSeekBarChangeListener onVolumeSeekBarListener = new StartPointSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onOnSeekBarValueChange(StartPointSeekBar startPointSeekBar, double v) {
            if (player != null) {
                // With volumeOne 10, a bar value of 5 gives a gain of 0.5.
                player.setVolume((float) (v / volumeOne));
            }
            Log.e("VOLUME", v + "");
        }
    };

    @Override
    public void OnDjSoundOneSelected(int soundId) {
        // Both deck callbacks share one path.
        OnDjSoundTwoSelected(soundId);
    }

    /**
     * Shows deck one (1) or deck two (2) over this deck and makes it the current deck. Each deck
     * is created once and hidden while the other shows, so it keeps its track and its player.
     */
    @Override
    public void OnDjSoundTwoSelected(int id) {
        cur_fragment = id;
        FragmentManager manager = getSupportFragmentManager();
        // Decks are tagged "deck1" and "deck2", and 3 - id names the other one: 1 gives 2 and 2
        // gives 1.
        Fragment shown = manager.findFragmentByTag("deck" + id), other = manager.findFragmentByTag("deck" + (3 - id));
        FragmentTransaction transaction = manager.beginTransaction();
        if (shown == null) {
            transaction.add(R.id.deckContainer, id == 1 ? DjOneFragment.newInstance() : DjTwoFragment.newInstance(), "deck" + id);
        } else {
            transaction.show(shown);
        }
        if (other != null) transaction.hide(other);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Each cue colour comes in two parts: cueRed, cueGreen and cueBlue
        // store the playhead as a marker, while btnCueRed, btnCueGreen and btnCueBlue jump to it.
        switch (view.getId()) {
            case R.id.btnDjOne:
                OnDjSoundOneSelected(1);
                break;

            case R.id.storeMusic:
                goStoreMusic();
                break;

            case R.id.btnFragmentSetting:
                goSetting();
                break;

            case R.id.cueRed:
                posCueRed = setUpCue(cueRed);
                waveformDrawCue();
                break;

            case R.id.btnCueRed:
                seekCue(btnCueRed);
                break;

            case R.id.cueGreen:
                posCueGreen = setUpCue(cueGreen);
                waveformDrawCue();
                break;

            case R.id.btnCueGreen:
                seekCue(btnCueGreen);
                break;

            case R.id.cueBlue:
                posCueBlue = setUpCue(cueBlue);
                waveformDrawCue();
                break;

            case R.id.btnCueBlue:
                seekCue(btnCueBlue);
                break;

            case R.id.clearCue:
                clearCue();
                break;

            case R.id.drumSnare:
                playMp(mpSnare, R.raw.snare);
                break;

            case R.id.drumKick:
                playMp(mpKick, R.raw.kick);
                break;

            case R.id.drumRide:
                playMp(mpRide, R.raw.ride);
                break;

            case R.id.drumHitHat:
                playMp(mpHiHat, R.raw.hihat);
                break;

            case R.id.btnSync:
                setupDefaultFX();
                break;

            case R.id.btnLoopIn:
                setUpLoopIn();
                break;

            case R.id.btnLoopOut:
                setUpLoopOut();
                break;

            case R.id.btnLoop8:
                setUpLoopEight();
                break;

            case R.id.btnLoop4:
                setUpLoopFour();
                break;

            case R.id.btnLoop1:
                setUpLoopOne();
                break;

            case R.id.btnLoop2:
                setUpLoopTwo();
                break;

            case R.id.btnLoop12:
                setUpLoopOneTwo();
                break;

            case R.id.btnLoop14:
                setUpLoopOneFour();
                break;

            // Recording and the five panel buttons need a player from the service; without one
            // they only show a toast.
            case R.id.recordSound:
                if (MediaPlayerService.mMediaPlayerOne != null) {
                    onClickRecord();
                } else {
                    ToolsHelper.toast(this, getString(R.string.you_not_play_tracks));
                }
                break;

            // R.id.btnLoop opens the loop panel and R.id.btnFX opens the tempo panel.
            case R.id.btnLoop:
                if (MediaPlayerService.mMediaPlayerOne != null) {
                    onClickLoop();
                } else {
                    ToolsHelper.toast(this, getString(R.string.you_not_play_tracks));
                }
                break;

            case R.id.btnFX:
                if (MediaPlayerService.mMediaPlayerOne != null) {
                    onClickFX();
                } else {
                    ToolsHelper.toast(this, getString(R.string.you_not_play_tracks));
                }
                break;

            case R.id.btnDrumPad:
                if (MediaPlayerService.mMediaPlayerOne != null) {
                    onClickDrumPad();
                } else {
                    ToolsHelper.toast(this, getString(R.string.you_not_play_tracks));
                }
                break;

            case R.id.btnCue:
                if (MediaPlayerService.mMediaPlayerOne != null) {
                    onClickCue();
                } else {
                    ToolsHelper.toast(this, getString(R.string.you_not_play_tracks));
                }
                break;

            case R.id.btnEqualizer:
                if (MediaPlayerService.mMediaPlayerOne != null) {
                    onClickEqualizer();
                } else {
                    ToolsHelper.toast(this, getString(R.string.you_not_play_tracks));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A track chosen in the store stops the service's playback, takes the path, cover, title
        // and artist from the extras, reloads the queue and points curPos at the row with the
        // returned id, the last match winning and no match keeping the old value. The deck is then
        // marked stopped and decoded with a new local player.
        if (requestCode == ConstantHelper.REQUEST_CODE_DJ_ONE && resultCode == ConstantHelper.RESULT_CODE_DJ_ONE && data != null) {
            Log.e("D3H_STORE", "ActivityResult");
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_STOP_ONE");
            startService(intent);
            long id = data.getLongExtra("id", -1);
            mFilename = data.getStringExtra("path");
            artCover = data.getStringExtra("art_cover");
            nameTracks = data.getStringExtra("tracks");
            nameArtist = data.getStringExtra("artist");
            Log.d("POSITION_ID", "" + id);
            getQueueTracks();
            if (tracksQueue != null) {
                for (int i = 0; i < tracksQueue.size(); i++) {
                    if (id == tracksQueue.get(i).getId()) {
                        curPos = i;
                    }
                }
                if (tracksQueue != null && tracksQueue.size() > 0 && curPos < tracksQueue.size())
                    curTracks = tracksQueue.get(curPos);
                Log.d("POSITION", "" + curPos);
                isStop = true;
                mIsPlaying = false;
                checkNext = true;
                enableDisableButtons();
                tvTracks.setText("");
                tvArtist.setText("");
                mWaveformView.setPlayback(0);
                loadFromFile();
            }
        }

        // A returned theme id replaces the background, with -1 meaning bg_28; RESULT_CODE_SETTING
        // closes this screen.
        if (requestCode == ConstantHelper.REQUEST_CODE_SETTING) {
            if (resultCode == ConstantHelper.RESULT_CODE_SETTING_BACK && data != null) {
                background = data.getIntExtra("index", -1);
                if (background > -1) {
                    bgTheme.setBackgroundResource(background);
                } else {
                    background = R.drawable.bg_28;
                    bgTheme.setBackgroundResource(background);
                }
            }
            if (resultCode == ConstantHelper.RESULT_CODE_SETTING) {
                finish();
            }
        }
    }

    /**
     * Always replaces tracksQueue with a fresh list, which is empty if the cursor is null. Columns
     * 1..5 and 7 hold id, title, path, time, artist and cover. Columns 0 and 6 are not read.
     */
    private void getQueueTracks() {
        Cursor cursor = dbHelper.queryTracksAll();
        tracksQueue = new ArrayList<>();
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop adds
            // nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyTracks myTracks = new MyTracks();
                myTracks.setId(cursor.getLong(1));
                myTracks.setTitle(cursor.getString(2));
                myTracks.setPathSong(cursor.getString(3));
                myTracks.setTime(cursor.getLong(4));
                myTracks.setArtist(cursor.getString(5));
                myTracks.setCoverArt(cursor.getString(7));
                tracksQueue.add(myTracks);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the first back press, not auto-repeats, opens the exit question; other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // After a volume key while music plays, volumeOne is reread and the bar's range becomes
        // 0..volumeOne, so index 7 gives 0..7.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && audioManager.isMusicActive()) {
            volumeOne = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBar.setAbsoluteMinMaxValue(0, volumeOne);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && audioManager.isMusicActive()) {
            volumeOne = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBar.setAbsoluteMinMaxValue(0, volumeOne);
        }
        return super.onKeyUp(keyCode, event);
    }

    private void exit() {
        // Yes finishes the screen; No only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.noti_exit));
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();// This is for exit app.
            }
        });

        alertDialogBuilder.create().show();
    }

    public void displayInterstitial() {
        // Shows only a loaded ad; onCreate calls this from the load callback.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Handles the service's broadcasts on the main thread, reloading the queue before each action
     * and printing and swallowing any exception; PLAY_SONG does nothing.
     */
    private class PlayerReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            try {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action))
                    return;
                Log.d("ACTION_RECEIVER", action);
                getQueueTracks();
                if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PLAY_SONG")) {

                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG")) {
                    pauseSong();
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG")) {
                    resumeSong();
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG")) {
                    // The service chooses the position; an index outside the queue changes nothing
                    // but curPos. The entry is loaded with nextSong set, so the service's player
                    // stays in use.
                    curPos = intent.getIntExtra("pos", 0);
                    Log.e("POSITION", "NEXT_SONG_UPDATE_REVEICER: " + curPos);
                    if (tracksQueue != null && tracksQueue.size() > 0 && curPos < tracksQueue.size()) {
                        nextSong = true;
                        curTracks = tracksQueue.get(curPos);
                        mFilename = curTracks.getPathSong();
                        artCover = curTracks.getCoverArt();
                        nameTracks = curTracks.getTitle();
                        nameArtist = curTracks.getArtist();
                        Log.e("POSITION", "INFO: " + nameTracks + " - " + nameArtist);
                        mIsPlaying = true;
                        MediaPlayerService.isPlaying = true;
                        isStop = false;
                        loadFromFile();
                    }
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_COMPLETE_MUSIC")) {
                    // The track finished in the service: the deck becomes stopped, so the next
                    // Play starts the track from a position rather than resuming.
                    mPlayButton.setImageResource(R.drawable.ic_play1);
                    mIsPlaying = false;
                    isStop = true;
                    updateDisplay();
                    enableDisableButtons();
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI")) {
                    // The service has released its player, so the next Play starts the track anew.
                    isStop = true;
                    pauseSong();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void pauseSong() {
            // Pauses the player directly and keeps its played time for resumeSong, then refreshes
            // the icon, display and buttons.
            if (DjSoundActivity.player != null) {
                DjSoundActivity.player.pause();
                DjSoundActivity.this.curTime = DjSoundActivity.player.getPlayedDuration();
            }
            DjSoundActivity.this.mPlayButton.setImageResource(R.drawable.ic_play1);
            DjSoundActivity.mIsPlaying = false;
            DjSoundActivity.this.updateDisplay();
            DjSoundActivity.this.enableDisableButtons();
        }

        /**
         * Draws from the saved pause time through updateDisplayAt, not the live position.
         */
        private void resumeSong() {
            if (player != null) {
                // Starts the player directly; the service is not told.
                player.start();
            }
            mPlayButton.setImageResource(R.drawable.ic_pause1);
            mIsPlaying = true;
            DjSoundActivity.this.updateDisplayAt((int) DjSoundActivity.this.curTime);
            DjSoundActivity.this.enableDisableButtons();
        }
    }
}

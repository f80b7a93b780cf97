/*
 * Runs one DJ deck screen. A track picked in the music store, or named by a NEXT_SONG_TWO
 * broadcast, is decoded on a worker thread into a SoundFile, shown in a scrolling WaveformView and
 * given to a SoundStreamAudioPlayer. Play, pause, resume and next go as intents to
 * MediaPlayerService, and the broadcasts received here move the deck between playing, paused and
 * stopped. Playback state lives in public static fields such as mIsPlaying, isStop, player, curPos
 * and tracksQueue, so the receiver, the click handlers and the waveform callbacks all read and
 * write the same values. Cue points and loop bounds are kept as waveform pixels and turned into
 * milliseconds only when passed to the player. onCreate must run before onCreateView because it
 * registers the receiver and loads the queue, and finishOpeningSoundFile must run on the main
 * thread after decoding, which is why the loader posts it through mHandler.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.DjSoundActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.SettingActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.Sample;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.MediaPlayerService;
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

/**
 * Acts as its own listener in four roles: clicks on nearly every deck button, callbacks from the
 * WaveformView for drawing, touches, flings and zoom, touches on the seek_mix image, and the
 * global layout pass that first reports seek_mix's size. The host activity must implement
 * OnDjSoundTwoSelected, which onAttach checks.
 */
public class DjTwoFragment extends Fragment implements View.OnClickListener, WaveformView.WaveformListener,
                                                       View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    //==============================instance===============================//
    public static boolean   mIsPlaying      = false;
    /**
     * Together with mIsPlaying this gives three deck states: stopped (isStop true), playing
     * (isStop false, mIsPlaying true) and paused (isStop false, mIsPlaying false). onPlay picks
     * its branch from this pair, and onCreateView resets both to stopped. They are static, so
     * every instance of the fragment shares one copy.
     */
    public static boolean   isStop          = true;
    /**
     * tempoNumber and pitchSemi are handed to the player's constructor in initPlayer and set back
     * to 1 by setupDefaultFX. The tempo and pitch sliders send their values straight to the player
     * and leave these two untouched.
     */
    public static float     tempoNumber     = 1f;
    public static float     pitchSemi       = 1f;
    public static float     rate            = 1f;
    /**
     * Set true by the next button and cleared at the end of finishOpeningSoundFile, so it is true
     * from a next request until a track finishes loading.
     */
    public static boolean   checkNext       = false;
    /**
     * Music stream volume read in onCreate and refreshed whenever the master slider moves. It
     * fixes the deck volume bar's range of -volumeOne to 0 and is the divisor that bar uses for
     * the player's gain.
     */
    public static int       volumeOne       = 0;
    /**
     * Index into tracksQueue of the deck's track. It is written to the preferences under position
     * on pause and destroy, read back at the end of loadGui, replaced by a matching id in
     * onActivityResult or by the pos extra of a NEXT_SONG_TWO broadcast, and sent to the service
     * with play and next.
     */
    public static int       curPos          = 0;
    /**
     * Queue entry at curPos, replaced only when curPos is a valid index after a pick or a
     * next-track broadcast.
     */
    public static MyTracks curTracks;
    /**
     * Rebuilt from the database by getQueueTracks on create, after a track is picked and on every
     * received broadcast, so indexes such as curPos refer to the list as last loaded.
     */
    public static ArrayList<MyTracks> tracksQueue ;
    /**
     * Null until initPlayer builds one for a picked track, and set to null again by onCreateView.
     * The panel and record buttons in onClick check it before opening, so the controls inside
     * those panels are reached only once a player exists.
     */
    public static SoundStreamAudioPlayer player;
    /**
     * Static deck volume bar found in loadGui. onResume sets its range again, which relies on
     * onCreateView having already run in the fragment lifecycle.
     */
    public static StartPointSeekBar seekBar;

    /**
     * Sound pool loaded with the selected scratch sample in loadGui and handed to the ScratchView.
     */
    private ScratchSoundPool mSounds;
    private ScratchView      mScratchView;
    private WaveformView     mWaveformView;
    /**
     * Non-null from startRecording until a failed prepare drops it or onDestroy releases it.
     */
    private MediaRecorder    mRecorder        = null;

    //==========================View==================================//
    private LinearLayout
            bgTheme,
            formEqualizer, formCue, formDrum, formFX, formLoop;
    private RelativeLayout
            formDisc, btnCueRed, btnCueGreen, btnCueBlue,
            btnLoopIn, btnLoopOut, btnLoop1, btnLoop2,
            btnLoop12, btnLoop14, btnLoop4, btnLoop8,
            cueRed, cueBlue, cueGreen;
    private ImageView
            btnEqualizer, btnDrumPad, btnCue, btnFX, btnLoop, btnSync,
            playButton, nextButton, recordSound, coverArtDisc,
            seek_mix, setting, storeMusic, drumSnare, drumHiHat, drumKick, drumRide, vinyl_ring;
    private CustomFontTextView
            tvTracks, tvArtist, tvTempo, tvPitch,
            clearCue, textOne, textTwo, textOneTwo, textOneFour,
            textFour, textEight, textIn, textOut;
    /**
     * The three band sliders are wired in setupEqualizer, the volume slider drives the music
     * stream, and the tempo and pitch sliders use the listeners declared further down.
     */
    private VerticalSeekBar seekBarLow, seekBarMid, seekBarHigh, seekBarVol, seekBarPitch, seekBarTempo;

    /**
     * Decoded audio of the current track. Every waveform callback returns early while this or the
     * view's own sound file is missing.
     */
    private SoundFile      mSoundFile;
    private AlertDialog    mAlertDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Worker that runs SoundFile.create so decoding stays off the main thread; onDestroy waits for
     * it through closeThread.
     */
    private Thread         mLoadSoundFileThread;
    /**
     * Path of the track to load. It must be set before loadFromFile, whose worker reads it, and
     * initPlayer uses it again to build the player.
     */
    private String         mFilename;
    private List<Sample>   mSamples;
    /**
     * Index into mSamples; addSamples adds a single entry, so 0 is the only index that resolves.
     */
    private int            mSelectedSample = 0;
    private View viewFragment;
    /**
     * True while a track named by a NEXT_SONG_TWO broadcast loads, which tells
     * finishOpeningSoundFile not to build its own player; set back to false once loading finishes.
     */
    private boolean        nextSong        = false;
    private SharedPreferences           sharedPreferences;
    private SharedPreferences.Editor    editor;

    /**
     * Toggle flags for the record button, the five panels, the three cue colours and the loop
     * buttons. Opening a panel clears the other panel flags, and choosing one fixed loop length
     * clears the other lengths, so those handlers leave at most one of each group set.
     */
    private boolean isRecord     = false;
    private boolean isEqualizer  = false;
    private boolean isLoop       = false;
    private boolean isCue        = false;
    private boolean isFX         = false;
    private boolean isDrum       = false;
    private boolean isCueRed     = false;
    private boolean isCueBlue    = false;
    private boolean isCueGreen   = false;
    /**
     * Marks a fixed-length loop as active; waveformDrawLoop hands it to the view along with the
     * loop bounds.
     */
    private boolean isLoopSong   = false;
    private boolean isLoopOne    = false;
    private boolean isLoopTwo    = false;
    private boolean isLoopFour   = false;
    private boolean isLoopEight  = false;
    private boolean isLoopOneTwo = false;
    private boolean isLoopOneFour= false;
    private boolean isLoopIn     = false;
    private boolean isLoopOut    = false;

    private MediaPlayer mpHiHat;
    private MediaPlayer mpRide;
    private MediaPlayer mpKick;
    private MediaPlayer mpSnare;

    /**
     * Main-thread handler: the loader posts finishOpeningSoundFile through it, and onPlay posts
     * the timer runnable on it.
     */
    private Handler mHandler;

    private Utilities       utilities        = new Utilities();
    private String          nameTracks;
    private String          nameArtist;
    private String          artCover;
    private boolean         isPause          = false;
    public  static AudioManager audioManager;

    /**
     * Waveform scrolling state follows. mKeyDown is set false in onCreateView, and waveformDraw
     * skips easing toward the goal only while it is true.
     */
    private boolean    mKeyDown;
    private int        mWidth;
    /**
     * Full waveform width in pixels at the current zoom. trap, the fling clamp and
     * setOffsetGoalNoUpdate keep offsets inside it, and each zoom reads it again.
     */
    private int        mMaxPos;
    /**
     * mStartPos and mEndPos bound the play window in waveform pixels. resetPositions sets them to
     * 0 and 50 seconds, and onPlay uses them to choose an end time.
     */
    private int        mStartPos;
    private int        mEndPos;
    private boolean    mTouchDragging;
    private float      mTouchStart;
    private int        mTouchInitialOffset;
    /**
     * mOffset is the waveform pixel at the view's left edge, and mOffsetGoal is where
     * updateDisplay is easing it to. A drag sets mOffset directly, while playback moves it through
     * the goal and a fling through the velocity.
     */
    private int        mOffset;
    private int        mOffsetGoal;
    /**
     * Scroll speed left by a fling. updateDisplay moves by a thirtieth of it per call and lowers
     * it by 80 each time until it reaches 0.
     */
    private int        mFlingVelocity;

    /**
     * Time of the last waveform touch-down in milliseconds from getCurrentTime, compared at
     * touch-up to tell a tap from a drag.
     */
    private long       mWaveformTouchStartMsec;
    private float      mDensity;
    private boolean    mFinishActivity;
    private long       mLoadingLastUpdateTime;
    /**
     * Keep-going flag returned to SoundFile by the progress listener; loadFromFile sets it true
     * and onDestroy clears it before waiting on the worker.
     */
    private boolean    mLoadingKeepGoing;
    private ToolsHelper toolsHelper;
    private DBHelper    dbHelper;
    private CustomFontTextView
            btnDjOne, btnDjTwo;

    /**
     * Cue marks in waveform pixels; each counts only when its isCue flag is set. Zooming reads
     * them back from the view so they match the new scale.
     */
    private int posCueRed    = 0;
    private int posCueBlue   = 0;
    private int posCueGreen  = 0;
    /**
     * loopStartPos and loopEndPos hold loop bounds in waveform pixels at the current zoom, not in
     * milliseconds. They are converted with pixelsToMillisecs before reaching the player.
     */
    private int loopStartPos = 0;
    private int loopEndPos   = 0;
    private OnDjSoundTwoSelected mListener;

    /**
     * Start and end of the last play request in milliseconds, worked out in onPlay's stopped
     * branch; the start goes to the service as the start extra.
     */
    private int mPlayStartMsec;
    private int mPlayEndMsec;

    //=============================matrix======================================//
    private static Matrix matrix;
    /**
     * Dial bitmap decoded once and kept static, so later views reuse it; matrix, also static,
     * holds its rotation.
     */
    private static Bitmap imageOriginal;
    private static Bitmap imageScaled;

    private double mCurrAngle = 0;
    private double mPrevAngle = 0;

    /**
     * Size of seek_mix, captured in onGlobalLayout. Both stay 0 until the first layout pass, and
     * getAngle, animate and resize measure from their halves.
     */
    private int dialerWidth;
    private int dialerHeight;

    /**
     * Last rotation amount computed by updateRotate.
     */
    private float rotated = 0F;
    private float prevRotated = 0F;
    /**
     * Played position in milliseconds saved by the receiver's pauseSong; resumeSong draws the
     * playhead there before the player reports a new position.
     */
    private long curTime                = 0;
    //==========================================================================//

    public static DjTwoFragment newInstance() {
        return new DjTwoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDjSoundTwoSelected) {
            mListener = (OnDjSoundTwoSelected) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnDjSoundTwoSelected.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before onCreateView: registers the receiver, opens the shared preferences, prepares
        // the database and loads the queue, then routes the hardware volume keys to the music
        // stream and records its volume.
        super.onCreate(savedInstanceState);
        Log.e("D3H_TEST", "onCreate");
        // Receiver for six actions, registered on the host activity and unregistered in onDestroy.
        // Each action it receives reloads the queue first.
        broadcastReceiver = new PlayerReciever();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG");
        iFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG");
        iFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG_TWO");
        iFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PLAY_SONG");
        iFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_COMPLETE_MUSIC");
        iFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI");
        getActivity().registerReceiver(broadcastReceiver, iFilter);
        sharedPreferences = getActivity().getSharedPreferences("dj_world", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Uses the activity's static DBHelper when it is set, otherwise a new one. The database
        // and tracks table are created before getQueueTracks queries them.
        dbHelper = DjSoundActivity.dbHelper;
        if (dbHelper == null) {
            dbHelper = new DBHelper();
        }
        dbHelper.doCreateDB(getActivity());
        dbHelper.doCreateTableTracks();
        getQueueTracks();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volumeOne = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onResume() {
        // Marks the deck alive in the preferences and reapplies the volume bar range, because
        // volumeOne may have changed since the bar was last set up.
        super.onResume();
        Log.e("D3H_TEST", "onResume");
        editor.putBoolean("isAlive", true);
        editor.commit();
        seekBar.setAbsoluteMinMaxValue(-volumeOne, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Each new view starts stopped, with no player, dialogs, loader thread or sound file. The
        // static playback flags are reset here too, so a rebuilt view starts out showing no track
        // as playing.
        viewFragment = inflater.inflate(R.layout.fragment_dj_two, container, false);
        Log.e("D3H_TEST", "onCreateView");
        toolsHelper = new ToolsHelper();
        player      = null;
        mIsPlaying  = false;
        isStop      = true;
        mAlertDialog = null;
        mProgressDialog = null;
        mLoadSoundFileThread = null;
        mSoundFile = null;
        mKeyDown = false;
        mHandler = new Handler();
        loadGui();
        return viewFragment;
    }

    @Override
    public void onPause() {
        // Saves curPos so that loadGui can restore it when a view is built again.
        super.onPause();
        editor.putInt("position", curPos);
        editor.commit();
    }

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onDestroy() {
        // Tears down in order: the receiver first, so no broadcast reaches the views during
        // shutdown, then the recorder, loader thread, dialogs, drum players and equalizer, and
        // last the alive flag and position in the preferences.
        super.onDestroy();
        Log.e("D3H_TEST", "onDestroy");
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        // Cleared before the join so the progress listener reports false to SoundFile.create and
        // the worker skips posting finishOpeningSoundFile to a fragment that is going away.
        mLoadingKeepGoing = false;
        closeThread(mLoadSoundFileThread);
        mLoadSoundFileThread = null;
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
        if (mEqualizer != null) mEqualizer.release();

        editor.putBoolean("isAlive", false);
        editor.putInt("position", curPos);
        editor.commit();
    }

    //=================================Define onWaveformListener=====================//
    @Override
    public void waveformDraw() {
        // Takes a further updateDisplay step only while something is moving: the offset still
        // easing toward its goal, the track playing, or a fling under way. Otherwise the frame is
        // left as it is.
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        // The width is read on every call so that centring and clamping use the current size.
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
        // A drag starts from the offset at touch-down, and any fling still running is stopped.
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
        // Dragging left scrolls forward. With initial offset 100, touch-down x 300 and current x
        // 250, the offset becomes 150, clamped to 0 through mMaxPos by trap.
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    @Override
    public void waveformTouchEnd() {
        // On release the goal is pinned to the current offset so easing does not pull the view
        // back.
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        mTouchDragging = false;
        mOffsetGoal = mOffset;

        // A touch shorter than 300 ms counts as a tap. While playing it seeks; otherwise it goes
        // to onPlay, which starts from the tapped pixel when stopped and resumes from the paused
        // point when paused.
        long clockTotalTime = getCurrentTime() - mWaveformTouchStartMsec;
        if (clockTotalTime < 300) {
            if (mIsPlaying && !isStop) {
                // mTouchStart is a screen x, so adding mOffset gives the waveform pixel: x 120
                // with offset 500 seeks to pixel 620.
                int seekMsec = mWaveformView.pixelsToMillisecs((int) (mTouchStart + mOffset));
                player.seekTo(seekMsec);
            } else {
                onPlay((int) (mTouchStart + mOffset));
            }
        }
    }

    @Override
    public void waveformFling(float vx) {
        // The velocity is negated because a swipe to the left, with negative vx, has to move the
        // offset forward.
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) (-vx);
        updateDisplay();
    }

    @Override
    public void waveformZoomIn() {
        // Zooming changes the pixel scale, so the window, full width, offset and cue positions are
        // all read back from the view after zoomIn, before the cues and the display are redrawn.
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        mWaveformView.zoomIn();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        posCueRed   = mWaveformView.getPosCueRed();
        posCueGreen = mWaveformView.getPosCueGreen();
        posCueBlue  = mWaveformView.getPosCueBlue();
        waveformDrawCue();
        updateDisplay();
    }

    @Override
    public void waveformZoomOut() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        mWaveformView.zoomOut();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        posCueRed   = mWaveformView.getPosCueRed();
        posCueGreen = mWaveformView.getPosCueGreen();
        posCueBlue  = mWaveformView.getPosCueBlue();
        waveformDrawCue();
        updateDisplay();
    }

    // ================================Cue Point================================ //
    @Override
    public void waveformDrawCue() {
        // Hands all three cue flags and their pixel positions to the view and asks it to redraw.
        if (mSoundFile == null || !mWaveformView.hasSoundFile())
            return;
        mWaveformView.setUpCue(isCueRed, isCueGreen, isCueBlue, posCueRed, posCueGreen, posCueBlue);
        mWaveformView.invalidate();
    }

    // ================================Loop====================================//
    @Override
    public void waveformDrawLoop() {
        // Pushes the fixed-length loop flag and bounds to the view. It is called after each change
        // to isLoopSong or the bounds so the drawing follows the player's loop points.
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) {
            return;
        }
        mWaveformView.setUpLoop(isLoopSong, loopStartPos, loopEndPos);
        mWaveformView.invalidate();
    }

    @Override
    public void waveformDrawLoopIn() {
        // The in and out markers are pushed separately, so a loop start can be shown before its
        // end exists.
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) {
            return;
        }
        mWaveformView.setUpLoopIn(isLoopIn, loopStartPos);
        mWaveformView.invalidate();
    }

    @Override
    public void waveformDrawLoopOut() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) {
            return;
        }
        mWaveformView.setUpLoopOut(isLoopOut, loopEndPos);
        mWaveformView.invalidate();
    }
    //=======================================================================================//

    /**
     * LoadGui
     */
    @SuppressWarnings("ConstantConditions")
    private void loadGui() {
        // Finds and wires the views, loads the scratch sample and drum players, prepares the dial
        // bitmap and matrix, and restores curPos. It runs from onCreateView, before any track is
        // loaded.
        bgTheme = viewFragment.findViewById(R.id.bgTheme);
        // The activity's static background id is used when it is positive; otherwise the default
        // drawable is used.
        if (DjSoundActivity.background > 0) {
            bgTheme.setBackgroundResource(DjSoundActivity.background);
        } else {
            bgTheme.setBackgroundResource(R.drawable.bg_0);
        }
        // Screen density is kept for recomputeHeights, which receives it whenever a sound file is
        // attached to the view.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        // =========================Init Widget  =====================//
        mWaveformView = viewFragment.findViewById(R.id.wave_form);
        mWaveformView.setListener(this);
        mMaxPos = 0;
        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }

        mSamples = new ArrayList<>();
        addSamples(mSamples);

        // The scratch pool loads the sample at mSelectedSample and is shared with the ScratchView,
        // which later also gets the player.
        mSounds = new ScratchSoundPool();
        mSounds.loadSample(getActivity(), mSamples.get(mSelectedSample));

        //================================View====================================//
        btnDjOne        = viewFragment.findViewById(R.id.btnDjOne);
        btnDjTwo        = viewFragment.findViewById(R.id.btnDjTwo);
        playButton      = viewFragment.findViewById(R.id.playMix);
        nextButton      = viewFragment.findViewById(R.id.nextTracks);
        // Play and next stay disabled until finishOpeningSoundFile, so neither can fire before a
        // track is decoded.
        playButton.setEnabled(false);
        nextButton.setEnabled(false);
        storeMusic      = viewFragment.findViewById(R.id.storeMusic);
        setting         = viewFragment.findViewById(R.id.btnFragmentSetting);
        coverArtDisc    = viewFragment.findViewById(R.id.coverArtDisc);
        vinyl_ring      = viewFragment.findViewById(R.id.vinyl_ring);
        seek_mix        = viewFragment.findViewById(R.id.seek_mix);
        seekBar         = viewFragment.findViewById(R.id.seek_bar);
        recordSound     = viewFragment.findViewById(R.id.recordSound);
        btnEqualizer    = viewFragment.findViewById(R.id.btnEqualizer);
        btnCue          = viewFragment.findViewById(R.id.btnCue);
        btnDrumPad      = viewFragment.findViewById(R.id.btnDrumPad);
        btnFX           = viewFragment.findViewById(R.id.btnFX);
        btnLoop         = viewFragment.findViewById(R.id.btnLoop);
        btnSync         = viewFragment.findViewById(R.id.btnSync);
        tvTracks        = viewFragment.findViewById(R.id.nameTracks);
        tvArtist        = viewFragment.findViewById(R.id.artist);
        tvTempo         = viewFragment.findViewById(R.id.tvBMP);
        tvPitch         = viewFragment.findViewById(R.id.tvSpeed);
        clearCue        = viewFragment.findViewById(R.id.clearCue);
        textOne         = viewFragment.findViewById(R.id.textOne);
        textTwo         = viewFragment.findViewById(R.id.textTwo);
        textOneTwo      = viewFragment.findViewById(R.id.textOneTwo);
        textOneFour     = viewFragment.findViewById(R.id.textOneFour);
        textFour        = viewFragment.findViewById(R.id.textFour);
        textTwo         = viewFragment.findViewById(R.id.textTwo);
        textEight       = viewFragment.findViewById(R.id.textEight);
        textIn          = viewFragment.findViewById(R.id.textIn);
        textOut         = viewFragment.findViewById(R.id.textOut);
        formEqualizer   = viewFragment.findViewById(R.id.formEqualizer);
        formDisc        = viewFragment.findViewById(R.id.formDisc);
        formCue         = viewFragment.findViewById(R.id.formCue);
        formDrum        = viewFragment.findViewById(R.id.formDum);
        formFX          = viewFragment.findViewById(R.id.formTempo);
        formLoop        = viewFragment.findViewById(R.id.formLoop);
        // All five panels start hidden, leaving the disc area visible.
        formCue.setVisibility(View.INVISIBLE);
        formDrum.setVisibility(View.INVISIBLE);
        formFX.setVisibility(View.INVISIBLE);
        formEqualizer.setVisibility(View.INVISIBLE);
        formLoop.setVisibility(View.INVISIBLE);
        seekBarLow      = viewFragment.findViewById(R.id.seekBar_low);
        seekBarMid      = viewFragment.findViewById(R.id.seekBar_mid);
        seekBarHigh     = viewFragment.findViewById(R.id.seekBar_high);
        seekBarVol      = viewFragment.findViewById(R.id.seekBarVol);
        seekBarTempo    = viewFragment.findViewById(R.id.seekBarTempo);
        seekBarPitch    = viewFragment.findViewById(R.id.seekBarPitch);
        cueBlue         = viewFragment.findViewById(R.id.cueBlue);
        cueGreen        = viewFragment.findViewById(R.id.cueGreen);
        cueRed          = viewFragment.findViewById(R.id.cueRed);
        btnCueBlue      = viewFragment.findViewById(R.id.btnCueBlue);
        btnCueGreen     = viewFragment.findViewById(R.id.btnCueGreen);
        btnCueRed       = viewFragment.findViewById(R.id.btnCueRed);
        btnLoopIn       = viewFragment.findViewById(R.id.btnLoopIn);
        btnLoopOut      = viewFragment.findViewById(R.id.btnLoopOut);
        btnLoop1        = viewFragment.findViewById(R.id.btnLoop1);
        btnLoop2        = viewFragment.findViewById(R.id.btnLoop2);
        btnLoop12       = viewFragment.findViewById(R.id.btnLoop12);
        btnLoop14       = viewFragment.findViewById(R.id.btnLoop14);
        btnLoop4        = viewFragment.findViewById(R.id.btnLoop4);
        btnLoop8        = viewFragment.findViewById(R.id.btnLoop8);
        mScratchView    = viewFragment.findViewById(R.id.vinyl);
        mScratchView.setScratchSoundPool(mSounds);

        //==============================SetOnclick==================================//
        btnDjOne.setOnClickListener(this);
        btnDjTwo.setOnClickListener(this);

        playButton.setOnClickListener(mPlayListener);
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
        seek_mix.setOnTouchListener(this);
        seekBarTempo.setOnSeekBarChangeListener(onTempoSeekBarListener);
        seekBarPitch.setOnSeekBarChangeListener(onPitchSeekBarListener);
        seekBar.setOnSeekBarChangeListener(onVolumeSeekBarListener);
        // The first layout pass reports seek_mix's size to onGlobalLayout, which needs it to
        // centre the dial.
        seek_mix.getViewTreeObserver().addOnGlobalLayoutListener(this);
        //=========================================================================//
        seekBar.setAbsoluteMinMaxValue(-volumeOne, 0);
        seekBar.setProgress(-volumeOne);
        // The labels show the static tempo and pitch, which outlive a rebuilt view.
        tvPitch.setText(""+pitchSemi);
        tvTempo.setText(""+tempoNumber);
        if (imageOriginal == null) {
            imageOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_1);
        }

        // The static matrix is reset rather than replaced, so rotation left from an earlier view
        // does not carry into this one.
        if (matrix == null) {
            // this matrix will contain the height and width of the picture as well as its rotation values
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        initDrumPad();
        boolean isNoti = sharedPreferences.getBoolean("isNoti", false);
        Log.d("NOTI", "" + isNoti);
        // Restores the queue position saved by onPause or onDestroy, or 0 when none was saved.
        curPos = sharedPreferences.getInt("position", 0);
    }

    /**
     * LoadFromFile
     */
    private void loadFromFile() {
        // Shows a blocking progress dialog and decodes mFilename on a worker thread; on success
        // the rest of the setup is posted to the main thread.
        mLoadingLastUpdateTime = getCurrentTime();
        mLoadingKeepGoing = true;
        mFinishActivity = false;
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the worker is still filling
        // mSoundFile.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        final SoundFile.ProgressListener listener =
                new SoundFile.ProgressListener() {
                    // Called during decoding with the fraction done. The bar updates at most once
                    // per 100 ms: with a max of 100 and a fraction of 0.42 it shows 42. The
                    // returned flag is how onDestroy stops the load.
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

        mLoadSoundFileThread = new Thread() {
            @Override
            public void run() {
                try {
                    mSoundFile = SoundFile.create(mFilename, listener);
                    // A null result or an exception dismisses the dialog and ends the load,
                    // leaving play and next as they were and the waveform untouched.
                    if (mSoundFile == null) {
                        mProgressDialog.dismiss();
                        return;
                    }
                } catch (final Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    return;
                }
                mProgressDialog.dismiss();
                // finishOpeningSoundFile touches views, so it is posted to the main-thread handler
                // instead of being called from this worker.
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
                    getActivity().finish();
                }
            }
        };
        mLoadSoundFileThread.start();
    }

    //Defines audio Samples!!!
    private void addSamples(List<Sample> samples) {
        // One scratch sample, with the same raw resource in all three of its slots.
        samples.add(new Sample("Uuh", R.raw.uuh, R.raw.uuh, R.raw.uuh));
    }

    //=================================TIMER============================================//
    private Runnable mTimerRunnable = new Runnable() {
        // Posted 100 ms after each play or resume; it only logs and does not post itself again.
        @Override
        public void run() {
            Log.d("RUNTIME", "START");
        }
    };

    /**
     * CloseThread
     * @param thread Thread
     */
    private void closeThread(Thread thread) {
        // Blocks the caller until the thread ends; an interrupt while waiting is swallowed and the
        // method returns early.
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * FinishOpeningSoundFile
     * @throws IOException IOException
     */
    private void finishOpeningSoundFile() throws IOException {
        // Runs on the main thread after decoding: attaches the sound to the view, resets scrolling
        // to the start, sets the play window, prepares the player and equalizer, fills the labels
        // and cover, then draws.
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;

        // The window is 0 to 50 seconds and its end is then clamped to the track, so a 30-second
        // track ends the window at mMaxPos.
        resetPositions();

        if (mEndPos > mMaxPos) {
            mEndPos = mMaxPos;
        }
        Log.e("POSITION", "IS_NEXT: " + nextSong);
        // After a NEXT_SONG_TWO broadcast the player the service started (and set as player) is
        // kept, and only the waveform, equalizer and labels are refreshed. A player is built only
        // for a track picked by the user.
        if (!nextSong) {
            initPlayer(mFilename);
        }
        // The scratch view is given the static player as it stands after the branch above.
        mScratchView.setSamplePlayer(player);
        // The equalizer and its sliders are rebuilt for every load, and only then do play and next
        // become usable.
        setupEqualizer();
        playButton.setEnabled(true);
        nextButton.setEnabled(true);
        // The labels change only when both title and artist are known; otherwise they keep what
        // they showed, blank after a pick from the store.
        if (nameArtist != null && nameTracks != null) {
            tvTracks.setText(nameTracks);
            tvArtist.setText(nameArtist);
        }

        // Cover art is loaded by Picasso from the stored URI; a null or empty value keeps the
        // current image.
        if ((artCover != null && !artCover.isEmpty())) {
            Picasso.with(getActivity().getApplicationContext()).load(Uri.parse(artCover)).into(coverArtDisc);
        }
        updateDisplay();
        enableDisableButtons();
        // Both flags are cleared so the next track picked by the user builds its own player.
        nextSong = false;
        checkNext = false;
    }

    /**
     * InitPlayer
     * @param path String
     */
    private void initPlayer(String path) throws IOException {
        // Builds the SoundStreamAudioPlayer for path with the current tempo and pitch; an
        // IOException from the player passes up to finishOpeningSoundFile's caller.
        File f = new File(path);
        // Copy the bundled demo track to the path when the file is missing
        if (!f.exists()) {
            try {
                InputStream is = getResources().openRawResource(R.raw.demo);
                // The whole raw resource is read into one buffer sized by available() and written
                // to path; any failure while copying is ignored and the player is still attempted.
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
        //Initialize Scratch Sample Player here
        try {
            Log.d("MAIN", "PATH: " + f.getAbsolutePath());
            player = new SoundStreamAudioPlayer(0, path, tempoNumber, pitchSemi);
        } catch (IOException e) {
            // A file no player can open stops the load, as one that does not decode does.
            throw e;
        }
    }

    /**
     * One display step: follow the playhead while playing, then either spend fling velocity or
     * ease the offset toward its goal, and finally hand the window and offset to the view. It is
     * synchronized with onPlay and handlePause, which change the flags it reads.
     */
    private synchronized void updateDisplay() {
        Log.e("DATVT", "ISPLAYING: " + mIsPlaying);
        if (mIsPlaying && !isStop) {
            // The player's played time, turned into pixels, moves the playhead, and the goal is
            // set so the playhead sits mid-screen.
            int now = (int) player.getPlayedDuration();
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);
        }

        if (!mTouchDragging) {
            int offsetDelta;

            // A fling moves by a thirtieth of its velocity and loses 80 per step: from 500 the
            // steps are 16, 14, 11, 8, 6 and 3, and a final step of 0 sets the remaining 20 to 0.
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

                // The offset stops where the screen centre reaches the track end, or at 0, and
                // either stop ends the fling.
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
                // Without a fling the offset closes a tenth of the gap per step but at least one
                // pixel: a gap of 55 moves 5, a gap of 7 moves 1 and a gap of -25 moves -2.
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

    private synchronized void updateDisplay(int curTime) {
        // Same step as updateDisplay(), except the playhead time comes from the caller instead of
        // the player; resumeSong passes the time saved at pause.
        if (mIsPlaying && !isStop) {
            int frames = mWaveformView.millisecsToPixels(curTime);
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

    //====================================================================================//
    /**
     * Updates the disc rotation and the play button to the playing state
     */
    private void enableDisableButtons () {
        // Spins the cover art and scratch view and shows the pause icon only while playing; paused
        // and stopped both stop the spin and show the play icon.
        if (!isStop) {
            if (mIsPlaying) {
                // The animation is loaded on every call but started only when the disc has none
                // running.
                Animation animationRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation_rotate);
                // A disc already spinning keeps its animation, so each tick does not restart it.
                if (coverArtDisc.getAnimation() == null) coverArtDisc.startAnimation(animationRotate);
                mScratchView.startRotation();
                playButton.setImageResource(R.drawable.ic_pause1);
            } else {
                coverArtDisc.clearAnimation();
                mScratchView.stopRotation();
                playButton.setImageResource(R.drawable.ic_play1);
            }
        } else {
            coverArtDisc.clearAnimation();
            mScratchView.stopRotation();
            playButton.setImageResource(R.drawable.ic_play1);
        }
    }

    /**
     * ResetPosition
     */
    private void resetPositions() {
        // Sets the play window to 0 through 50 seconds, in pixels at the current zoom.
        mStartPos = mWaveformView.secondsToPixels(0.0);
        mEndPos = mWaveformView.secondsToPixels(50.0);
    }

    /**
     * Trap
     * @param pos int
     * @return int
     */
    private int trap(int pos) {
        // Clamps a drag offset into 0 through mMaxPos: with mMaxPos 5000, -20 becomes 0 and 5200
        // becomes 5000.
        if (pos < 0)
            pos = 0;
        else if (pos > mMaxPos)
            pos = mMaxPos;
        return pos;
    }

    /**
     * SetOffsetGoalNoUpdate
     * @param offset int
     */
    private void setOffsetGoalNoUpdate(int offset) {
        // While dragging the goal is left alone so the touch wins. Otherwise the goal is clamped
        // so the screen centre stays inside the track: width 400, mMaxPos 1000 and offset 900 give
        // 900 + 200 > 1000, so the goal becomes 800.
        if (mTouchDragging)
            return;

        mOffsetGoal = offset;

        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    private synchronized void handlePause() {
        // Pauses the player directly and refreshes the buttons, without going through the service.
        if (player != null) {
            player.pause();
            mIsPlaying = false;
        }
        enableDisableButtons();
    }

    /**
     * OnPlay
     * @param startPosition int
     */
    private synchronized void onPlay(int startPosition) {
        // When playing or paused it toggles by sending pause or resume to MediaPlayerService. When
        // stopped it works out start and end times from startPosition and sends a play request
        // with the queue position. Each path sets the flags first, then updates the display and
        // buttons.
        Log.d("DJ_ONE", "IsPlaying: " + mIsPlaying + " - isPause: " + isPause);
        if (!isStop) {
            if (mIsPlaying) {
                // Pause media player
                mIsPlaying = false;
                Intent intent = new Intent(getActivity(), MediaPlayerService.class);
                intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PAUSE_TWO");
                getActivity().startService(intent);
                updateDisplay();
                enableDisableButtons();
            } else {
                // Play media player
                mIsPlaying = true;
                Intent intent = new Intent(getActivity(), MediaPlayerService.class);
                intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_RESUME_TWO");
                getActivity().startService(intent);

                updateDisplay();
                enableDisableButtons();
                mHandler.postDelayed(mTimerRunnable, 100);
            }
        } else {
            // The end time depends on where play starts relative to the window. With a window of 0
            // to 2000 pixels, starting at 2500 plays to mMaxPos, starting at 800 plays to 2000,
            // and a start before the window plays only up to the window start.
            isStop = false;
            mIsPlaying = true;

            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            Log.d("POSITION_onPlay", "" + curPos);
            Intent intent = new Intent(getActivity(), MediaPlayerService.class);
            // The service receives the queue index and start time. isStop and mIsPlaying are
            // already set, so the display and buttons below show playing straight away.
            intent.putExtra("pos", curPos);
            intent.putExtra("start", mPlayStartMsec);
            intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_TWO");
            getActivity().startService(intent);

            updateDisplay();
            enableDisableButtons();
            mHandler.postDelayed(mTimerRunnable, 100);
        }

    }

    private long getCurrentTime() {
        // Millisecond clock from System.nanoTime, which does not jump when the wall clock is
        // changed; 5,000,000,000 ns reads as 5000.
        return System.nanoTime() / 1000000;
    }

    /**
     * Handles clicks on the deck's buttons
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // Panel buttons and record need a player, cue buttons store or jump to marks, drum pads
        // fire samples, sync resets tempo and pitch, and the loop buttons set or clear the
        // player's loop points.
        switch (view.getId()) {
            //============================================= Fragment one ======================//
            case R.id.btnDjOne:
                // Switching decks is left to the host through the callback; the second deck button
                // shows a toast first.
                mListener.OnDjSoundTwoSelected(1);
                break;
            case R.id.btnDjTwo:
                ToolsHelper.toast(getActivity(), getString(R.string.noti_update_disc_two));
                mListener.OnDjSoundTwoSelected(2);
                break;
            //==============================================Button==========================================//
            case R.id.storeMusic:
                goStoreMusic();
                break;
            case R.id.btnFragmentSetting:
                goSetting();
                break;
            case R.id.recordSound:
                // Panels and recording need a track on deck two's player; otherwise a toast shows.
                if (player != null) onClickRecord();
                else ToolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnEqualizer:
                if (player != null) onClickEqualizer();
                else ToolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnFX:
                if (player != null) onClickFX();
                else ToolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnLoop:
                if (player != null) onClickLoop();
                else ToolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnDrumPad:
                if (player != null) onClickDrumPad();
                else ToolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnCue:
                if (player != null) onClickCue();
                else ToolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            //==============================================Cue=============================================//
            case R.id.cueRed:
                // The coloured cue views store the current position as that cue, and the matching
                // btnCue views jump to it.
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
            //=======================================DrumRack========================================//
            case R.id.drumSnare:
                // Each pad plays a fresh player for its sample, so quick hits can overlap.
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
            //====================================Tempo&Effect=======================================//
            case R.id.btnSync:
                setupDefaultFX();
                break;
            //===============================================Loop==============================================//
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
            default:
                break;
        }
    }

    /**
     * Host callback for the deck buttons; the argument is 1 or 2 for the chosen deck.
     */
    public interface OnDjSoundTwoSelected {
        void OnDjSoundTwoSelected(int id);
    }

    /**
     * Get Result after start activity!!!
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("D3H_TEST", "onActivityResult");
        // Only request 160 answered with result 161 loads a new track. Other request codes fall
        // through to the checks below.
        if ((requestCode == ConstantHelper.REQUEST_CODE_DJ_TWO) && (resultCode == ConstantHelper.RESULT_CODE_DJ_TWO)) {
            if (data != null) {
                // Before the new file loads, the service is sent ACTION_STOP_ONE.
                Intent intent = new Intent(getActivity(), MediaPlayerService.class);
                intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_STOP_ONE");
                getActivity().startService(intent);
                // The picked track's id, -1 when the extra is missing, is matched against the
                // reloaded queue. The last match sets curPos, and with no match curPos keeps its
                // old value.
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
                    // curTracks is replaced only when curPos is a valid index.
                    if (tracksQueue.size() > 0 && curPos < tracksQueue.size()) {
                        curTracks = tracksQueue.get(curPos);
                    }
                    Log.d("POSITION", "" + curPos);
                    // The deck shows stopped, with blank labels and the playhead at 0, while the
                    // new file decodes.
                    isStop = true;
                    mIsPlaying = false;
                    enableDisableButtons();
                    tvTracks.setText("");
                    tvArtist.setText("");
                    mWaveformView.setPlayback(0);
                    loadFromFile();
                }
            }
        }
        // Settings answers either with a background choice, where a negative index falls back to
        // the default drawable stored on the activity, or with a result that closes the activity.
        if (requestCode == ConstantHelper.REQUEST_CODE_SETTING) {
            if (resultCode == ConstantHelper.RESULT_CODE_SETTING_BACK) {
                if (data != null) {
                    DjSoundActivity.background = data.getIntExtra("index", -1);
                    if (DjSoundActivity.background > -1) {
                        bgTheme.setBackgroundResource(DjSoundActivity.background);
                    } else {
                        DjSoundActivity.background = R.drawable.bg_0;
                        bgTheme.setBackgroundResource(DjSoundActivity.background);
                    }
                }

            }
            if (resultCode == ConstantHelper.RESULT_CODE_SETTING) {
                getActivity().finish();
            }
        }
    }

    /**
     * Maps broadcast actions to deck changes. Any exception is printed, so an error in one
     * broadcast does not escape onReceive.
     */
    private class PlayerReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        Log.d("ACTION_RECEIVER", action);
                        // The queue is reloaded for every action, so the index in a NEXT_SONG_TWO
                        // extra is looked up in current data.
                        getQueueTracks();
                        if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PLAY_SONG")) {

                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG")) {
                            pauseSong();
                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG")) {
                            resumeSong();
                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG_TWO")) {
                            // A valid pos loads that queue entry as playing: the flags are set
                            // before loading, and nextSong makes finishOpeningSoundFile keep the
                            // existing player. An out-of-range pos still changes curPos but loads
                            // nothing.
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
                            // End of track puts the deck into the stopped state, so the next play
                            // request takes onPlay's stopped branch.
                            playButton.setImageResource(R.drawable.ic_play1);
                            mIsPlaying = false;
                            isStop = true;
                            updateDisplay();
                            enableDisableButtons();
                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI")) {
                            pauseSong();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Pauses the player locally and records how far it got in curTime for resumeSong.
         */
        private void pauseSong() {
            if (player != null) {
                player.pause();
                curTime = player.getPlayedDuration();
            }
            playButton.setImageResource(R.drawable.ic_play1);
            mIsPlaying = false;
            updateDisplay();
            enableDisableButtons();
        }

        /**
         * Restarts the player and draws the playhead at the saved pause time.
         */
        private void resumeSong() {
            if (player != null) {
                player.start();
            }
            playButton.setImageResource(R.drawable.ic_pause1);
            mIsPlaying = true;
            updateDisplay((int)curTime);
            enableDisableButtons();
        }
    }
    /**
     * Set NextListener
     */
    private  View.OnClickListener mNextListener = new View.OnClickListener() {
        // Shows the deck stopped and asks the service for the next track, passing the current
        // index. This handler loads nothing itself; a new track arrives through the receiver's
        // NEXT_SONG_TWO branch.
        public void onClick(View sender) {
            mIsPlaying = false;
            isStop = true;
            checkNext = true;
            updateDisplay();
            enableDisableButtons();
            Log.e("POSITION", "NEXT_SONG_SEND: " + curPos);
            Intent intent = new Intent(getActivity(), MediaPlayerService.class);
            intent.putExtra("pos", curPos);
            intent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_TWO");
            getActivity().startService(intent);
        }
    };

    /**
     * Set PlayListener
     */
    private View.OnClickListener mPlayListener = new View.OnClickListener() {
        public void onClick(View sender) {
            // Plays from the window start, which is pixel 0 after a load; when playing or paused,
            // onPlay toggles instead.
            onPlay(mStartPos);
        }
    };

    //==========================================================================================//
    //***************************** Observe PitchSeek bar ******************************//
    private SeekBar.OnSeekBarChangeListener onPitchSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is centred on 1000 and divided by 100: progress 1150 gives 1.5, 1000 gives
            // 0 and 800 gives -2.0. The label follows the thumb as it moves, but the player gets
            // the value only when the finger lifts.
            float pitch = (seekBar.getProgress() - 1000) / 100f;
            Log.d("PITCH", "" + pitch);
            player.setRateChange(pitch);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float pitch = (progress - 1000) / 100f;
            tvPitch.setText("" + pitch);
        }
    };

    //***************************** Observe TempoSeek bar ******************************//
    private SeekBar.OnSeekBarChangeListener onTempoSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Same mapping centred on 5000: progress 5250 gives 2.5 and 4000 gives -10.0, sent to
            // the player on release.
            float tempo = (seekBar.getProgress() - 5000) / 100f;
            Log.d("TEMPO", "" + tempo);
            player.setTempoChange(tempo);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float tempo = (progress - 5000) / 100f;
            tvTempo.setText("" + tempo);
        }
    };

    //***************************** Observe Volume Seek bar ******************************//
    private StartPointSeekBar.OnSeekBarChangeListener onVolumeSeekBarListener = new StartPointSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onOnSeekBarValueChange(StartPointSeekBar bar, double value) {
            if (player != null) {
                // The bar runs from -volumeOne to 0, and its absolute value's share of volumeOne is
                // the player's gain. With volumeOne = 10, a thumb at -4 calls setVolume(0.4).
                player.setVolume((float) (Math.abs(value) / volumeOne));
            }
            Log.e("VOLUME", "" + value);
        }
    };

    /**
     * Loads the track queue from the database
     */
    private void getQueueTracks() {
        // A new list is built on each call, and a null cursor leaves the queue empty. The cursor
        // is closed after the last row.
        Cursor cursor = dbHelper.queryTracksAll();
        tracksQueue = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyTracks myTracks = new MyTracks();
                // Columns 1 to 5 and 7 hold id, title, path, time, artist and cover; columns 0
                // and 6 are only logged.
                myTracks.setId(cursor.getLong(1));
                myTracks.setTitle(cursor.getString(2));
                myTracks.setPathSong(cursor.getString(3));
                myTracks.setTime(cursor.getLong(4));
                myTracks.setArtist(cursor.getString(5));
                myTracks.setCoverArt(cursor.getString(7));
                Log.d("DATABASE",
                        cursor.getLong(0) + " - " +
                        cursor.getLong(1) + " - " +
                        cursor.getString(2) + " - " +
                        cursor.getString(3) + " - " +
                        cursor.getLong(4) + " - " +
                        cursor.getString(5) + " - " +
                        cursor.getString(6));
                tracksQueue.add(myTracks);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Set up the equalizer bands and the master volume
     */
    private void setupEqualizer() {
        // Audio session 0 attaches the equalizer to the global output mix rather than to one
        // player.
        // The equalizer it replaces is released first, so instances do not pile up.
        if (mEqualizer != null) mEqualizer.release();
        mEqualizer = new Equalizer(10001, 0);
        mEqualizer.setEnabled(true);

        // Band levels are in millibels between the two range values. Each slider runs from 0 to
        // max minus min, so with a range of -1500 to 1500 a band at 0 shows progress 1500, and
        // progress 300 sets -1200.
        short bands = mEqualizer.getNumberOfBands();
        final short minEQLevel = mEqualizer.getBandLevelRange()[0];
        final short maxEQLevel = mEqualizer.getBandLevelRange()[1];

        // With no bands the three band sliders get no listener, and only the master volume below
        // is wired.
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
            // Low, mid and high map to bands 0, bands/2 and bands-1: five bands give 0, 2 and 4,
            // and a single band puts all three sliders on band 0.
            seekBarMid.setProgress(mEqualizer.getBandLevel((short) (bands / 2)) - minEQLevel);
            seekBarMid.updateThumb();
            seekBarMid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        //=======================Master volume control===============================//
        seekBarVol.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVol.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVol.updateThumb();
        //=======================================================//
        seekBarVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBarVol.getProgress(),
                        0);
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

    private Equalizer mEqualizer;

    /**
     * Prepare sound
     */
    private void initDrumPad() {
        // The pad players come prepared from MediaPlayer.create, and the pads share this
        // fragment's click handler.
        drumHiHat   = viewFragment.findViewById(R.id.drumHitHat);
        drumKick    = viewFragment.findViewById(R.id.drumKick);
        drumRide    = viewFragment.findViewById(R.id.drumRide);
        drumSnare   = viewFragment.findViewById(R.id.drumSnare);
        mpHiHat     = MediaPlayer.create(getActivity(), R.raw.hihat);
        mpSnare     = MediaPlayer.create(getActivity(), R.raw.snare);
        mpKick      = MediaPlayer.create(getActivity(), R.raw.kick);
        mpRide      = MediaPlayer.create(getActivity(), R.raw.ride);
        drumSnare.setOnClickListener(this);
        drumRide.setOnClickListener(this);
        drumKick.setOnClickListener(this);
        drumHiHat.setOnClickListener(this);
    }

    /**
     * StopMp
     * @param mediaPlayer MediaPlayer
     */
    private void stopMp(MediaPlayer mediaPlayer) {
        // Stops and releases a player only while it is playing; an idle or null one is left alone.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
    }

    /**
     * PlayMp
     * @param soundResId int
     */
    private void playMp(MediaPlayer mediaPlayer, int soundResId) {
        // Any playing copy is stopped and the given player reset, then a new player is created for
        // the sample and released when it completes.
        stopMp(mediaPlayer);
        mediaPlayer.reset();
        MediaPlayer mp = MediaPlayer.create(getActivity(), soundResId);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        // create() returns an already prepared player
        mp.start();
    }

    private void saveRecordAudio() {
        // Asks for a name for the finished recording. Save renames the temporary file; a taken or
        // empty name shows a toast and opens a fresh dialog, and the current dialog is dismissed
        // either way.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_create_record);
        final EditText edt = dialog.findViewById(R.id.edtInputRecord);
        TextView btnCreate = dialog.findViewById(R.id.btnSaveRecord);
        TextView btnCancel = dialog.findViewById(R.id.btnCancelRecord);
        ImageView      btnDel      = dialog.findViewById(R.id.btnDelRecord);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edt.getText().toString();
                if (name != null && !name.isEmpty()) {
                    try {
                        if (!renameRecord(name)) {
                            ToolsHelper.toast(getActivity().getBaseContext(), "Name exist !");
                            saveRecordAudio();
                        } else {
                            ToolsHelper.toast(getActivity().getBaseContext(), "Save record success");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    ToolsHelper.toast(getActivity().getBaseContext(), "Please enter name record !");
                    saveRecordAudio();
                }
                dialog.dismiss();
            }
        });

        // Cancel deletes the temporary recording, with a toast when there was none.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!deleteRecord()) {
                    ToolsHelper.toast(getActivity().getBaseContext(), "Record not exist");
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

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private boolean renameRecord(String name) {
        // Renames record_demo.mp3 to the given name only when the temporary file exists and the
        // target does not; the media scanner is then told about the new file so it appears in
        // media libraries.
        boolean renamed = false;
        File file = new File(ToolsHelper.folderMain + "/record_demo.mp3");
        if (file.exists()) {
            File rename = new File(ToolsHelper.folderMain + "/" + name + ".mp3");
            if (!rename.exists()) {
                file.renameTo(rename);
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(rename)));
                renamed = true;
            }
        }
        return renamed;
    }

    private boolean deleteRecord() {
        // True only when the temporary recording existed and was deleted.
        boolean deleted = false;
        File file = new File(ToolsHelper.folderMain + "/record_demo.mp3");
        if (file.delete()) {
            deleted = true;
        }
        return deleted;
    }

    private void startRecording(String fileName) {
        // Records the microphone at fileName as AMR narrowband audio in an MPEG-4 container.
        mRecorder  = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(fileName);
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
        // Stops and releases the recorder when one exists.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
        }
    }

    private void onClickEqualizer() {
        // Every panel toggle follows this pattern: closing a panel shows the disc again, and
        // opening one hides the disc and closes the other four panels and resets their buttons.
        // The FX, cue, loop and drum toggles below mirror it.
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
            // Form Drum
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);
            // Form Tempo
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);
            // Form Loop
            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
            // Form Cue
            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the FX panel; opening it closes the other panels.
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
            // Form Drum
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);
            // Form Loop
            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
            // Form Cue
            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);
            // Form Equalizer
            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
        }
    }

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
            // Form Drum
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);
            // Form Equalizer
            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
            // Form Tempo
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);
            // Form Loop
            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the loop panel; opening it closes the other panels.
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
            // Form Drum
            isDrum = false;
            btnDrumPad.setImageResource(R.drawable.ic_samples);
            btnDrumPad.setBackgroundResource(R.drawable.border_btn);
            formDrum.setVisibility(View.INVISIBLE);
            // Form Cue
            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);
            // Form Equalizer
            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
            // Form Tempo
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);
        }
    }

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
            // Form Tempo
            isFX = false;
            btnFX.setImageResource(R.drawable.icon_speed);
            btnFX.setBackgroundResource(R.drawable.border_btn);
            formFX.setVisibility(View.INVISIBLE);
            // Form Loop
            isLoop = false;
            btnLoop.setImageResource(R.drawable.loop_ic);
            btnLoop.setBackgroundResource(R.drawable.border_btn);
            formLoop.setVisibility(View.INVISIBLE);
            // Form Cue
            isCue = false;
            btnCue.setImageResource(R.drawable.cue_ic);
            btnCue.setBackgroundResource(R.drawable.border_btn);
            formCue.setVisibility(View.INVISIBLE);
            // Form Equalizer
            isEqualizer = false;
            btnEqualizer.setImageResource(R.drawable.settings_mixfader_calibrer_ic);
            btnEqualizer.setBackgroundResource(R.drawable.border_btn);
            formEqualizer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Either starts recording to record_demo.mp3 in the main folder, or stops and opens the naming
     * dialog.
     */
    private void onClickRecord() {
        if (isRecord) {
            isRecord = false;
            recordSound.setImageResource(R.drawable.ic_record_off);
            recordSound.setBackgroundResource(R.drawable.border_btn);
            stopRecording();
            saveRecordAudio();
            ToolsHelper.toast(getActivity().getBaseContext(), "Stop record");

        } else {
            isRecord = true;
            recordSound.setImageResource(R.drawable.ic_record_on);
            recordSound.setBackgroundResource(R.drawable.border_btn_press);
            startRecording(ToolsHelper.folderMain + "/record_demo.mp3");
            ToolsHelper.toast(getActivity().getBaseContext(), "Start record");
        }
    }

    private int setUpCue(RelativeLayout relativeLayout) {
        // Stores the current playback time as a pixel at the present zoom, or 0 without a player,
        // and marks that cue colour as set; onClick assigns the returned pixel to the matching
        // posCue field.
        int cuePos = 0;
        if (player != null) {
            cuePos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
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
        // Only a cue that has been set responds. The playhead marker moves to it, but the player
        // seeks only while playing, so a paused deck shows the new position without moving the
        // audio.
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
        // Unsets all three cues, zeroes their positions and redraws the view.
        isCueBlue = false;
        isCueGreen = false;
        isCueRed = false;
        posCueBlue = 0;
        posCueGreen = 0;
        posCueRed = 0;
        waveformDrawCue();
        mWaveformView.invalidate();
    }

    private void setupDefaultFX() {
        // Returns tempo and pitch to neutral: the statics to 1, the player's changes to 0, and the
        // sliders to their centres of 1000 and 5000, which their listeners map to 0.
        tvPitch.setText("1.0");
        tvTempo.setText("1.0");
        tempoNumber = 1f;
        pitchSemi = 1f;
        rate = 1f;
        // A 0 % change leaves the player at its own speed.
        player.setRateChange(0f);
        player.setTempoChange(0f);
        seekBarPitch.setProgress(1000);
        seekBarTempo.setProgress(5000);
        seekBarTempo.updateThumb();
        seekBarPitch.updateThumb();
    }

    private void loopOne(boolean active) {
        // Sets a loop 50 pixels either side of the playhead, only when both ends fit inside the
        // track: at pixel 400 the loop runs from 350 to 450, but at pixel 40 nothing is set on the
        // player or drawn.
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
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

    private void loopTwo(boolean active) {
        // Same as loopOne with 70 pixels each side; at pixel 400 the loop runs from 330 to 470.
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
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

    private void loopFour(boolean active) {
        // Same as loopOne with 90 pixels each side; at pixel 400 the loop runs from 310 to 490.
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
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

    private void loopEight(boolean active) {
        // Same as loopOne with 110 pixels each side; at pixel 400 the loop runs from 290 to 510.
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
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

    private void loopOneTwo(boolean active) {
        // Same as loopOne with 30 pixels each side; at pixel 400 the loop runs from 370 to 430.
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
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

    private void loopOneFour(boolean active) {
        // Same as loopOne with 10 pixels each side; at pixel 400 the loop runs from 390 to 410.
        isLoopSong = active;
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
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

    /**
     * Marks the loop start at the current playhead; the end is set later by loopOut.
     */
    private void loopIn() {
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
        Log.d("LOOP", "SEC: " + playbackPos);
        loopStartPos = playbackPos;
        player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
        waveformDrawLoopIn();
    }

    /**
     * Marks the loop end at the current playhead, completing the loop begun by loopIn.
     */
    private void loopOut() {
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
        Log.d("LOOP", "SEC: " + playbackPos);
        loopEndPos = playbackPos;
        player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
        waveformDrawLoopOut();
    }

    /**
     * The fixed-length loop buttons are exclusive: turning one on clears every other length and
     * the in and out buttons, removes the player's loop points and the drawn loop, then sets the
     * new loop. Pressing it again removes the loop. The five setters below follow the same
     * pattern.
     */
    private void setUpLoopOne() {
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

    /**
     * Starts a manual loop by clearing any fixed-length loop, then marking the in point; pressing
     * again clears both the in and out points.
     */
    private void setUpLoopIn() {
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
        // Out is accepted only after In and before an Out is set; any other press clears both
        // points and the player's loop.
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
        // Opens settings with the current deck and theme; the answer comes back through
        // onActivityResult under the settings request code.
        Intent intentSetting = new Intent(getActivity(), SettingActivity.class);
        intentSetting.putExtra("type", DjSoundActivity.cur_fragment);
        intentSetting.putExtra("theme", DjSoundActivity.background);
        startActivityForResult(intentSetting, ConstantHelper.REQUEST_CODE_SETTING);
    }

    private void goStoreMusic() {
        // Opens the music store; a track picked there returns through onActivityResult under this
        // deck's request code.
        Intent intent = new Intent(getActivity(), StoreMusicActivity.class);
        intent.putExtra("theme", DjSoundActivity.background);
        intent.putExtra("type", DjSoundActivity.cur_fragment);
        startActivityForResult(intent, ConstantHelper.REQUEST_CODE_DJ_TWO);
    }

    private void updateRotate(long totalTime, long currentTime) {
        // The rotation grows with the time left: totalTime 300 and currentTime 240 give 300 / 30
        // times 60 plus 30, which is 630 degrees.
        animate(0, totalTime / 30f * (totalTime - currentTime) + 30f, seek_mix, matrix);
        rotated = totalTime / 30f * (totalTime - currentTime) + 30f;
        Log.d("ROTATE", "RO: " + rotated);
    }

    private void animate(double fromDegrees, double toDegrees, ImageView imRotate, Matrix matrix) {
        // Adds the difference from minus to as an extra rotation on the shared matrix, about the
        // point dialerWidth/2 + 60, 20; going from 0 to 630 rotates by -630 degrees.
        float degrees = (float) (fromDegrees - toDegrees);
        matrix.postRotate(degrees, dialerWidth / 2 + 60f, 20F);
        imRotate.setImageMatrix(matrix);
    }

    private double getAngle(double xTouch, double yTouch) {
        // Moves the origin to the dial's centre and flips y so up is positive, then turns the
        // touch into degrees from 0 to 360 counter-clockwise from the right: the right middle
        // gives 0, the top middle 90, the left middle 180 and the bottom middle 270.
        double x = xTouch - (dialerWidth / 2d);
        double y = dialerHeight - yTouch - (dialerHeight / 2d);

        switch (getQuadrant(x, y)) {
        case 1:
            return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
        case 2:
            return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
        case 3:
            return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
        case 4:
            return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
        default:
            return 0;
        }
    }

    private int getQuadrant(double x, double y) {
        // Zero counts as positive, so a point on an axis falls into quadrant 1, 2 or 4.
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    private void resize(Bitmap imageScaled, Bitmap imageOriginal,
                        ImageView imRotate, Matrix matrix2) {
        // Draws the original bitmap through the matrix, then translates the matrix so the result
        // sits centred in the dial: a 400-pixel-wide view and a 300-pixel-wide bitmap shift it 50
        // pixels right.
        imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(),
                matrix2, false);
        float bitmapcenterx = (dialerWidth / 2 - imageScaled.getWidth() / 2);
        float bitmapcentery = (dialerHeight / 2 - imageScaled.getHeight() / 2);
        matrix2.postTranslate(bitmapcenterx, bitmapcentery);
        imRotate.setImageBitmap(imageScaled);
        imRotate.setImageMatrix(matrix2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every touch on seek_mix, so the touch is consumed there and goes no
        // further.
        event.getX();
        event.getY();
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes repeat, so the size is captured and the dial set up only while a dimension
        // is still 0.
        if (dialerHeight == 0 || dialerWidth == 0) {
            dialerHeight = seek_mix.getHeight();
            dialerWidth = seek_mix.getWidth();
            resize(imageScaled, imageOriginal, seek_mix, matrix);
        }
    }
}

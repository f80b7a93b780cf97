/*
 * Runs one deck of a DJ screen. It reads a track queue from the database and decodes the chosen
 * file on a background thread into a SoundFile for the waveform view. Play, pause, resume and stop
 * go to MediaPlayerService as intents, and progress is read back from the service's shared
 * deck-one player. A 100 ms Handler tick, mTimerRunnable, scrolls the waveform, keeps the disc
 * spinning and, at the end of a track, asks the service to advance and loads the next queue entry.
 * An inner receiver handles the service's pause, resume, next, complete and close broadcasts by
 * changing the same static flags (mIsPlaying, isStop, curPos, player) that the tick and the
 * buttons read. onCreate must run before onCreateView, because loadGui depends on the audio
 * manager, preferences and queue that onCreate sets up.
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

/**
 * The fragment is its own click, touch, waveform and global-layout listener. onClick therefore
 * switches on view ids, and onTouch checks view identity, instead of using separate listener
 * objects.
 */
public class DjOneFragment extends Fragment implements View.OnClickListener, WaveformView.WaveformListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Root of the inflated layout. Every findViewById in loadGui and initDrumPad goes through it,
     * so those methods can only run after onCreateView has inflated it.
     */
    private View viewFragment;

    private LinearLayout bgTheme;
    private ImageView nextButton, storeMusic, setting, coverArtDisc, vinyl_ring, seek_mix;
    private ScratchView mScratchView;
    private CustomFontTextView btnDjOne;
    /**
     * Scratch sound pool that the vinyl ScratchView plays from. It holds the one sample that
     * loadGui loads from mSamples.
     */
    private ScratchSoundPool mSounds;
    private List<Sample> mSamples;
    private ToolsHelper toolsHelper;
    private DBHelper dbHelper;
    /**
     * Holds a recorder only between a successful prepare in startRecording and its release.
     * onDestroy releases it if it is still held when the fragment goes away.
     */
    private MediaRecorder mRecorder = null;

    /**
     * Preferences file "dj_world". isAlive records whether this deck fragment exists, position
     * keeps curPos across pause and destroy, and isNoti is read in loadGui to prefer the
     * notification's position.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private Utilities utilities = new Utilities();
    private BroadcastReceiver broadcastReceiver;
    /**
     * Replaced by setupEqualizer and on each knob touch-down. The previous instance is released
     * before each replacement so native effect handles do not pile up.
     */
    private Equalizer mEqualizer;

    private ImageView btnEqualizer, recordSound, btnCue, btnDrumPad, btnFX, btnLoop, btnSync;
    private LinearLayout formEqualizer, formCue, formFX, formLoop, formDrum;
    private RelativeLayout formDisc, cueRed, cueBlue, cueGreen, btnCueRed, btnCueGreen, btnCueBlue;
    private VerticalSeekBar seekBarLow, seekBarMid, seekBarHigh, seekBarVol, seekBarTempo, seekBarPitch;
    private ImageView drumKick, drumHiHat, drumRide, drumSnare;
    private MediaPlayer mpHiHat, mpSnare, mpRide, mpKick;
    private CustomFontTextView clearCue, textOne, textTwo, textOneTwo, textOneFour, textFour, textEight, textIn, textOut, tvTracks, tvArtist, tvTempo, tvPitch;
    /**
     * Panel states. Opening a panel through its onClick* method clears the other four flags and
     * hides the disc, so at most one panel is open; closing a panel shows the disc again.
     */
    private boolean isEqualizer = false, isLoop = false, isCue = false, isFX = false, isDrum = false;
    /**
     * Index into mSamples. addSamples adds a single entry, so 0 is the only index that resolves.
     */
    private int mSelectedSample = 0;
    /**
     * Each cue colour has a set flag and a position in waveform pixels. The pixels belong to the
     * zoom level in force when the cue was set, so a zoom change reads them back from the view.
     */
    private boolean isCueRed = false, isCueBlue = false, isCueGreen = false;
    private int posCueRed = 0, posCueBlue = 0, posCueGreen = 0;

    /**
     * Static so deck state outlives a single fragment view. onCreateView resets player, mIsPlaying
     * and isStop, and loadGui may then reattach to the service's player.
     */
    public static SoundStreamAudioPlayer player;
    public static boolean mIsPlaying = false;
    public static boolean isStop = true;
    /**
     * Index into tracksQueue of the current track. It is saved to preferences in onPause and
     * onDestroy and restored in loadGui.
     */
    public static int curPos = 0;
    /**
     * Start values for a newly built SoundStreamAudioPlayer and for the tempo and pitch labels.
     * setupDefaultFX sets all three back to 1.
     */
    public static float tempoNumber = 1, pitchSemi = 1, rate = 1;

    //LOOP
    private boolean isLoopSong = false;
    /**
     * Beat-loop button states. Turning one on through its setUpLoop* method clears the other five
     * and the manual in/out markers first.
     */
    private boolean isLoopOne = false, isLoopTwo = false, isLoopFour = false, isLoopEight = false, isLoopOneTwo = false, isLoopOneFour = false;
    /**
     * Manual loop markers. setUpLoopOut arms loop out only while loop in is armed.
     */
    private boolean isLoopIn = false, isLoopOut = false;
    /**
     * Toggle buttons for the loop panel; the setUpLoop* methods repaint their backgrounds white
     * when on and black when off.
     */
    private RelativeLayout btnLoopIn, btnLoopOut, btnLoop1, btnLoop2, btnLoop4, btnLoop8, btnLoop12, btnLoop14;

    public static AudioManager audioManager;

    // loop bounds in waveform pixels
    private int loopStartPos = 0, loopEndPos = 0;

    /**
     * Set when the next track comes from the queue or the service. finishOpeningSoundFile then
     * skips building a local player and clears the flag.
     */
    private boolean nextSong = false;

    /**
     * Screen density from loadGui. The waveform view uses it to scale its heights.
     */
    private float mDensity;

    /**
     * Queue of tracks rebuilt from the database by getQueueTracks. curPos and the service's pos
     * extras index into it.
     */
    public static ArrayList<MyTracks> tracksQueue;

    private boolean isPause = false;

    /**
     * Knob angles in degrees, 0 to 360, measured counter-clockwise from the right by getAngle.
     */
    private double mCurrAngle = 0;
    private double mPrevAngle = 0;
    // The knob's last touch y, so a crossing of the 0°/360° line can tell its direction.
    private float y1;

    /**
     * Volume knob. Its range runs from 0 to volumeOne, set in loadGui and again in onResume, so it
     * follows the stream volume read at those times.
     */
    public static StartPointSeekBar seekBar;
    /**
     * Music stream volume. It is read in onCreate and refreshed whenever the vertical volume
     * slider changes the stream volume.
     */
    public static int volumeOne = 0;
    /**
     * Total knob rotation in degrees, kept within 0 to 23. prevRotated is the value before the
     * current move, so a move that would leave that range can be undone.
     */
    private float rotated = 0, prevRotated = 0;

    /**
     * Static so the decoded knob bitmap and its matrix carry over between fragment instances.
     * loadGui decodes the bitmap only when it is still null, and it resets the matrix rather than
     * replacing it.
     */
    private static Bitmap imageOriginal;
    private static Matrix matrix;
    /**
     * Knob view size, captured by onGlobalLayout once the view reports a size. getAngle and resize
     * measure from its centre.
     */
    private int dialerWidth, dialerHeight;
    private static Bitmap imageScaled;

    /**
     * Set by the next button and by a store pick. finishOpeningSoundFile clears it once the new
     * file is open.
     */
    public static boolean checkNext = false;

    /**
     * Played position in milliseconds, saved by pauseSong. resumeSong uses it to place the
     * waveform playhead without asking the player.
     */
    private long curTime = 0;

    /**
     * Track now loaded. Its path, cover, title and artist are copied into mFilename, artCover,
     * nameTracks and nameArtist before loadFromFile runs.
     */
    public static MyTracks curTracks;
    private String nameTracks, nameArtist, artCover;

    /**
     * Set before the music store opens, and cleared when a sound file finishes opening.
     */
    public static boolean stopMusic = false;

    /**
     * Set when the tick moves on to the next track by itself. finishOpeningSoundFile then sets
     * mIsPlaying true once and clears this flag.
     */
    public static boolean nextCheck = false;

    /**
     * Plain factory. The fragment takes no arguments; all of its state comes from the statics, the
     * preferences and the database.
     */
    public static DjOneFragment newInstance() {
        return new DjOneFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Work that does not need a view happens here: the broadcast receiver, preferences, the
        // database and the queue. loadGui later depends on each of them.
        super.onCreate(savedInstanceState);

        broadcastReceiver = new PlayerReciever(); // REMOTE / BROADCAST RECEIVER

        // The service's broadcasts for this deck. The receiver is registered here and unregistered
        // in onDestroy, so it listens for the fragment's whole life, not only while its view
        // exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG");
        filter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG");
        filter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG");
        filter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PLAY_SONG");
        filter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_COMPLETE_MUSIC");
        filter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI");
        getActivity().registerReceiver(broadcastReceiver, filter);

        sharedPreferences = getActivity().getSharedPreferences("dj_world", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Reuses the activity's DBHelper when there is one, otherwise builds its own. In both
        // cases the database and the tracks table are created before getQueueTracks queries them.
        dbHelper = DjSoundActivity.dbHelper;
        if (DjSoundActivity.dbHelper == null) {
            dbHelper = new DBHelper();
        }
        dbHelper.doCreateDB(getActivity());
        dbHelper.doCreateTableTracks();

        // Fills tracksQueue early, so loadGui can resume a playing track at curPos.
        getQueueTracks();

        // Hardware volume keys on this screen change the music stream, the same stream that the
        // volume sliders read.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The starting stream volume becomes the top of the knob's range in loadGui and onResume.
        volumeOne = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Marks the deck as alive at once. commit writes synchronously, so the value is stored
        // before onCreate returns.
        editor.putBoolean("isAlive", true);
        editor.commit();
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement OnDjSoundOneSelected. Any other host fails here with
        // ClassCastException instead of later, on a deck button click.
        super.onAttach(context);

        if (context instanceof OnDjSoundOneSelected) {
            mListener = (OnDjSoundOneSelected) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnDjSoundOneSelected.");
        }
    }

    private OnDjSoundOneSelected mListener;

    /**
     * Callback to the host when a deck button is pressed: onClick passes 1 for deck one and 2 for
     * deck two.
     */
    public interface OnDjSoundOneSelected {
        void OnDjSoundOneSelected(int soundId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        viewFragment = inflater.inflate(R.layout.fragment_dj_one, container, false);

        toolsHelper = new ToolsHelper();

        // Clears the shared playback state and the loading fields for each new view, so a new view
        // starts stopped. loadGui may then mark the deck as playing again if music is running.
        player = null;
        mIsPlaying = false;
        isStop = true;
        mAlertDialog = null;
        mProgressDialog = null;
        mLoadSoundFileThread = null;
        mSoundFile = null;
        mKeyDown = false;
        // Created on the main thread, so posted runnables such as mTimerRunnable and
        // finishOpeningSoundFile run on the UI thread and may touch views.
        mHandler = new Handler();

        loadGui();
        return viewFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the deck as alive again when it comes back to the front.
        editor.putBoolean("isAlive", true);
        editor.commit();

        // Refreshes the knob's range, because the stream volume may have changed while the
        // fragment was away.
        seekBar.setAbsoluteMinMaxValue(0, volumeOne);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the current queue position, so a later loadGui can restore it.
        editor.putInt("position", curPos);
        editor.commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; without it the activity would keep delivering
        // broadcasts to a destroyed fragment.
        if (broadcastReceiver != null) getActivity().unregisterReceiver(broadcastReceiver); // unregister broadcast receiver

        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        // The progress listener now returns false to SoundFile.create, and closeThread waits on
        // this thread for the loader to end before the dialogs are torn down.
        mLoadingKeepGoing = false;
        closeThread(mLoadSoundFileThread);
        mLoadSoundFileThread = null;
        // The playback tick stops with this deck.
        mHandler.removeCallbacks(mTimerRunnable);

        // Dismissed here so the dialogs do not outlive their window.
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
        // Frees the native equalizer effect that setupEqualizer or the knob created.
        if (mEqualizer != null) mEqualizer.release();

        // Records that the deck is gone, along with the last position, in one synchronous commit.
        editor.putBoolean("isAlive", false);
        editor.putInt("position", curPos);
        editor.commit();

    }

    // WaveformListener Override
    public void waveformDraw() {
        // Listener callback from the waveform view. It redraws again only while the view is still
        // moving: easing toward mOffsetGoal when no key is held, following playback, or coasting
        // after a fling. Each updateDisplay invalidates the view, so the frames continue until the
        // view settles.
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // The width is re-read on each callback, so the playhead-centring maths in updateDisplay
        // follows layout changes.
        mWidth = mWaveformView.getMeasuredWidth();

        if (mOffsetGoal != mOffset && !mKeyDown) updateDisplay();
        else if (mIsPlaying && !isStop) {
            updateDisplay();
        } else if (mFlingVelocity != 0) updateDisplay();
    }

    public void waveformTouchStart(float x) {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // Records where the drag started and the scroll offset at that moment, so moves apply
        // relative to them. It also stops any fling and notes the time, so waveformTouchEnd can
        // tell a tap from a drag.
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;

        mWaveformTouchStartMsec = getCurrentTime();
    }

    public void waveformTouchMove(float x) {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // A finger moving left scrolls forward. With a start at 200, x at 150 and an initial
        // offset of 1000, the offset becomes 1050, and trap keeps it within 0 to mMaxPos.
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    public void waveformTouchEnd() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        mTouchDragging = false;
        // The goal is pinned to where the finger left off, so updateDisplay does not ease the view
        // back.
        mOffsetGoal = mOffset;

        long elapsedMsec = getCurrentTime() - mWaveformTouchStartMsec;
        // A touch shorter than 300 ms counts as a tap. While playing, it seeks to the tapped spot;
        // otherwise it starts playback there. mTouchStart plus mOffset turns the screen x into a
        // waveform pixel: a tap at x 120 with offset 800 targets pixel 920.
        if (elapsedMsec < 300) {
            if (mIsPlaying && !isStop) {
                int seekMsec = mWaveformView.pixelsToMillisecs((int) (mTouchStart + mOffset));
                player.seekTo(seekMsec);
            } else onPlay((int) (mTouchStart + mOffset));
        }
    }

    public void waveformFling(float vx) {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // The sign is flipped because a leftward fling, with negative vx, must move the offset
        // forward. updateDisplay then applies a 30th of the velocity per frame and shrinks it by
        // 80 per frame.
        mFlingVelocity = (int) (-vx);
        updateDisplay();
    }

    public void waveformZoomIn() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // The zoom changes every pixel scale, so start, end, max, offset and the three cue pixels
        // are read back from the view. Cues are then redrawn at the new scale before the frame
        // updates.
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

    public void waveformZoomOut() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // Mirror of waveformZoomIn: it re-reads every pixel-based position at the coarser scale,
        // so the fragment's copies match what the view draws.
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

    public void waveformDrawCue() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // Sends the three cue flags and pixel positions to the view and redraws. This runs after a
        // cue is set or cleared, and after a zoom change.
        mWaveformView.setUpCue(isCueRed, isCueGreen, isCueBlue, posCueRed, posCueGreen, posCueBlue);
        mWaveformView.invalidate();

    }

    public void waveformDrawLoop() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // Sends the loop flag and both bounds together. Clearing uses this call with the flag
        // false and both bounds at 0.
        mWaveformView.setUpLoop(isLoopSong, loopStartPos, loopEndPos);
        mWaveformView.invalidate();

    }

    public void waveformDrawLoopIn() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // Draws only the loop-in marker, which lets setUpLoopIn show a start before any end
        // exists.
        mWaveformView.setUpLoopIn(isLoopIn, loopStartPos);
        mWaveformView.invalidate();

    }

    public void waveformDrawLoopOut() {
        if (mSoundFile == null || !mWaveformView.hasSoundFile()) return;

        // Draws only the loop-out marker, at the pixel loopOut recorded.
        mWaveformView.setUpLoopOut(isLoopOut, loopEndPos);
        mWaveformView.invalidate();

    }

    /**
     * Reset in onCreateView. waveformDraw eases toward the goal only while it is false.
     */
    private boolean mKeyDown;

    private WaveformView mWaveformView;
    /**
     * Last waveform pixel, taken from the view's maxPos. Offsets, fling stops and taps are clamped
     * to it.
     */
    private int mMaxPos;
    private int mWidth;
    /**
     * Selection bounds in pixels, set by resetPositions to 0 s and 50 s. onPlay uses them to
     * choose the end of the play range.
     */
    private int mStartPos;
    private int mEndPos;
    /**
     * Waveform pixel shown at the left edge of the view. mOffsetGoal is the pixel updateDisplay
     * eases it toward.
     */
    private int mOffset;
    private int mOffsetGoal;

    /**
     * Fling speed. updateDisplay moves the offset by a 30th of it per frame and brings it 80
     * closer to zero each frame.
     */
    private int mFlingVelocity;
    private boolean mTouchDragging;
    private float mTouchStart;
    private int mTouchInitialOffset;
    private long mWaveformTouchStartMsec;
    /**
     * Play range in milliseconds, worked out in onPlay. The start goes to the service with the
     * play intent.
     */
    private int mPlayStartMsec;
    private int mPlayEndMsec;

    private ProgressDialog mProgressDialog;

    /**
     * Returned by the progress listener; false asks the decoder to stop.
     */
    private boolean mLoadingKeepGoing;
    /**
     * Time of the last progress-bar update, used to limit updates to one per 100 ms.
     */
    private long mLoadingLastUpdateTime;
    private Thread mLoadSoundFileThread;
    /**
     * Decoded track. The loader thread writes it, and the UI thread reads it once
     * finishOpeningSoundFile is posted.
     */
    private SoundFile mSoundFile;


    /**
     * Path of the track to load next. It is set before each loadFromFile call, and initPlayer
     * opens it as well.
     */
    private String mFilename;
    /**
     * Reset to false by loadFromFile. If it is true when a load has been told to stop, the loader
     * finishes the activity.
     */
    private boolean mFinishActivity;
    private Handler mHandler;

    private AlertDialog mAlertDialog;

    /**
     * Binds every view, wires the listeners, prepares the knob, scratch pool and drum pad, and
     * restores the queue position. If music for this deck is already running, it reloads that
     * track's waveform and starts the tick without starting playback again.
     */
    private void loadGui() {
        bgTheme = (LinearLayout) viewFragment.findViewById(R.id.bgTheme);
        // A positive background value is used as a drawable id; otherwise the default theme
        // drawable applies.
        if (DjSoundActivity.background > 0) {
            bgTheme.setBackgroundResource(DjSoundActivity.background);
        } else {
            bgTheme.setBackgroundResource(R.drawable.bg_28);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density scales the waveform heights, which depend on the screen.
        mDensity = metrics.density;

        mWaveformView = (WaveformView) viewFragment.findViewById(R.id.wave_form);
        mWaveformView.setListener(this);
        mMaxPos = 0;

        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }

        // One sample is loaded into the scratch pool, and ScratchView plays it while the disc is
        // scratched.
        mSamples = new ArrayList<>();
        addSamples(mSamples);
        mSounds = new ScratchSoundPool();
        mSounds.loadSample(getActivity(), mSamples.get(mSelectedSample));


        btnDjOne = (CustomFontTextView) viewFragment.findViewById(R.id.btnDjOne);
        mPlayButton = (ImageView) viewFragment.findViewById(R.id.playMix);
        nextButton = (ImageView) viewFragment.findViewById(R.id.nextTracks);
        // Play and next stay disabled until finishOpeningSoundFile enables them, so neither can
        // act before a track is decoded.
        mPlayButton.setEnabled(false);
        nextButton.setEnabled(false);
        storeMusic = (ImageView) viewFragment.findViewById(R.id.storeMusic);
        setting = (ImageView) viewFragment.findViewById(R.id.btnFragmentSetting);

        coverArtDisc = (ImageView) viewFragment.findViewById(R.id.coverArtDisc);
        vinyl_ring = (ImageView) viewFragment.findViewById(R.id.vinyl_ring);
        seek_mix = (ImageView) viewFragment.findViewById(R.id.seek_mix);
        seekBar = (StartPointSeekBar) viewFragment.findViewById(R.id.seek_bar);
        recordSound = (ImageView) viewFragment.findViewById(R.id.recordSound);
        btnEqualizer = (ImageView) viewFragment.findViewById(R.id.btnEqualizer);

        btnCue = (ImageView) viewFragment.findViewById(R.id.btnCue);
        btnDrumPad = (ImageView) viewFragment.findViewById(R.id.btnDrumPad);
        btnFX = (ImageView) viewFragment.findViewById(R.id.btnFX);
        btnLoop = (ImageView) viewFragment.findViewById(R.id.btnLoop);
        btnSync = (ImageView) viewFragment.findViewById(R.id.btnSync);

        tvTracks = (CustomFontTextView) viewFragment.findViewById(R.id.nameTracks);
        tvArtist = (CustomFontTextView) viewFragment.findViewById(R.id.artist);
        tvTempo = (CustomFontTextView) viewFragment.findViewById(R.id.tvBMP);
        tvPitch = (CustomFontTextView) viewFragment.findViewById(R.id.tvSpeed);

        clearCue = (CustomFontTextView) viewFragment.findViewById(R.id.clearCue);

        textOne = (CustomFontTextView) viewFragment.findViewById(R.id.textOne);
        textTwo = (CustomFontTextView) viewFragment.findViewById(R.id.textTwo);
        textOneTwo = (CustomFontTextView) viewFragment.findViewById(R.id.textOneTwo);
        textOneFour = (CustomFontTextView) viewFragment.findViewById(R.id.textOneFour);
        textFour = (CustomFontTextView) viewFragment.findViewById(R.id.textFour);
        textTwo = (CustomFontTextView) viewFragment.findViewById(R.id.textTwo);
        textEight = (CustomFontTextView) viewFragment.findViewById(R.id.textEight);
        textIn = (CustomFontTextView) viewFragment.findViewById(R.id.textIn);
        textOut = (CustomFontTextView) viewFragment.findViewById(R.id.textOut);

        formEqualizer = (LinearLayout) viewFragment.findViewById(R.id.formEqualizer);
        formDisc = (RelativeLayout) viewFragment.findViewById(R.id.formDisc);
        formCue = (LinearLayout) viewFragment.findViewById(R.id.formCue);
        formDrum = (LinearLayout) viewFragment.findViewById(R.id.formDum);
        formFX = (LinearLayout) viewFragment.findViewById(R.id.formTempo);
        formLoop = (LinearLayout) viewFragment.findViewById(R.id.formLoop);
        // Every panel starts hidden, leaving the disc visible until a panel button is pressed.
        formCue.setVisibility(View.INVISIBLE);
        formDrum.setVisibility(View.INVISIBLE);
        formFX.setVisibility(View.INVISIBLE);
        formEqualizer.setVisibility(View.INVISIBLE);
        formLoop.setVisibility(View.INVISIBLE);

        seekBarLow = (VerticalSeekBar) viewFragment.findViewById(R.id.seekBar_low);
        seekBarMid = (VerticalSeekBar) viewFragment.findViewById(R.id.seekBar_mid);
        seekBarHigh = (VerticalSeekBar) viewFragment.findViewById(R.id.seekBar_high);
        seekBarVol = (VerticalSeekBar) viewFragment.findViewById(R.id.seekBarVol);
        seekBarTempo = (VerticalSeekBar) viewFragment.findViewById(R.id.seekBarTempo);
        seekBarPitch = (VerticalSeekBar) viewFragment.findViewById(R.id.seekBarPitch);

        cueBlue = (RelativeLayout) viewFragment.findViewById(R.id.cueBlue);
        cueGreen = (RelativeLayout) viewFragment.findViewById(R.id.cueGreen);
        cueRed = (RelativeLayout) viewFragment.findViewById(R.id.cueRed);

        btnCueBlue = (RelativeLayout) viewFragment.findViewById(R.id.btnCueBlue);
        btnCueGreen = (RelativeLayout) viewFragment.findViewById(R.id.btnCueGreen);
        btnCueRed = (RelativeLayout) viewFragment.findViewById(R.id.btnCueRed);

        btnLoopIn = (RelativeLayout) viewFragment.findViewById(R.id.btnLoopIn);
        btnLoopOut = (RelativeLayout) viewFragment.findViewById(R.id.btnLoopOut);
        btnLoop1 = (RelativeLayout) viewFragment.findViewById(R.id.btnLoop1);
        btnLoop2 = (RelativeLayout) viewFragment.findViewById(R.id.btnLoop2);
        btnLoop12 = (RelativeLayout) viewFragment.findViewById(R.id.btnLoop12);
        btnLoop14 = (RelativeLayout) viewFragment.findViewById(R.id.btnLoop14);
        btnLoop4 = (RelativeLayout) viewFragment.findViewById(R.id.btnLoop4);
        btnLoop8 = (RelativeLayout) viewFragment.findViewById(R.id.btnLoop8);

        // SCRATCH VIEW VINYL
        mScratchView = (ScratchView) viewFragment.findViewById(R.id.vinyl);
        mScratchView.setScratchSoundPool(mSounds);

        btnDjOne.setOnClickListener(this); // CHOOSE DJ OPTION
        viewFragment.findViewById(R.id.btnDjTwo).setOnClickListener(this);

        // Play and next use their own listener objects; the other buttons go through onClick.
        mPlayButton.setOnClickListener(mPlayListener); // Event play song

        nextButton.setOnClickListener(mNextListener); // NEXT BUTTON

        storeMusic.setOnClickListener(this); // event click storeMusic
        setting.setOnClickListener(this); // event click setting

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

        // The knob is handled in onTouch, which turns rotation into seeking.
        seek_mix.setOnTouchListener(this);

        seekBarTempo.setOnSeekBarChangeListener(onTempoSeekBarListener);
        seekBarPitch.setOnSeekBarChangeListener(onPitchSeekBarListener);
        seekBar.setOnSeekBarChangeListener(onVolumeSeekBarListener);

        // The knob's size is known only after layout, so onGlobalLayout centres its bitmap then.
        seek_mix.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The volume knob starts at full range, meaning the current stream volume.
        seekBar.setAbsoluteMinMaxValue(0, volumeOne);
        seekBar.setProgress(volumeOne);

        // SETUP PITCH
        tvPitch.setText(pitchSemi + "");
        tvTempo.setText(tempoNumber + "");

        // Decoded once and kept in a static, so a recreated view reuses the bitmap.
        if (imageOriginal == null)
            imageOriginal = BitmapFactory.decodeResource(getResources(),
                    R.drawable.seek_1);

        if (matrix == null) {
            // create a matrix for the manipulation
            matrix = new Matrix();
        } else matrix.reset();

        initDrumPad();

        // isNoti says whether the notification flow is in charge. If it is,
        // NotificationUtil.position replaces the saved position.
        boolean isNoti = sharedPreferences.getBoolean("isNoti", false);
        Log.d("NOTI", isNoti + "");

        curPos = sharedPreferences.getInt("position", 0);

        if (isNoti) curPos = NotificationUtil.position;

        // Reattaches to a track that is already playing. Either the notification flow left the
        // service's deck-one player running, or the static flags still say this deck is playing;
        // in both cases the device must report music as active.
        if (audioManager.isMusicActive() && isNoti && MediaPlayerService.mMediaPlayerOne != null ||
                audioManager.isMusicActive() && !isStop && mIsPlaying) {
            // curTracks keeps its previous value when curPos is out of range. It is static, so
            // that value may come from an earlier view.
            if (tracksQueue != null && tracksQueue.size() > 0 && curPos < tracksQueue.size())
                curTracks = tracksQueue.get(curPos);

            Log.d("POSITION_DESTROY", curPos + "");

            mFilename = curTracks.getPathSong();
            artCover = curTracks.getCoverArt();
            nameTracks = curTracks.getTitle();
            nameArtist = curTracks.getArtist();

            // nextSong stops finishOpeningSoundFile from building a second player. player is taken
            // from the service, so this deck's controls act on the running stream.
            nextSong = true;
            mIsPlaying = true;
            isStop = false;
            player = MediaPlayerService.mMediaPlayerOne;

            loadFromFile();
            // This deck runs its own tick, which follows the track and advances at its end.
            mHandler.postDelayed(mTimerRunnable, 100);
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, decodes mFilename on a new thread, and
     * posts finishOpeningSoundFile to the UI thread on success. Callers set mFilename and the
     * track text first. Each call starts a new thread and dialog, and the fields keep only the
     * newest of each.
     */
    private void loadFromFile() {

        mLoadingLastUpdateTime = getCurrentTime();
        mLoadingKeepGoing = true;
        mFinishActivity = false;
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        final SoundFile.ProgressListener listener =
                new SoundFile.ProgressListener() {
                    // Runs on the loader thread and updates the bar at most every 100 ms. With the
                    // dialog's default maximum of 100 and 0.37 done, the progress is 37. The
                    // return value tells the decoder whether to keep going.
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

        // Load the sound file in a background thread
        mLoadSoundFileThread = new Thread() {
            public void run() {
                try {
                    // The decode runs off the UI thread, because reading a whole audio file would
                    // otherwise freeze the screen.
                    mSoundFile = SoundFile.create(mFilename, listener);

                    // A null result or an exception ends the load after the dialog closes. The
                    // waveform keeps its previous file, and play and next stay as they were.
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

                // Only a load that is still wanted reaches the UI. The finishing work touches
                // views, so it is posted to mHandler instead of running on this thread.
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

    private void addSamples(List<Sample> samples) {
        // The single sample passes R.raw.uuh in each of its three resource slots.
        samples.add(new Sample("Uuh", R.raw.uuh, R.raw.uuh, R.raw.uuh));
    }

    private void closeThread(Thread thread) {
        // Blocks the caller until the thread ends. If the wait is interrupted, the interrupt is
        // swallowed and the method returns before the thread has ended.
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs on the UI thread after a successful decode. It installs the file in the waveform view,
     * resets scrolling and the selection, makes sure a player exists, binds it to the scratch view
     * and the equalizer, then refreshes labels, cover art and buttons. nextSong, checkNext and
     * stopMusic are cleared last, so flags set for this load stay visible until the load is done.
     */
    private void finishOpeningSoundFile() throws IOException {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mTouchDragging = false;
        // A new file starts scrolled to the left edge with no fling and no drag in progress.
        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        resetPositions();
        // Clamps the 50-second selection to the track, so a 30-second track ends its selection at
        // its last pixel.
        if (mEndPos > mMaxPos) mEndPos = mMaxPos;

        Log.e("POSITION", "IS_NEXT: " + nextSong);

        // A local SoundStreamAudioPlayer is built only for a fresh load. A track reached through
        // next or a resume uses the service's player.
        if (!nextSong) initPlayer(mFilename);

        // When the service holds a deck-one player, it replaces the local one, so the controls act
        // on the stream the service plays.
        if (MediaPlayerService.mMediaPlayerOne != null) {
            player = MediaPlayerService.mMediaPlayerOne;

            Log.e("POSITION", "VAO_PLAY ");
        }


        // The scratch view drives whichever player was chosen above.
        mScratchView.setSamplePlayer(player);

        // Rebuilt for each file, because the band sliders are rebound to a new Equalizer.
        setupEqualizer();

        mPlayButton.setEnabled(true);
        nextButton.setEnabled(true);

        // The labels change only when both title and artist are known; otherwise they keep their
        // current text.
        if (nameArtist != null && nameTracks != null) {
            tvTracks.setText(nameTracks);
            tvArtist.setText(nameArtist);
        }

        // Picasso loads the cover art asynchronously from the stored URI. A null or empty value
        // leaves the previous cover in place.
        if (artCover != null && !artCover.isEmpty()) {
            Picasso.with(getActivity().getApplicationContext())
                    .load(Uri.parse(artCover))
                    .into(coverArtDisc);
        }

        // After the tick moves on by itself, the deck counts as playing as soon as the new file
        // opens.
        if (nextCheck) {
            mIsPlaying = true;
            nextCheck = false;
        }

        updateDisplay();
        enableDisableButtons();
        nextSong = false;
        checkNext = false;
        stopMusic = false;
    }

    /**
     * Builds a SoundStreamAudioPlayer for path with the current tempo and pitch. If no file exists
     * at path, the bundled demo resource is first written there so the player has a file to open.
     * Errors in the copy or the player build are swallowed, and player then keeps its previous
     * value.
     */
    private void initPlayer(String path) {
        File f = new File(path);
        if (f.exists() != true) {
            try {
                InputStream is = getResources().openRawResource(R.raw.demo);
                int size = is.available();
                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                // Write the entire asset to a file.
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

    /**
     * Moves the waveform on by one animation frame. While playing, it moves the playhead to the
     * played position and aims the scroll so the playhead sits mid-view. Then, unless a drag is in
     * progress, it either applies fling momentum or eases the offset toward the goal. It is
     * synchronized with the other frame method, onPlay and handlePause.
     */
    synchronized private void updateDisplay() {
        Log.e("DATVT", "ISPLAYING: " + mIsPlaying);
        if (mIsPlaying && !isStop) {

            // Centres the playhead. If 60000 ms maps to pixel 3000 on a view 1080 pixels wide, the
            // goal offset is 3000 minus 540, which is 2460.
            int now = (int) player.getPlayedDuration();
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);
        }

        if (!mTouchDragging) {
            int offsetDelta;

            if (mFlingVelocity != 0) {
                // A fling of 900 moves the offset 30 pixels this frame and leaves 820 for the
                // next. A fling within 80 of zero stops.
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                // Stops at either end: the view's centre cannot pass the last pixel, and the left
                // edge cannot go below zero. Hitting an end also kills the fling.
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
                // Easing: a gap of 250 moves 25 this frame and a gap of 7 moves 1, so the offset
                // closes in fast and then lands exactly. Division truncates toward zero, so a gap
                // of -15 moves -1.
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10) offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0) offsetDelta = 1;
                else if (offsetDelta < -10) offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0) offsetDelta = -1;
                else offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        // The view redraws from start, end and offset; invalidate schedules the draw that calls
        // waveformDraw again.
        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();
    }

    /**
     * Same frame step as updateDisplay(), but it places the playhead at the given millisecond time
     * instead of asking the player, as resumeSong does with the time saved at pause.
     */
    synchronized private void updateDisplay(int curTime) {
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

                if (offsetDelta > 10) offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0) offsetDelta = 1;
                else if (offsetDelta < -10) offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0) offsetDelta = -1;
                else offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();
    }

    private Runnable mTimerRunnable = new Runnable() {
        public void run() {
            Log.d("RUNTIME", "START");
            // The tick runs only while this deck has a player and the service has a deck-one
            // player. It schedules its next run before doing its work, so it keeps going until one
            // of them is null or onDestroy removes it.
            if (player != null && MediaPlayerService.mMediaPlayerOne != null) {
                // schedule the next update
                mHandler.postDelayed(mTimerRunnable, 100);

                updateDisplay();
                enableDisableButtons();

                Log.e("DATVT", "TIME_CUR: " + MediaPlayerService.mMediaPlayerOne.getPlayedDuration() + " TIME_TOTAL: " + MediaPlayerService.mMediaPlayerOne.getDuration());
                // The track has ended once the service player's played duration reaches its total.
                // mIsPlaying is cleared immediately, so the advance happens once per ending.
                if (MediaPlayerService.mMediaPlayerOne.getPlayedDuration() >= MediaPlayerService.mMediaPlayerOne.getDuration()) {
                    if (mIsPlaying) {
                        Log.e("DATVT", "ON COMPLETE MUSIC");

                        isStop = true;
                        mIsPlaying = false;
                        enableDisableButtons();

                        tvTracks.setText("");
                        tvArtist.setText("");

                        mWaveformView.setPlayback(0); // Waveform view COMPLETE

                        // The service is told to move on, and this deck separately loads the
                        // matching queue entry, so that both sides stay on the same index.
                        if (getActivity() != null) {
                            Log.e("DATVT", "ACTION_NEXT_NOTI");
                            Intent i = new Intent(getActivity(), MediaPlayerService.class);
                            i.putExtra("pos", curPos);
                            i.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_NOTI");
                            getActivity().startService(i);

                            if (tracksQueue != null && tracksQueue.size() > 0 && curPos < tracksQueue.size()) {
                                nextSong = true; // nextSong

                                // On the last track curPos stays where it is, so the last track
                                // loads again: with 5 tracks and curPos 4, it remains 4.
                                if (curPos < (tracksQueue.size() - 1))
                                    curPos++;

                                curTracks = tracksQueue.get(curPos);

                                mFilename = curTracks.getPathSong();
                                artCover = curTracks.getCoverArt();
                                nameTracks = curTracks.getTitle();
                                nameArtist = curTracks.getArtist();

                                Log.e("POSITION", "INFO: " + nameTracks + " - " + nameArtist);

                                // isStop false and nextCheck true make finishOpeningSoundFile mark
                                // this deck as playing once the new file is decoded.
                                MediaPlayerService.isPlaying = true;
                                isStop = false;
                                nextCheck = true;

                                loadFromFile();
                            }
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        public void onClick(View sender) {
            // Stops the service's deck-one stream, moves curPos forward (held at the last index),
            // copies the track fields and reloads. The deck is left stopped, so the user presses
            // Play to start the new track.
            checkNext = true;
            Intent stop = new Intent(getActivity(), MediaPlayerService.class);
            stop.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_STOP_ONE");
            getActivity().startService(stop);

            if (tracksQueue != null) {
                // With 3 tracks and curPos 2, curPos goes to 3 and back to 2; with an empty queue
                // it goes to 1 and back to 0.
                curPos++;
                if (curPos >= tracksQueue.size()) curPos--;

                if (tracksQueue.size() > 0 && curPos < tracksQueue.size()) {
                    curTracks = tracksQueue.get(curPos);

                    mFilename = curTracks.getPathSong();
                    artCover = curTracks.getCoverArt();
                    nameTracks = curTracks.getTitle();
                    nameArtist = curTracks.getArtist();
                }

                Log.d("POSITION", curPos + "");
                isStop = true;
                mIsPlaying = false;
                checkNext = true;

                enableDisableButtons();

                tvTracks.setText("");
                tvArtist.setText("");

                mWaveformView.setPlayback(0); // Waveform view COMPLETE

                loadFromFile();
            }

        }
    };

    private ImageView mPlayButton;
    private View.OnClickListener mPlayListener = new View.OnClickListener() {
        public void onClick(View sender) {
            // When the deck is stopped, Play starts from mStartPos, the start of the selection.
            onPlay(mStartPos);
        }
    };

    private SeekBar.OnSeekBarChangeListener onPitchSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The pitch slider's centre is 1000: progress 1250 gives 2.5 and 750 gives -2.5. The
            // player gets the value as a rate change when the finger lifts.
            float pitch = (float) (seekBar.getProgress() - 1000) / 100;
            Log.d("PITCH", pitch + "");

            player.setRateChange(pitch);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The label follows each move of the slider, so it can show a value the player has not
            // received yet.
            float pitch = (float) (progress - 1000) / 100;
            tvPitch.setText(pitch + "");
        }
    };

    private SeekBar.OnSeekBarChangeListener onTempoSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The tempo slider's centre is 5000: progress 6000 gives 10.0 and 4000 gives -10.0.
            // The player gets it as a tempo change when the finger lifts.
            float tempo = (float) (seekBar.getProgress() - 5000) / 100;
            Log.d("TEMPO", tempo + "");

            player.setTempoChange(tempo);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same offset and scale as on release, so the label matches what the player will
            // receive.
            float tempo = (float) (progress - 5000) / 100;
            tvTempo.setText(tempo + "");
        }
    };

    private StartPointSeekBar.OnSeekBarChangeListener onVolumeSeekBarListener = new StartPointSeekBar.OnSeekBarChangeListener() {

        @Override
        public void onOnSeekBarValueChange(StartPointSeekBar bar, double value) {
            // The player gets the value's share of the range 0 to volumeOne (set in loadGui and
            // onResume) as a 0..1 gain.
            if (player != null) player.setVolume((float) (value / volumeOne));
            Log.e("VOLUME", value + "");
        }
    };

    /**
     * Makes the disc, the scratch view and the play icon match isStop and mIsPlaying. The disc
     * spins with a pause icon only when the deck is started and playing; otherwise it stands still
     * with a play icon.
     */
    private void enableDisableButtons() {
        if (isStop == false) {
            if (mIsPlaying == true) {
                //Neu dang choi nhac

                Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation_rotate);
                // A disc already spinning keeps its animation, so each tick does not restart it.
                if (coverArtDisc.getAnimation() == null) coverArtDisc.startAnimation(rotateAnimation);
                mScratchView.startRotation();

                mPlayButton.setImageResource(R.drawable.ic_pause1);

            } else {
                //Neu dang dung nhac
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
        // The selection covers the first 50 seconds, in pixels at the current zoom.
        // finishOpeningSoundFile then clamps the end to the track.
        mStartPos = mWaveformView.secondsToPixels(0.0);
        mEndPos = mWaveformView.secondsToPixels(50.0);
    }

    private int trap(int pos) {
        // Clamps a pixel position to 0 through mMaxPos: -5 becomes 0, and mMaxPos plus 10 becomes
        // mMaxPos.
        if (pos < 0) return 0;
        if (pos > mMaxPos) return mMaxPos;
        return pos;
    }

    private void setOffsetGoalNoUpdate(int offset) {
        // Sets the scroll target without redrawing. It is ignored during a drag, so playback does
        // not pull against the finger. It is clamped like a fling: with mMaxPos 5000 and width
        // 1000, a goal of 4800 becomes 4500.
        if (mTouchDragging) return;

        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos) mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0) mOffsetGoal = 0;
    }

    synchronized private void handlePause() {
        // Pauses this deck's player directly. The playing flag changes only when a player exists,
        // but the buttons are refreshed either way.
        if (player != null) {
            player.pause();
            mIsPlaying = false;
        }

        enableDisableButtons();
    }

    synchronized private void onPlay(int startPosition) {
        Log.d("DJ_ONE", "IsPlaying: " + mIsPlaying + " - isPause: " + isPause);
        // Three-way toggle. Started and playing asks the service to pause. Started and paused asks
        // it to resume and restarts the tick. Stopped starts a fresh play of track curPos from
        // startPosition.
        if (isStop == false) {
            if (mIsPlaying == true) {
                mIsPlaying = false;

                Intent i = new Intent(getActivity(), MediaPlayerService.class);
                i.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PAUSE_ONE");
                getActivity().startService(i);

                updateDisplay();
                enableDisableButtons();
            } else {
                mIsPlaying = true;

                Intent i = new Intent(getActivity(), MediaPlayerService.class);
                i.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_RESUME_ONE");
                getActivity().startService(i);

                updateDisplay();
                enableDisableButtons();
                mHandler.postDelayed(mTimerRunnable, 100);
            }
        } else {
            isStop = false;
            mIsPlaying = true;

            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);

            // Picks the end of the play range: before the selection it ends at the selection
            // start, past the selection at the track end, and inside it at the selection end.
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            Log.d("POSITION_onPlay", curPos + "");
            // The service gets the queue position and the start time in milliseconds; the tick
            // started below then follows its progress.
            Intent i = new Intent(getActivity(), MediaPlayerService.class);
            i.putExtra("pos", curPos);
            i.putExtra("start", mPlayStartMsec);
            i.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_ONE");
            getActivity().startService(i);

            updateDisplay();
            enableDisableButtons();
            mHandler.postDelayed(mTimerRunnable, 100);
        }
    }

    private long getCurrentTime() {
        // Monotonic milliseconds from System.nanoTime, so clock changes cannot disturb the tap and
        // progress timers.
        return System.nanoTime() / 1000000;
    }

    private void setupEqualizer() {
        // The equalizer it replaces is released first, so instances do not pile up.
        if (mEqualizer != null) mEqualizer.release();
        // Session 0 attaches the equalizer to the global output mix instead of one player, at
        // priority 10001.
        mEqualizer = new Equalizer(10001, 0);
        mEqualizer.setEnabled(true);
        final short bands = mEqualizer.getNumberOfBands();

        // Band levels range from minEQLevel to maxEQLevel in millibels. Each slider runs from 0 to
        // their difference, and progress is shifted by the minimum: with levels -1500 to 1500, a
        // slider spans 0 to 3000, and progress 1500 sets 0.
        final short minEQLevel = mEqualizer.getBandLevelRange()[0];
        final short maxEQLevel = mEqualizer.getBandLevelRange()[1];

        // A device that reports no bands leaves the three band sliders unbound.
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
            // The middle slider drives band bands/2, so with 5 bands it controls band 2.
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
            // The high slider drives the last band, index bands minus 1.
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

        // This slider works on the device's music stream, not on this deck's player. volumeOne
        // follows it and sets the knob's range on the next onResume.
        seekBarVol.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVol.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVol.updateThumb();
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

    private void initDrumPad() {
        drumHiHat = (ImageView) viewFragment.findViewById(R.id.drumHitHat);
        drumKick = (ImageView) viewFragment.findViewById(R.id.drumKick);
        drumRide = (ImageView) viewFragment.findViewById(R.id.drumRide);
        drumSnare = (ImageView) viewFragment.findViewById(R.id.drumSnare);

        // One prepared player per pad, created when the view is built. playMp starts a fresh
        // player for each hit.
        mpHiHat = MediaPlayer.create(getActivity(), R.raw.hihat);
        mpSnare = MediaPlayer.create(getActivity(), R.raw.snare);
        mpKick = MediaPlayer.create(getActivity(), R.raw.kick);
        mpRide = MediaPlayer.create(getActivity(), R.raw.ride);

        drumSnare.setOnClickListener(this);
        drumRide.setOnClickListener(this);
        drumKick.setOnClickListener(this);
        drumHiHat.setOnClickListener(this);
    }

    private void stopMp(MediaPlayer mediaPlayer) {
        // Stops and releases a player only while it is playing; a player that is not playing is
        // left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void playMp(MediaPlayer mediaPlayer, int soundResId) {
        // Each hit stops and resets the pad's own player, then creates and starts a fresh player
        // for the resource, which releases itself when it finishes. The pad field is not replaced.
        stopMp(mediaPlayer);
        mediaPlayer.reset();
        MediaPlayer samplePlayer = MediaPlayer.create(getActivity(), soundResId);
        samplePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        samplePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        samplePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // MediaPlayer.create returns an already prepared player
        samplePlayer.start();
    }

    private void saveRecordAudio() {
        // Asks for a name for the last recording. Save renames the temporary file; an empty or
        // taken name shows a toast and opens the dialog again. Cancel deletes the temporary file.
        // The dialog closes in each case.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_create_record);

        final EditText edt = (EditText) dialog.findViewById(R.id.edtInputRecord);
        TextView btnCreate = (TextView) dialog.findViewById(R.id.btnSaveRecord);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancelRecord);
        ImageView btnDel = (ImageView) dialog.findViewById(R.id.btnDelRecord);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = edt.getText().toString();
                // A name that is taken or empty reopens the dialog with a toast. The present
                // dialog is still dismissed below, so only the new one stays on screen.
                if (name != null && !name.isEmpty()) {
                    try {
                        if (!renameRecord(name)) {
                            toolsHelper.toast(getActivity().getBaseContext(), "Name exist !");
                            saveRecordAudio();
                        } else toolsHelper.toast(getActivity().getBaseContext(), "Save record success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    toolsHelper.toast(getActivity().getBaseContext(), "Please enter name record !");
                    saveRecordAudio();
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the recording by deleting record_demo.mp3, and a toast reports
                // when there was nothing to delete.
                if (!deleteRecord()) {
                    toolsHelper.toast(getActivity().getBaseContext(), "Record not exist");
                }
                dialog.cancel();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt.setText("");
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    private boolean renameRecord(String name) {
        // Moves record_demo.mp3 in folderMain to name.mp3 and asks the media scanner to index it.
        // It returns false when the temporary file is missing or the target exists, so an existing
        // recording is not overwritten.
        boolean renamed = false;
        File from = new File(toolsHelper.folderMain + "/record_demo.mp3");
        if (from.exists()) {
            File to = new File(toolsHelper.folderMain + "/" + name + ".mp3");

            if (!to.exists()) {
                from.renameTo(to);
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));

                renamed = true;
            }

        }
        return renamed;
    }

    private boolean deleteRecord() {
        // Returns whether the temporary recording existed and was removed.
        File file = new File(toolsHelper.folderMain + "/record_demo.mp3");
        return file.delete();
    }

    private void startRecording(String path) {
        // Records the microphone as AMR-NB in an MPEG-4 container at path. The setters run in the
        // order MediaRecorder requires: source, format, encoder, file, then prepare and start.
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
        // Stops and releases the recorder if one is held.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
        }
    }

    /**
     * Whether a recording is in progress; onClickRecord flips it and switches the button icon.
     */
    private boolean isRecord = false;

    private void onClickEqualizer() {
        // Toggles the equalizer panel over the disc. Opening it closes the drum, FX, loop and cue
        // panels and resets their icons.
        if (isEqualizer == true) {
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

    private void onClickFX() {
        // Toggles the tempo and pitch panel. Opening it closes the drum, loop, cue and equalizer
        // panels, so a single panel covers the disc.
        if (isFX == true) {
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

    private void onClickCue() {
        // Toggles the cue panel. Opening it closes the drum, equalizer, FX and loop panels and
        // hides the disc.
        if (isCue == true) {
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

    private void onClickLoop() {
        // Toggles the loop panel. Opening it closes the drum, cue, equalizer and FX panels; the
        // loop state already set stays in place.
        if (isLoop == true) {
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

    private void onClickDrumPad() {
        // Toggles the drum pad panel. Opening it closes the FX, loop, cue and equalizer panels.
        if (isDrum == true) {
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
        // Toggles recording to record_demo.mp3 in folderMain. Stopping opens the save dialog,
        // which renames or deletes that file.
        if (isRecord == true) {
            isRecord = false;
            recordSound.setImageResource(R.drawable.ic_record_off);
            recordSound.setBackgroundResource(R.drawable.border_btn);

            stopRecording();
            saveRecordAudio();
            toolsHelper.toast(getActivity().getBaseContext(), "Stop record");
        } else {
            isRecord = true;
            recordSound.setImageResource(R.drawable.ic_record_on);
            recordSound.setBackgroundResource(R.drawable.border_btn_press);

            startRecording(toolsHelper.folderMain + "/record_demo.mp3");

            toolsHelper.toast(getActivity().getBaseContext(), "Start record");
        }
    }

    private int setUpCue(RelativeLayout relativeLayout) {
        // Returns the current playhead as a waveform pixel and marks the matching cue as set. With
        // no player, the cue is set at pixel 0.
        int cuePos = 0;
        if (player != null) {
            cuePos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
        }

        if (relativeLayout == cueRed) isCueRed = true;
        if (relativeLayout == cueBlue) isCueBlue = true;
        if (relativeLayout == cueGreen) isCueGreen = true;

        return cuePos;
    }

    private void seekCue(RelativeLayout relativeLayout) {
        // Jumps to a set cue. The playhead marker moves in either case, but the player seeks only
        // while playing, so a paused deck shows the cue without moving the audio.
        if (relativeLayout == btnCueBlue && isCueBlue == true) {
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
        // Unsets all three cues and sets their pixels to 0, so the waveform draws no cue markers.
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
        // Sets tempo and pitch back to neutral: labels and stored values to 1, and the sliders to
        // their centres, 1000 and 5000.
        tvPitch.setText("1.0");
        tvTempo.setText("1.0");
        tempoNumber = 1;
        pitchSemi = 1;
        rate = 1;


        // A 0 % change leaves the player at its own speed.
        player.setRateChange(0f);
        player.setTempoChange(0f);

        seekBarPitch.setProgress(1000);
        seekBarTempo.setProgress(5000);

        seekBarTempo.updateThumb();
        seekBarPitch.updateThumb();

    }

    private void loopOne(boolean active) {
        // Loops a window 50 pixels either side of the playhead at the current zoom. At pixel 400
        // the loop runs from 350 to 450, converted to milliseconds for the player. Within 50
        // pixels of either end of the track no loop is set, though isLoopSong still takes the
        // flag.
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
        // Same as loopOne with a 70-pixel half-width: at pixel 400 the loop runs from 330 to 470.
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
        // A 90-pixel half-width: at pixel 400 the loop runs from 310 to 490, and no loop is set
        // within 90 pixels of either end.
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
        // The widest window, a 110-pixel half-width: at pixel 400 the loop runs from 290 to 510.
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
        // A 30-pixel half-width: at pixel 400 the loop runs from 370 to 430.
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
        // The narrowest window, a 10-pixel half-width: at pixel 400 the loop runs from 390 to 410.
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

    private void loopIn() {
        // Marks the playhead as the loop start and hands it to the player in milliseconds; the end
        // comes later from loopOut.
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
        Log.d("LOOP", "SEC: " + playbackPos);
        loopStartPos = playbackPos;
        player.setLoopStart(mWaveformView.pixelsToMillisecs(loopStartPos));
        waveformDrawLoopIn();
    }

    private void loopOut() {
        // Marks the playhead as the loop end; setUpLoopOut calls this only after a loop start is
        // armed.
        int playbackPos = mWaveformView.millisecsToPixels((int) player.getPlayedDuration());
        Log.d("LOOP", "SEC: " + playbackPos);
        loopEndPos = playbackPos;
        player.setLoopEnd(mWaveformView.pixelsToMillisecs(loopEndPos));
        waveformDrawLoopOut();
    }

    private void setUpLoopOne() {
        // Turning it on clears the other loop buttons, drops the player's loop points and the
        // drawn loop, then sets a fresh one-size loop at the playhead. Turning it off clears the
        // loop points and the drawing.
        if (isLoopOne == false) {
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
        // Same pattern as setUpLoopOne for the two-size button: the other loops are cleared before
        // the 70-pixel window is set at the playhead.
        if (isLoopTwo == false) {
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
        // Same pattern for the four-size button, which sets a 90-pixel window.
        if (isLoopFour == false) {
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
        // Same pattern for the eight-size button, which sets a 110-pixel window.
        if (isLoopEight == false) {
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
        // Same pattern for the half-size button, which sets a 30-pixel window.
        if (isLoopOneTwo == false) {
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
        // Same pattern for the quarter-size button, which sets a 10-pixel window.
        if (isLoopOneFour == false) {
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
        // Arming loop in clears the beat loops and makes the current playhead the loop start.
        // Pressing it again clears both the in and out markers and the player's loop points.
        if (isLoopIn == false) {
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
        // Loop out can be set only after loop in. Pressing it with no loop in, or a second time,
        // clears both markers and the player's loop points.
        if (isLoopOut == false && isLoopIn == true) {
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

    @Override
    public void onClick(View view) {

        // Dispatches on view id. Panel buttons, recording and sync each check for a player first;
        // loops, drums and cues do not.
        switch (view.getId()) {
            case R.id.btnDjOne:
                mListener.OnDjSoundOneSelected(1);
                break;
            case R.id.btnDjTwo:
                toolsHelper.toast(getActivity(), getString(R.string.noti_update_disc_two));
                mListener.OnDjSoundOneSelected(2);
                break;
            case R.id.storeMusic:
                goStoreMusic();
                break;
            case R.id.btnFragmentSetting:
                goSetting();
                break;
            case R.id.btnEqualizer:
                // Panel buttons need the service's deck-one player; without it they only show a
                // toast.
                if (MediaPlayerService.mMediaPlayerOne != null) onClickEqualizer();
                else toolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;

            case R.id.btnDrumPad:
                if (MediaPlayerService.mMediaPlayerOne != null) onClickDrumPad();
                else toolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnCue:
                if (MediaPlayerService.mMediaPlayerOne != null) onClickCue();
                else toolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnFX:
                if (MediaPlayerService.mMediaPlayerOne != null) onClickFX();
                else toolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnLoop:
                if (MediaPlayerService.mMediaPlayerOne != null) onClickLoop();
                else toolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.recordSound:
                if (MediaPlayerService.mMediaPlayerOne != null) onClickRecord();
                else toolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;
            case R.id.btnSync:
                // The panel opens on the service's player, but sync acts on this deck's own.
                if (player != null) setupDefaultFX();
                else toolsHelper.toast(getActivity(), getString(R.string.you_not_play_tracks));
                break;

            case R.id.btnLoop1: // LOOP ONE
                setUpLoopOne();
                break;

            case R.id.btnLoop2: // LOOP TWO
                setUpLoopTwo();
                break;

            case R.id.btnLoop4: // LOOP FOUR
                setUpLoopFour();
                break;

            case R.id.btnLoop8: // LOOP EIGHT
                setUpLoopEight();
                break;

            case R.id.btnLoop12: // LOOP ONE TWO
                setUpLoopOneTwo();
                break;

            case R.id.btnLoop14: // LOOP ONE FOUR
                setUpLoopOneFour();
                break;

            case R.id.btnLoopIn: // LOOP IN TIME
                setUpLoopIn();
                break;

            case R.id.btnLoopOut: // LOOP OUT TIME
                setUpLoopOut();
                break;

            case R.id.drumHitHat:
                playMp(mpHiHat, R.raw.hihat);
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

            case R.id.cueGreen:
                // Setting a cue stores the playhead pixel and redraws the markers; the matching
                // btnCue* button later jumps back to it.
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
            case R.id.cueRed:
                posCueRed = setUpCue(cueRed);
                waveformDrawCue();
                break;
            case R.id.btnCueRed:
                seekCue(btnCueRed);
                break;

            case R.id.clearCue: // CLEAR CUE
                clearCue();
                break;

            default:
                break;
        }
    }


    private void goStoreMusic() {
        Log.e("ONE_FRAGMENT", "Go Store Music");
        stopMusic = true;
        // The store returns its pick to onActivityResult under REQUEST_CODE_DJ_ONE, with the theme
        // and the current fragment passed along.
        Intent intent = new Intent(getActivity(), StoreMusicActivity.class);
        intent.putExtra("theme", DjSoundActivity.background);
        intent.putExtra("type", DjSoundActivity.cur_fragment);
        startActivityForResult(intent, ConstantHelper.REQUEST_CODE_DJ_ONE);
    }

    private void goSetting() {
        // Settings returns under REQUEST_CODE_SETTING, either with a new background index or
        // asking the activity to finish.
        Intent intentSetting = new Intent(getActivity(), SettingActivity.class);
        intentSetting.putExtra("type", DjSoundActivity.cur_fragment);
        intentSetting.putExtra("theme", DjSoundActivity.background);
        startActivityForResult(intentSetting, ConstantHelper.REQUEST_CODE_SETTING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ONE_FRAGMENT", "ActivityResult");

        long id = -1;
        if (requestCode == ConstantHelper.REQUEST_CODE_DJ_ONE) {
            Log.e("ONE_FRAGMENT", "ActivityResult_2");
            // A track picked in the store stops the service's deck-one stream, then loads the
            // picked path, whose queue entry is found again by id.
            if (resultCode == ConstantHelper.RESULT_CODE_DJ_ONE) {
                if (data != null) {
                    Log.e("ONE_FRAGMENT", "Go On ActivityResult");
                    Intent stopIntent = new Intent(getActivity(), MediaPlayerService.class);
                    stopIntent.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_STOP_ONE");
                    getActivity().startService(stopIntent);

                    // -1 marks a missing id, so it matches no queue entry and curPos keeps its
                    // value.
                    id = data.getLongExtra("id", -1);

                    mFilename = data.getStringExtra("path");
                    artCover = data.getStringExtra("art_cover");
                    nameTracks = data.getStringExtra("tracks");
                    nameArtist = data.getStringExtra("artist");

                    Log.d("POSITION_ID", id + "");

                    // Rebuilt first, so a track added by the store can be found in the queue.
                    getQueueTracks();

                    if (tracksQueue != null) {

                        // The last entry whose id matches becomes curPos; with no match, curPos is
                        // left as it was.
                        for (int i = 0; i < tracksQueue.size(); i++) {
                            if (id == tracksQueue.get(i).getId()) {
                                curPos = i;
                            }
                        }

                        if (tracksQueue.size() > 0 && curPos < tracksQueue.size())
                            curTracks = tracksQueue.get(curPos);

                        Log.d("POSITION", curPos + "");

                        // Leaves the deck stopped with checkNext set, then decodes the chosen
                        // file; playback waits for Play.
                        isStop = true;
                        mIsPlaying = false;
                        checkNext = true;

                        enableDisableButtons();

                        tvTracks.setText("");
                        tvArtist.setText("");

                        mWaveformView.setPlayback(0); // Waveform view COMPLETE

                        loadFromFile();
                    }
                }
            }
        }

        if (requestCode == ConstantHelper.REQUEST_CODE_SETTING) {
            if (resultCode == ConstantHelper.RESULT_CODE_SETTING_BACK && data != null) {
                DjSoundActivity.background = data.getIntExtra("index", -1);

                // An index above -1 is used as the background drawable; -1 or a missing value
                // falls back to the default theme.
                if (DjSoundActivity.background > -1) {
                    bgTheme.setBackgroundResource(DjSoundActivity.background);
                } else {
                    DjSoundActivity.background = R.drawable.bg_28;
                    bgTheme.setBackgroundResource(DjSoundActivity.background);
                }
            }

            // This result code closes the host activity.
            if (resultCode == ConstantHelper.RESULT_CODE_SETTING) {
                getActivity().finish();
            }
        }
    }

    /**
     * Rebuilds tracksQueue from the database on every call, so positions such as curPos index the
     * latest table contents. Columns 0 and 6 are only logged; columns 1 to 5 and 7 are id, title,
     * path, time, artist and cover. An empty result leaves an empty list.
     */
    private void getQueueTracks() {
        Cursor cursor = dbHelper.queryTracksAll();

        tracksQueue = new ArrayList<>();

        // A null cursor leaves tracksQueue as an empty list rather than null.
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body does
            // not run.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                MyTracks myTracks = new MyTracks();

                myTracks.setId(cursor.getLong(1));
                myTracks.setTitle(cursor.getString(2));
                myTracks.setPathSong(cursor.getString(3));
                myTracks.setTime(cursor.getLong(4));
                myTracks.setArtist(cursor.getString(5));
                myTracks.setCoverArt(cursor.getString(7));

                Log.d("DATABASE", cursor.getLong(0) + " - " + cursor.getLong(1) + " - " + cursor.getString(2) + " - " + cursor.getString(3) + " - " + cursor.getLong(4) + " - " + cursor.getString(5) + " - " + cursor.getString(6));
                tracksQueue.add(myTracks);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void animate(double fromDegrees, double toDegrees, ImageView seek_mix, Matrix matrix) {
        // Rotates the knob image by the change in angle, about a pivot at half its width plus 60
        // and 20 pixels down. A move from 30° to 20° rotates by +10°, which is clockwise on
        // screen.
        float degrees = (float) (fromDegrees - toDegrees);
        matrix.postRotate(degrees, dialerWidth / 2 + 60, 20);
        seek_mix.setImageMatrix(matrix);
    }

    private double getAngle(double xTouch, double yTouch) {
        // Angle of the touch around the knob centre, from 0° to 360° counter-clockwise from the
        // right, with y flipped so up is positive. On a 200×200 knob, touch (200,100) gives 0°,
        // (100,0) gives 90°, (0,100) gives 180° and (200,200) gives 315°.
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
        // Zero counts as positive, so points on an axis fall into quadrant 1, 2 or 4: (5,0) is 1,
        // (-5,0) is 2 and (0,-5) is 4.
        if (x >= 0) return y >= 0 ? 1 : 4;
        else return y >= 0 ? 2 : 3;
    }

    private void resize(Bitmap imageScaled, Bitmap imageOriginal, ImageView imRotate, Matrix matrix) {
        // copy the original bitmap through the matrix and center it in the dial
        Bitmap resizedBitmap = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), matrix, false);

        // A 120-pixel image in a 200-pixel view is offset by 40 on each axis.
        float bW = dialerWidth / 2 - resizedBitmap.getWidth() / 2;
        float bH = dialerHeight / 2 - resizedBitmap.getHeight() / 2;

        matrix.postTranslate(bW, bH);

        imRotate.setImageBitmap(resizedBitmap);
        imRotate.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Turns knob movement into seeking on this deck's player, and only while the service holds
        // a deck-one player. Touch-down records the start angle and rebinds the equalizer to the
        // player's audio session; each move adds the angle change to rotated.
        if (v == seek_mix && MediaPlayerService.mMediaPlayerOne != null) { // when seek_mix is touched
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: /*START*/
                    mPrevAngle = getAngle(x, y);
                    y1 = event.getY();

                    // The knob rebinds the equalizer to this player's session instead of the
                    // global mix that setupEqualizer used.
                    if (mEqualizer != null) mEqualizer.release();
                    mEqualizer = new Equalizer(10001, player.getSessionId());
                    mEqualizer.setEnabled(true);
                    break;
                case MotionEvent.ACTION_MOVE: /*MOVE*/
                    float y2 = event.getY();
                    mCurrAngle = getAngle(x, y);

                    prevRotated = rotated;

                    // Crossing the 0°/360° line. A jump from under 10° to over 350° while the
                    // finger moves down counts as a small clockwise step, so 5° to 355° adds 10.
                    // The reverse jump while the finger moves up subtracts, so 355° to 5°
                    // subtracts 10.
                    if (y1 < y2 && mPrevAngle < 10 && mCurrAngle > 350) {
                        rotated += (mPrevAngle - (mCurrAngle - 360));
                    } else if (y1 > y2 && mPrevAngle > 350 && mCurrAngle < 10) {
                        rotated -= (360 - mPrevAngle + mCurrAngle);
                    } else rotated += mPrevAngle - mCurrAngle;

                    // The knob's total rotation is limited to 0 through 23. A move that would
                    // leave that range is undone by restoring prevRotated. Within the range, rotation
                    // maps linearly onto the track: 11.5 of 23 on a 200000 ms track seeks to
                    // 100000 ms.
                    if (rotated <= 23 && rotated >= 0) {
                        Log.d("DISC", "Rotate: " + rotated + " - curAngle: " + mCurrAngle + " - prevAngle: " + mPrevAngle);

                        animate(mPrevAngle, mCurrAngle, seek_mix, matrix);

                        mPrevAngle = mCurrAngle;

                        long time = (long) ((rotated) / 23 * player.getDuration());
                        Log.d("SEEK_TO", time + "");
                        // The computed time is capped at the track length before seeking.
                        if (time >= player.getDuration()) time = player.getDuration();
                        player.seekTo(time);

                        // The waveform playhead follows the seek immediately instead of waiting
                        // for the next tick.
                        int playbackPos = mWaveformView.millisecsToPixels((int) time);
                        Log.d("PIXELS", playbackPos + "");
                        mWaveformView.setPlayback(playbackPos);
                        mWaveformView.invalidate();
                    } else rotated = prevRotated;

                    if (rotated > 23) rotated = 23;

                    // The reference angle moves even when a move is rejected, so the next move is
                    // measured from where the finger is now.
                    mPrevAngle = mCurrAngle;
                    y1 = y2;
                    break;
                default:
                    break;
            }
        }
        // Every touch on the knob is consumed, including touches ignored because there is no
        // service player.
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Captures the knob size on the first layout that reports one and centres the bitmap once;
        // later layouts do nothing while both sizes are non-zero.
        if (dialerHeight == 0 || dialerWidth == 0) {
            dialerHeight = seek_mix.getHeight();
            dialerWidth = seek_mix.getWidth();

            resize(imageScaled, imageOriginal, seek_mix, matrix);
        }
    }

    private class PlayerReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the service's broadcasts for this deck. Each action first rebuilds the queue
            // from the database, so a position sent with NEXT_SONG indexes the current rows.
            // Exceptions inside a handler are caught and printed.
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        Log.d("ACTION_RECEIVER", action);

                        getQueueTracks();
                        // with action PLAY / PAUSE / RESUME / NEXT / COMPLETE / CLOSE
                        if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PLAY_SONG")) {
                            // nothing to do for play
                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG")) {
                            pauseSong();
                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG")) {
                            resumeSong();
                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG")) {
                            // NEXT_SONG carries the service's new queue position. An out-of-range
                            // value changes curPos but loads nothing.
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

                                // The deck is marked as playing before decoding, so the buttons
                                // show a running deck once finishOpeningSoundFile runs.
                                mIsPlaying = true;
                                MediaPlayerService.isPlaying = true;
                                isStop = false;

                                loadFromFile();
                            }

                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_COMPLETE_MUSIC")) {
                            // The track has ended on the service side, so the deck counts as
                            // stopped and the next Play starts a fresh play.
                            mPlayButton.setImageResource(R.drawable.ic_play1);
                            mIsPlaying = false;
                            isStop = true;
                            updateDisplay();
                            enableDisableButtons();
                        } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI")) {
                            // The service has released its player, so the next Play starts anew.
                            isStop = true;
                            pauseSong();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void pauseSong() {
            // Pauses the local player and saves its position, which resumeSong uses to redraw.
            if (player != null) {
                player.pause();
                curTime = player.getPlayedDuration();
            }

            mPlayButton.setImageResource(R.drawable.ic_play1);
            mIsPlaying = false;
            updateDisplay();
            enableDisableButtons();
        }

        private void resumeSong() {
            // Restarts the local player and redraws the playhead at the saved pause time instead
            // of asking the player.
            if (player != null) player.start();
            mPlayButton.setImageResource(R.drawable.ic_pause1);
            mIsPlaying = true;
            updateDisplay((int) curTime);
            enableDisableButtons();
        }
    }

}

package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;

import java.util.Locale;

/**
 * Base activity for an album's track list with a parallax header image showing the album cover.
 */
public abstract class AlbumBaseActivity<S extends Scrollable> extends BaseActivity implements ObservableScrollViewCallbacks {

    private Locale myLocale;
    protected ImageView mImage;
    protected View mHeader;
    protected RelativeLayout mHeaderBar;
    protected View mListBackgroundView;
    protected int mActionBarSize;
    protected int mFlexibleSpaceImageHeight;
    protected int mIntersectionHeight;

    protected ImageView btBackAlbum, btnShuffle;
    protected String nameAlbum;
    /**
     * Cover path of the album, set by the subclass in createScrollable and shown in the header.
     */
    protected String art;
    private boolean mReady;
    private int mPrevScrollY;
    private boolean mGapHidden;
    private boolean mGapIsChanging;

    /**
     * Reads the saved language code (key "Language" in the "dj_world" preferences, "en" when
     * unset). It then applies it both as the JVM default locale and to the base context's
     * resources.
     */
    public void loadLocale() {
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("dj_world", Activity.MODE_PRIVATE);
        String language = prefs.getString(langPref, "en");
        myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @SuppressLint("CutPasteId")
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout resolves its strings in the saved
        // language.
        loadLocale();
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mActionBarSize = getActionBarSize();
        mIntersectionHeight = getResources().getDimensionPixelSize(R.dimen.intersection_height);
        mImage = (ImageView) findViewById(R.id.imageAlbum);
        btBackAlbum = (ImageView) findViewById(R.id.btBackAlbum);
        btnShuffle = (ImageView) findViewById(R.id.btnShuffleAlbum);
        mHeader = findViewById(R.id.headerAlbum);
        mHeaderBar = (RelativeLayout) findViewById(R.id.header_barAlbum);
        mListBackgroundView = findViewById(R.id.list_backgroundAlbum);
        // Called after setContentView so the subclass can find its views. The result is cast to
        // View below, so S must be a View.
        final S scrollable = createScrollable();
        CustomFontTextView tvTitle = (CustomFontTextView) findViewById(R.id.tvTitleAlbum);
        // nameAlbum and art are assigned by createScrollable above.
        tvTitle.setText(nameAlbum);
        // Without a cover path the header keeps the image from the layout.
        if (art != null && !art.isEmpty()) {
            Glide.with(this)
                    .load(art)
                    .placeholder(R.drawable.bg_art_covert_orange)
                    .error(R.drawable.bg_art_covert_orange)
                    .into(mImage);
        }
        // Scroll callbacks are ignored until the first layout pass. Then the header is synced
        // once, without animation, to the scroll position the list already has.
        ScrollUtils.addOnGlobalLayoutListener((View) scrollable, new Runnable() {
            @Override
            public void run() {
                mReady = true;
                updateViews(scrollable.getCurrentScrollY(), false);
            }
        });
        // back button closes this screen
        btBackAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateViews(scrollY, true);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Runs on every scroll change and once after layout. The image moves at half the scroll speed
     * with integer division, e.g. scrollY 301 gives -150. With an image height of 240 and a bar
     * height of 56, the bar switches at scrollY 184.
     */
    protected void updateViews(int scrollY, boolean animated) {
        // Ignore scroll updates until the scrollable has been laid out (onGlobalLayout).
        if (!mReady) {
            return;
        }

        // Translate image
        ViewHelper.setTranslationY(mImage, -scrollY / 2);

        // Change header bar background height
        int currentHeaderBarHeight = mHeaderBar.getHeight();

        // Only a strictly larger scrollY counts as scrolling down, so an unchanged value takes the
        // show branch.
        boolean scrollUp = mPrevScrollY < scrollY;
        if (scrollUp) {
            if (mFlexibleSpaceImageHeight - currentHeaderBarHeight <= scrollY) {
                changeHeaderBackgroundHeightAnimated(false, animated);
            }
        } else {
            if (scrollY <= mFlexibleSpaceImageHeight - currentHeaderBarHeight) {
                changeHeaderBackgroundHeightAnimated(true, animated);
            }
        }
        mPrevScrollY = scrollY;
    }

    private void changeHeaderBackgroundHeightAnimated(boolean shouldShowGap, boolean animated) {
        // While a height change is running, new requests are dropped, not queued.
        if (mGapIsChanging) {
            return;
        }
        // The bar's bottom edge (top margin plus layout height) stays put, so it gives the shown
        // height even while the bar is grown. Hiding the gap grows the bar by an action bar.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderBar.getLayoutParams();
        int heightOnGapShown = lp.topMargin + lp.height;
        int heightOnGapHidden = heightOnGapShown + mActionBarSize;
        // Starts from the bar's layout height, which can differ from its measured height
        // mid-change.
        float from = mHeaderBar.getLayoutParams().height;
        final float to;
        if (shouldShowGap) {
            if (!mGapHidden) {
                // Already shown
                return;
            }
            to = heightOnGapShown;
        } else {
            if (mGapHidden) {
                // Already hidden
                return;
            }
            to = heightOnGapHidden;
        }
        if (animated) {
            // Stops any property animation on the bar so it doesn't compete with the height
            // animator.
            ViewPropertyAnimator.animate(mHeaderBar).cancel();
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float height = (float) animation.getAnimatedValue();
                    changeHeaderBackgroundHeight(height, to, heightOnGapHidden);
                }
            });
            animator.start();
        } else {
            // Applies the target directly, so the changing flag clears in the same call.
            changeHeaderBackgroundHeight(to, to, heightOnGapHidden);
        }
    }

    /**
     * Keeps the bar's bottom edge in place because the top margin takes up what the height loses,
     * e.g. a shown height of 56 and height 40 give a margin of 16. The cast requires the bar's
     * parent to be a FrameLayout.
     */
    private void changeHeaderBackgroundHeight(float height, float to, float heightOnGapHidden) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderBar.getLayoutParams();
        lp.height = (int) height;
        lp.topMargin = (int) (heightOnGapHidden - mActionBarSize - height);
        mHeaderBar.requestLayout();
        // Stays true until a frame lands exactly on the target. The hidden state is recorded only
        // then.
        mGapIsChanging = !(height == to);
        if (!mGapIsChanging) {
            mGapHidden = height == heightOnGapHidden;
        }
    }

    /**
     * Layout to inflate. It must contain every view id looked up in onCreate.
     */
    protected abstract int getLayoutResId();

    /**
     * Called once in onCreate, after the layout is set.
     */
    protected abstract S createScrollable();

}

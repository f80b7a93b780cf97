/*
 * Runs a genre's track screen: the genre image shifts up at half the scroll rate behind the list,
 * and the header bar extends by one action bar height once the list scrolls past the image.
 * onCreate applies the saved language, inflates the subclass layout, finds the views by their
 * Genre ids and waits for the scrollable's first layout. updateViews handles every scroll event
 * after that. changeHeaderBackgroundHeightAnimated and changeHeaderBackgroundHeight use the
 * mGapHidden and mGapIsChanging flags to keep one height change in flight and to ignore requests
 * for the state already reached.
 */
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
 * Base activity for a genre's track list with a parallax header image.
 */
public abstract class GenreBaseActivity<S extends Scrollable> extends BaseActivity implements ObservableScrollViewCallbacks {

    private Locale myLocale;
    protected ImageView mImage;
    protected View mHeader;
    protected RelativeLayout mHeaderBar;
    protected View mListBackgroundView;
    /**
     * Pixel height of the theme's action bar, added to the bar's height when the gap is hidden.
     */
    protected int mActionBarSize;
    protected int mFlexibleSpaceImageHeight;
    protected int mIntersectionHeight;

    protected ImageView btBackGenre, btnShuffle;
    /**
     * Used as the title text during onCreate, so a subclass fills it in beforehand.
     */
    protected String nameGenre;
    /**
     * Set by the global-layout callback; before that updateViews returns immediately.
     */
    private boolean mReady;
    /**
     * Last scrollY seen, compared with the next one to find the direction of movement.
     */
    private int mPrevScrollY;
    /**
     * True once the bar has finished growing to its hidden-gap height.
     */
    private boolean mGapHidden;
    /**
     * True from the first animation frame until the height reaches its target.
     */
    private boolean mGapIsChanging;


    /**
     * Loads the language code saved under "Language" in "dj_world" (default "en"). It sets that
     * code as the default locale and pushes it into the base context's resource configuration.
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
        // Runs before setContentView so the layout inflates with strings in the saved language.
        loadLocale();
        // Must come before setContentView, since Android refuses window features requested later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mActionBarSize = getActionBarSize();
        mIntersectionHeight = getResources().getDimensionPixelSize(R.dimen.intersection_height);
        mImage = (ImageView) findViewById(R.id.imageGenre);
        btBackGenre = (ImageView) findViewById(R.id.btBackGenre);
        btnShuffle = (ImageView) findViewById(R.id.btnShuffleGenre);

        mHeader = findViewById(R.id.headerGenre);
        mHeaderBar = (RelativeLayout) findViewById(R.id.header_barGenre);
        mListBackgroundView = findViewById(R.id.list_backgroundGenre);
        // The scrollable is cast to View below, so S has to be a View subclass.
        final S scrollable = createScrollable();
        CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.tvTitleGenre);
        textView.setText(nameGenre);

        // Marks the screen ready once the scrollable is laid out and applies its current position
        // without animation.
        ScrollUtils.addOnGlobalLayoutListener((View) scrollable, new Runnable() {
            @Override
            public void run() {
                mReady = true;
                updateViews(scrollable.getCurrentScrollY(), false);
            }
        });
        // back button closes this screen
        btBackGenre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Every user scroll animates any bar change.
        updateViews(scrollY, true);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * With an image height of 300 and a bar height of 60, the threshold is 240. Growing past it
     * hides the gap, and returning to 240 or less shows it again.
     */
    protected void updateViews(int scrollY, boolean animated) {
        // Ignore scroll updates until the scrollable has been laid out (onGlobalLayout).
        if (!mReady) {
            return;
        }
        // Integer division, so scrollY 7 shifts the image by -3.
        ViewHelper.setTranslationY(mImage, -scrollY / 2);

        int currentHeaderBarHeight = mHeaderBar.getHeight();

        // Equal positions fall into the else branch and can only request the shown state.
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
        // Updated on every call so the direction check always uses the last event.
        mPrevScrollY = scrollY;
    }

    /**
     * Skips the request while an animation is running or when the bar is already in the wanted
     * state.
     */
    private void changeHeaderBackgroundHeightAnimated(boolean shouldShowGap, boolean animated) {
        if (mGapIsChanging) {
            return;
        }
        // The bar's bottom edge (top margin plus layout height) stays put, so it gives the shown
        // height even while the bar is grown. Hiding the gap grows the bar by an action bar.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderBar.getLayoutParams();
        // Margin plus height equals the shown height in either state, because
        // changeHeaderBackgroundHeight always sets the margin to the shown height minus the
        // height.
        int heightOnGapShown = lp.topMargin + lp.height;
        int heightOnGapHidden = heightOnGapShown + mActionBarSize;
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
            // Cancels any view-property animation on the bar before starting the 100 ms height
            // animation.
            ViewPropertyAnimator.animate(mHeaderBar).cancel();
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Passes each intermediate height on; the final frame at to settles the flags.
                    float height = (float) animation.getAnimatedValue();
                    changeHeaderBackgroundHeight(height, to, heightOnGapHidden);
                }
            });

            animator.start();
        } else {
            // Jumps straight to the target, so mGapIsChanging is cleared within this call.
            changeHeaderBackgroundHeight(to, to, heightOnGapHidden);
        }
    }

    /**
     * For example, with a shown height of 56 and an action bar of 48, the hidden height is 104. At
     * height 104 the margin is 104 − 48 − 104 = −48, so the bar grows upward while its bottom
     * stays at 56. The cast requires the bar's parent to be a FrameLayout.
     */
    private void changeHeaderBackgroundHeight(float height, float to, float heightOnGapHidden) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderBar.getLayoutParams();
        lp.height = (int) height;
        lp.topMargin = (int) (heightOnGapHidden - mActionBarSize - height);
        mHeaderBar.requestLayout();
        // Any height short of the target keeps the change marked as running.
        mGapIsChanging = !(height == to);
        if (!mGapIsChanging) {
            // Hidden only when the final height equals the grown height.
            mGapHidden = height == heightOnGapHidden;
        }
    }

    /**
     * The layout must contain the views that onCreate looks up by the Genre ids.
     */
    protected abstract int getLayoutResId();

    /**
     * Called once in onCreate after setContentView, so the returned view can come from the
     * inflated layout.
     */
    protected abstract S createScrollable();

}

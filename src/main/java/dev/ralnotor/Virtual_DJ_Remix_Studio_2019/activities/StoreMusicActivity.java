/*
 * Music store screen with a tabbed pager, a left slide-out menu and a sort button whose choices go
 * out as broadcasts. onCreate loads the saved language and opens the tracks table. It reads the
 * theme and deck type from the launching intent into static fields, then builds the menu, pager
 * and tabs. The Queue menu item opens the queue screen for a result. A pick returned from it, or
 * from the playlist request, is passed up with a deck-specific result code, and this screen
 * finishes.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.MyPagerAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.util.Locale;

public class StoreMusicActivity extends RootActivity implements View.OnClickListener {
    private ResideMenu resideMenu;
    private ResideMenuItem itemLocal;
    private ResideMenuItem itemQueue;
    private ResideMenuItem itemExit;
    private ImageView titleBar, btnSortBy;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    /**
     * Static, so other classes can reach it without an instance. Each onCreate replaces it with a
     * new helper.
     */
    public static DBHelper dbHelper;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Deck type from the launching intent, default 1. It is passed on to the queue screen and
     * overwritten by the type a returned pick carries.
     */
    public static int type = 1;
    /**
     * Background drawable for the slide-out menu, read from the theme extra before setUpMenu uses
     * it.
     */
    public static int bg;
    private ToolsHelper toolsHelper = new ToolsHelper();
    private Locale myLocale;


    /**
     * Same steps as the queue screen's loadLocale: the saved language, or en, becomes the default
     * Locale and the resources' locale before the layout is set.
     */
    public void loadLocale() {
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("dj_world", Activity.MODE_PRIVATE);
        String language = prefs.getString(langPref, "en");
        myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLocale();
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reside_menu);
        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // db build tracks
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(this);
        dbHelper.doCreateTableTracks();
        sharedPreferences = getSharedPreferences("dj_world", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras must be read before setUpMenu below, which uses bg as the menu
            // background. Without extras, bg falls back to bg_28 and type to 1.
            bg = intent.getIntExtra("theme", R.drawable.bg_28);
            type = intent.getIntExtra("type", 1);

        }
        setUpMenu();
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), this));
        // Converts 4 dp to pixels for the current screen; at density 2.0 the margin is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pager.setCurrentItem(position);
                // Only pages 0 to 2 have sort menus, so from page 3 on the button is hidden. The
                // btnSortBy field this reads is assigned a few lines below in onCreate.
                if (position > 2) {
                    btnSortBy.setVisibility(View.INVISIBLE);
                } else {
                    btnSortBy.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        btnSortBy = (ImageView) findViewById(R.id.ivSortBy);
        btnSortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(StoreMusicActivity.this, btnSortBy);
                // Page 0, 1 and 2 get the song, album and artist sort menus. Any other page
                // inflates nothing.
                if (pager.getCurrentItem() == 0) {
                    popup.getMenuInflater().inflate(R.menu.song_sort_by, popup.getMenu());
                } else if (pager.getCurrentItem() == 1) {
                    popup.getMenuInflater().inflate(R.menu.album_sort_by, popup.getMenu());
                } else if (pager.getCurrentItem() == 2) {
                    popup.getMenuInflater().inflate(R.menu.artist_sort_by, popup.getMenu());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each known item broadcasts its own sort action and reports the click as
                        // handled. A-Z sends the plain update-tracks action, which the queue
                        // screen's receiver also listens for.
                        int id = item.getItemId();
                        boolean unhandled = true;
                        if (id == R.id.menu_sort_by_az) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_za) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_year) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_artist) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_album) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ALBUM"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_duration) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DURATION"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_date) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DATE_ADD"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_file) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_FILE"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_number_of_songs) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG"));
                            unhandled = false;
                        } else if (id == R.id.menu_sort_by_number_of_albums) {
                            sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM"));
                            unhandled = false;
                        } else {
                            unhandled = !onMenuItemClick(item);
                        }
                        return !unhandled;
                    }
                });
                popup.show();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // "isAlive" becomes true on every resume. The store is destroyed after the deck below has
        // resumed, so it leaves the flag to the deck. commit writes it synchronously.
        editor.putBoolean("isAlive", true);
        editor.commit();
    }

    /**
     * Builds the left slide-out menu with Local, Queue and Exit items, all handled by this
     * activity's onClick. Swiping is turned off in both directions, so the menu opens only from
     * the title bar button.
     */
    private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        // Uses bg, so onCreate must set it from the intent before calling this method.
        resideMenu.setBackgroundResource(bg);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.65f);
        itemLocal = new ResideMenuItem(this, R.drawable.ic_store_music_white, getString(R.string.local));
        itemQueue = new ResideMenuItem(this, R.drawable.add_to_queue_ic, "Queue");
        itemExit = new ResideMenuItem(this, R.drawable.ic_logout, getString(R.string.exit_store));
        itemLocal.setOnClickListener(this);
        itemQueue.setOnClickListener(this);
        itemExit.setOnClickListener(this);
        resideMenu.addMenuItem(itemLocal, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemQueue, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemExit, ResideMenu.DIRECTION_LEFT);
        titleBar = (ImageView) findViewById(R.id.title_bar_left_menu);

        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the slide-out menu first, and its return value replaces the
        // activity's own dispatch result.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // Local jumps to the first page, Queue opens the queue screen and Exit finishes this
        // screen. The menu closes after any click.
        if (view == itemLocal) {
            pager.setCurrentItem(0);
        } else if (view == itemQueue) {
            queueTracks();
        } else if (view == itemExit) {
            finish();
        }
        resideMenu.closeMenu();
    }


    private void queueTracks() {
        // Passes the current deck type so the queue screen can hand it back with the picked track.
        Intent intent = new Intent(this, QueueTracksActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, ConstantHelper.REQUEST_CODE_QUEUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick from the queue screen (request 170, result 171 with data) or from a playlist opened
        // by its row menu (request 180, result 181) is passed up. Type 1 becomes 151 and any other
        // type becomes 161, both with the same intent. This activity then finishes so its caller
        // receives the result.
        if ((requestCode == ConstantHelper.REQUEST_CODE_QUEUE && resultCode == ConstantHelper.RESULT_CODE_QUEUE || requestCode == ConstantHelper.REQUEST_CODE_PLAYLIST && resultCode == ConstantHelper.RESULT_CODE_PLAYLIST) && data != null) {
            // The static type takes the returned value, or 1 when the extra is missing, so a later
            // queue opening sends that value.
            type = data.getIntExtra("type", 1);
            Log.d("RESULT", "QUEUE: " + type);
            if (type == 1) {
                setResult(ConstantHelper.RESULT_CODE_DJ_ONE, data);
            } else {
                setResult(ConstantHelper.RESULT_CODE_DJ_TWO, data);
            }
            finish();
        }
    }
}

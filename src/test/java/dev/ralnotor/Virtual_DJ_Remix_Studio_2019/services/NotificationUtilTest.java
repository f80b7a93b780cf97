/*
 * Builds a notification for one track with NotificationUtil and checks how it is wired. Both
 * remote views must be the ones the util keeps, and a tap on the notification must open
 * DjSoundActivity. The play, next and close buttons each start MediaPlayerService with their own
 * action and extras. The remote views are inflated with apply so their buttons can be clicked like
 * real views.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    /**
     * The service is compared by class name as a string.
     */
    private static final String SERVICE = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.MediaPlayerService";

    @Test
    public void showsTheTrackAndItsButtonsCommandTheService() {
        Application app = RuntimeEnvironment.getApplication();
        MyTracks track = new MyTracks();
        track.setTitle("Night Drive");
        track.setArtist("The Band");
        track.setCoverArt("content://media/external/audio/albumart/5");
        NotificationUtil util = new NotificationUtil(app);

        // Position 3 is stored in the static position and later carried by the next button's
        // intent.
        Notification notification = util.showNotification(track, 3);

        assertEquals(3, NotificationUtil.position);
        assertSame(util.smallViews, notification.contentView);
        assertSame(util.bigViews, notification.bigContentView);
        assertEquals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.DjSoundActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // apply inflates the remote views into real views whose clicks fire their pending intents.
        View big = util.bigViews.apply(app, new FrameLayout(app));
        assertEquals("Night Drive", ((TextView) big.findViewById(R.id.tvNotiTitle)).getText().toString());
        assertEquals("The Band", ((TextView) big.findViewById(R.id.tvNotiArtist)).getText().toString());

        // On a fresh notification the play button sends the pause action with pause set to 1.
        big.findViewById(R.id.btnNotiPlay).performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(ConstantHelper.ACTION_PAUSE_ONE, pause.getAction());
        assertEquals(SERVICE, pause.getComponent().getClassName());
        assertEquals(1, pause.getIntExtra("pause", 0));

        big.findViewById(R.id.btnNotiNext).performClick();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(ConstantHelper.ACTION_NEXT_NOTI, next.getAction());
        // Defaulting to -1 makes a missing "pos" extra fail rather than pass as 0.
        assertEquals(3, next.getIntExtra("pos", -1));

        // The close button sits only on the small view, so that view is inflated separately.
        View small = util.smallViews.apply(app, new FrameLayout(app));
        small.findViewById(R.id.btnNotiClose).performClick();
        assertEquals(ConstantHelper.ACTION_CLOSE_NOTI, shadowOf(app).getNextStartedService().getAction());
    }
}

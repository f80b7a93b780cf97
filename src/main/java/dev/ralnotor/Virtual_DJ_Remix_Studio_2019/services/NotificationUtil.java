/*
 * showNotification fills both RemoteViews with the track's title, artist and cover, and wires the
 * three buttons to PendingIntents aimed at the service by class name. It returns the built
 * notification without posting it. On Android O and later the channel is created on first use and
 * then reused. The same two RemoteViews objects serve every call, so each call overwrites the text
 * and cover set by the one before. The static position holds the last queue position shown and is
 * shared by all instances.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;

/**
 * Builds the playback notification: a compact layout (smallViews) and a big one (bigViews) with
 * the track's cover, title and artist, and play/pause, next and close buttons. The buttons are
 * service commands to MediaPlayerService; touching the rest opens the deck. The service sets the
 * play button's icon itself before it calls showNotification.
 */
public class NotificationUtil {
    /**
     * Channel created with low importance, so posting or updating the notification makes no sound.
     */
    private static final String CHANNEL_ID = "dj_player";
    /**
     * Targets are named as strings through setClassName, so renaming those classes breaks these
     * intents without any compile error.
     */
    private static final String SERVICE_CLASS = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.MediaPlayerService";
    private static final String DECK_CLASS = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.DjSoundActivity";
    /**
     * Each PendingIntent gets its own request code.
     */
    private static final int REQUEST_PAUSE = 1;
    private static final int REQUEST_NEXT = 2;
    private static final int REQUEST_CLOSE = 3;
    private static final int REQUEST_OPEN = 4;

    /** Queue position of the track last shown. */
    public static int position = 0;

    public RemoteViews bigViews;
    public RemoteViews smallViews;
    /**
     * Id for the caller to post the returned notification under; nothing in this class posts it.
     */
    public int mNotificationId = 1001;

    private final Context context;

    public NotificationUtil(Context context) {
        this.context = context;
        bigViews = new RemoteViews(context.getPackageName(), R.layout.notification_big);
        smallViews = new RemoteViews(context.getPackageName(), R.layout.notification_small);
    }

    /**
     * Shows track (at queue position pos) in both layouts and returns the notification to post.
     */
    public Notification showNotification(MyTracks track, int pos) {
        position = pos;
        createChannel();

        // The play button sends the extra pause=1 and next sends the current queue position, e.g.
        // pos 3 sends pos=3. Close sends no extra.
        PendingIntent pause = serviceIntent(ConstantHelper.ACTION_PAUSE_ONE, REQUEST_PAUSE, "pause", 1);
        PendingIntent next = serviceIntent(ConstantHelper.ACTION_NEXT_NOTI, REQUEST_NEXT, "pos", pos);
        PendingIntent close = serviceIntent(ConstantHelper.ACTION_CLOSE_NOTI, REQUEST_CLOSE, null, 0);
        // Both layouts get the same text, cover and buttons, so the compact and expanded views
        // match.
        for (RemoteViews views : new RemoteViews[]{bigViews, smallViews}) {
            views.setTextViewText(R.id.tvNotiTitle, track.getTitle());
            views.setTextViewText(R.id.tvNotiArtist, track.getArtist());
            setCover(views, track.getCoverArt());
            views.setOnClickPendingIntent(R.id.btnNotiPlay, pause);
            views.setOnClickPendingIntent(R.id.btnNotiNext, next);
            views.setOnClickPendingIntent(R.id.btnNotiClose, close);
        }

        // SINGLE_TOP reuses the deck when it is already on top instead of stacking a copy.
        // NEW_TASK is required because the start comes from outside an activity.
        Intent open = new Intent().setClassName(context, DECK_CLASS)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent content = PendingIntent.getActivity(context, REQUEST_OPEN, open, pendingFlags());

        // Ongoing keeps the notification from being swiped away, and only-alert-once keeps updates
        // under the same id from alerting again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(track.getTitle())
                .setContentText(track.getArtist())
                .setCustomContentView(smallViews)
                .setCustomBigContentView(bigViews)
                .setContentIntent(content)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }

    private PendingIntent serviceIntent(String action, int requestCode, String extra, int value) {
        Intent intent = new Intent(action).setClassName(context, SERVICE_CLASS);
        // A null extra name adds nothing, which is how the close intent stays without extras.
        if (extra != null) intent.putExtra(extra, value);
        return PendingIntent.getService(context, requestCode, intent, pendingFlags());
    }

    private static int pendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from Android M. From Android S the platform requires a
        // PendingIntent to state whether it is mutable or immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        return flags;
    }

    /**
     * The cover is a content Uri string; without one, or when it is not a Uri, a plain icon shows.
     */
    private void setCover(RemoteViews views, String cover) {
        // The fallback icon is set first, so a null or empty cover leaves it showing.
        views.setImageViewResource(R.id.imgNotiCover, android.R.drawable.ic_media_play);
        if (cover == null || cover.isEmpty()) return;
        try {
            views.setImageViewUri(R.id.imgNotiCover, Uri.parse(cover));
        } catch (RuntimeException e) {
            Log.w("NotificationUtil", "No cover " + cover, e);
        }
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left as it is, and a null manager skips creation.
        if (manager == null || manager.getNotificationChannel(CHANNEL_ID) != null) return;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
    }
}

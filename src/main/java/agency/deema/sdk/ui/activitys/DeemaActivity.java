/*
 * Takes the VastModel from its intent and the listener from DeemaPlayer.current, and finishes at
 * once if either is missing. VideoView callbacks drive the ad: the first prepare fires the
 * impression and start trackers and may schedule the skip button, completion fires the complete
 * trackers, and errors and taps are reported to the listener. Back, the skip button and the back
 * dialog's cancel all end in vastDismiss and finish. onDestroy reports activityClosed whenever a
 * listener was found.
 */
package agency.deema.sdk.ui.activitys;

import agency.deema.sdk.DialogConfig;
import agency.deema.sdk.R;
import agency.deema.sdk.assets.ErrorString;
import agency.deema.sdk.models.VastModel;
import agency.deema.sdk.network.HttpTools;
import agency.deema.sdk.ui.dialogs.BackDialog;
import agency.deema.sdk.ui.listeners.BackDialogListener;
import agency.deema.sdk.utils.tools.VastLog;
import agency.deema.sdk.vast.DeemaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import java.util.List;

/**
 * Plays the downloaded ad full screen and reports to the listener of DeemaPlayer.current.
 */
public class DeemaActivity extends Activity implements BackDialogListener {

    /**
     * Intent extra keys. model is a Serializable VastModel, skip is an int number of seconds, and
     * isSkip, backDisabled and showDialog are booleans.
     */
    public static final String EXTRA_MODEL = "model";
    public static final String EXTRA_IS_SKIP = "isSkip";
    public static final String EXTRA_SKIP = "skip";
    public static final String EXTRA_BACK_DISABLED = "backDisabled";
    public static final String EXTRA_SHOW_DIALOG = "showDialog";

    private String TAG = "DeemaSDKLog:DeemaActivity";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeemaPlayer.VASTPlayerListener listener;
    private VastModel model;
    private VideoView videoView;
    /**
     * This field is not saved in the instance state, so an activity that is created again starts
     * with it false.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = (VastModel) getIntent().getSerializableExtra(EXTRA_MODEL);
        // The listener is read once here, so a later change to DeemaPlayer.current does not reach
        // these callbacks. onBackPressed, by contrast, reads dialogConfig from current each time.
        if (DeemaPlayer.current != null) listener = DeemaPlayer.current.listener;
        if (model == null || listener == null) {
            VastLog.e(TAG, ErrorString.e04_01);
            finish();
            return;
        }
        // The layout must contain btn_skip and video_view. Only the delayed post below makes the
        // skip button visible.
        setContentView(R.layout.activity_deema);
        final Button skipButton = findViewById(R.id.btn_skip);
        videoView = findViewById(R.id.video_view);

        // The player prepares again after the screen comes back; trackers count the first start only.
        videoView.setOnPreparedListener(mp -> {
            if (started) return;
            started = true;
            hit(model.getImpressions());
            hit(model.getTrackings("start"));
            listener.vastPlay();
            // With isSkip set, the button appears skip seconds after the first prepare, so skip 5
            // posts it 5000 ms later. A missing skip extra gives a delay of 0, so the button shows
            // right away.
            if (getIntent().getBooleanExtra(EXTRA_IS_SKIP, false))
                handler.postDelayed(() -> skipButton.setVisibility(View.VISIBLE), getIntent().getIntExtra(EXTRA_SKIP, 0) * 1000L);
        });
        videoView.setOnCompletionListener(mp -> {
            hit(model.getTrackings("complete"));
            listener.vastComplete();
            // Completion fires the complete trackers and vastComplete but not vastDismiss;
            // activityClosed still follows from onDestroy.
            finish();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            VastLog.e(TAG, ErrorString.e04_08 + what + ErrorString.e04_08_1 + extra);
            listener.vastError(ErrorString.ERROR_VIDEO_PLAYBACK);
            finish();
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the completion listener is not called.
            return true;
        });
        videoView.setOnClickListener(v -> {
            try {
                // A null or unparsable clickThrough, or no app that can open it, throws here. The
                // catch logs it, and the click trackers and vastClick still fire.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getClickThrough())));
            } catch (RuntimeException e) {
                VastLog.e(TAG, ErrorString.e04_02);
            }
            hit(model.getClickTrackings());
            listener.vastClick();
        });
        skipButton.setOnClickListener(v -> onBackDialogCancelVideo());
        videoView.setVideoPath(model.getPickedMediaFileURL());
        // VideoView holds this start until the media is prepared, and the prepared listener above
        // runs then.
        videoView.start();
    }

    private static void hit(List<String> urls) {
        // Each URL becomes its own fire-and-forget request; an empty list sends nothing.
        for (String url : urls) HttpTools.httpGetURLByOkhttp(url);
    }

    @Override
    public void onBackPressed() {
        // backDisabled takes priority over showDialog. showDialog defaults to true, so with
        // neither extra set, back opens the dialog.
        if (getIntent().getBooleanExtra(EXTRA_BACK_DISABLED, false)) return;
        if (getIntent().getBooleanExtra(EXTRA_SHOW_DIALOG, true)) {
            // Pausing first stops the ad from playing behind the dialog; onBackDialogContinueVideo
            // resumes it.
            videoView.pause();
            DialogConfig config = DeemaPlayer.current.dialogConfig;
            // With no texts from the app, the dialog keeps its layout's texts.
            new BackDialog(this, config != null ? config : new DialogConfig(), this).show();
        } else {
            onBackDialogCancelVideo();
        }
    }

    @Override
    public void onBackDialogContinueVideo() {
        videoView.start();
    }

    /**
     * Closes the ad: the back dialog's answer, the skip button or a plain back.
     */
    @Override
    public void onBackDialogCancelVideo() {
        listener.vastDismiss();
        // vastDismiss comes before finish, and activityClosed follows later from onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending skip-button post so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // The null check covers the early finish in onCreate, when no listener was found.
        if (listener != null) listener.activityClosed();
    }
}

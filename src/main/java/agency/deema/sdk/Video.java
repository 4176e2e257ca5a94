package agency.deema.sdk;

import agency.deema.sdk.assets.ErrorString;
import agency.deema.sdk.models.SuccessVideoResponse;
import agency.deema.sdk.network.RequestAPI;
import agency.deema.sdk.utils.listeners.onRequestVideo;
import agency.deema.sdk.utils.tools.Tools;
import agency.deema.sdk.utils.tools.VastLog;
import agency.deema.sdk.vast.DeemaPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Video class wrapper class over the VAST player.
 * Manages requests to the Deema server and caches the video if preload is enabled.
 */
public class Video implements DeemaPlayer.VASTPlayerListener {

    /**
     * Log tag for this class; it extends the SDK-wide prefix held in ErrorString.totalTAG.
     */
    private String TAG = "DeemaSDKLog:Video";

    private FrameLayout layout;
    private Context context;
    private Activity activity;
    private DialogConfig dialogConfig;
    private AdTraceActivityLifeCycle adTraceActivityLifeCycle;
    private DeemaPlayer vastPlayer;
    private DeemaVideoListener videoListener;

    private String placementId = null;
    /**
     * Context type sent with every request; sendRequest passes it to RequestAPI.
     */
    private String TAG_CTYPE = "v";
    private boolean backDisabled = false;
    private boolean showDialog = true;
    private boolean preLoadDisabled = false;
    /**
     * These flags are static and the Builder hands back one shared instance, so load and play
     * state outlives any one Builder. clickFlag stays true from the start of a load until
     * clearFlags().
     */
    private static boolean clickFlag = false;
    private static boolean readyFlag = false;
    private static boolean playFlag = false;
    private static boolean isDownloading = false;
    private static boolean downloaded = false;
    private static boolean playRequested = false;
    /**
     * At most one wait dialog exists at a time; showWaitDialog() only builds one while this is
     * null.
     */
    private static AlertDialog waitDialog = null;
    private ProgressBar progressBar = null;

    private static Video videoInstance;
    private Timer mRetryTimer = null;

    /**
     * This class must be initialized only via Video.Builder.
     */
    Video() {}

    /**
     * Sets relevant flags and parameters and loads the video to the VAST player.
     */
    private void loadVideo() {

        // Loads only when nothing is downloading, no request is outstanding, nothing is playing
        // and no ad is ready. Calls from play(), the retry timer and activityClosed() all pass
        // through this guard.
        if (!isDownloading && canRequest() && !playFlag && !readyFlag) {
            if (!downloaded) {
                // Set before the thread starts, so a second call cannot launch a parallel request.
                isDownloading = true;
                // The player must exist before the request returns, because the success path posts
                // straight to vastPlayer.
                initPlayer();

                // Blocks canRequest() until clearFlags() runs on completion, dismissal, error or
                // activity close. Set before the thread starts, so a quick failure clears it.
                clickFlag = true;

                // The network request runs off the main thread. Player calls are posted back to
                // the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest();
                    }
                }).start();
            } else {
                // An ad is already downloaded, so it is replayed from the response cached in
                // "rObj.tmp" without a new request.
                showFromCache();
            }
        }
    }

    /**
     * Retrieves the cached video object from file and loads the cached video into the player.
     */
    private void showFromCache() {
        initPlayer();

        // Reads the file sendRequest() writes on success; the two file names must match.
        final SuccessVideoResponse successVideoResponse = (SuccessVideoResponse) Tools.getObjFromFile(context, "rObj.tmp");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no cached response, the ad is skippable after the fallback value of 5.
                if (successVideoResponse != null)
                    vastPlayer.loadVideoFromCache(successVideoResponse.getSkip(), successVideoResponse.getSkipmin());
                else
                    vastPlayer.loadVideoFromCache(true,5);
            }
        });
        clickFlag = true;
    }

    /**
     * Open the VastActivity with the loaded video. If the video is not downloaded yet,
     * shows a wait dialog and requests the video.
     */
    public void play() {
        // Ignores repeated calls while an ad is playing.
        if(!playFlag) {
            if (downloaded && !isDownloading) {
                if (null != vastPlayer) {
                    playFlag = true;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            vastPlayer.play(backDisabled, showDialog, dialogConfig);
                            // Cleared once playback starts, so the next load fetches a new ad
                            // instead of the cache.
                            downloaded = false;
                            playRequested = false;
                        }
                    });

                }
            } else {
                // Not ready yet. The dialog stays up and vastDownloaded() calls play() once the
                // download finishes.
                showWaitDialog();
                playRequested = true;
                if (!isDownloading)
                    loadVideo();
            }
        }
    }


    /**
     * Returns true if clickFlag is false, i.e. no request is currently in progress.
     *
     * @return The result of requestable status.
     */
    private boolean canRequest() {
        return !clickFlag;
    }

    /**
     * Initializes the DeemaPlayer with the context, listener and activity.
     */
    private void initPlayer() {
        vastPlayer = new DeemaPlayer(context, this, activity);
    }

    /**
     * Sends a video ad request from RequestAPI with the given placement id and video context type.
     * Caches the received {@code onSuccess} result and loads the video.
     * Logs the error and notifies the listener in case of failure.
     */
    private void sendRequest() {

        // Cancels any pending retry so it cannot fire a second request on top of this one.
        stopRetryTimer();
        RequestAPI requestAPI = new RequestAPI(activity, context, placementId, TAG_CTYPE);
        requestAPI.getResponseVideo(new onRequestVideo() {
            @Override
            public void onSuccess(SuccessVideoResponse response) {
                // Cached before loading so showFromCache() can replay this response later.
                Tools.saveObjToFile(context, response,"rObj.tmp");

                loadVideo(response.getAdm(), response.getSkip(), response.getSkipmin());
            }

            @Override
            public void onError(String error) {
                VastLog.e(TAG, "Error:" + error);
                // Resets the download flags and, when preload is on, schedules a retry in 180000
                // ms (3 minutes).
                downloadFailed();
                videoListener.videoError(error);
                // Lets canRequest() pass again for the next attempt.
                clearFlags();
                // The toast is shown only when a user is waiting on play().
                if (playRequested) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            playRequested = false;
                            dismissWaitDialog();
                            Toast.makeText(context, context.getString(R.string.video_toast_notavailable), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

    }

    private void loadVideo(final String  VAST, final Boolean isSkip, final int skip) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                vastPlayer.loadVideoWithData(VAST,isSkip,skip);
            }
        });
    }

    /**
     * Invokes the listener's {@code videoReady()} method.
     */
    @Override
    public void vastReady() {
        // Set on the calling thread before the listener is posted, so loadVideo() is blocked as
        // soon as the player reports ready.
        readyFlag = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                videoListener.videoReady();
                VastLog.d(TAG, "videoReady callback invoked");
            }
        });
    }

    @Override
    public void vastPlay() {
        playFlag = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VastLog.d(TAG, ErrorString.e07_02);
            }
        });
    }

    /**
     * Invokes the listener's {@code videoError(String error)} method with
     * the message for the given error code.
     *
     * @param error Error code
     */
    @Override
    public void vastError(final int error) {
        // Clears flags and the dialog before mapping the code. Any code outside 0..7 is reported
        // as an unknown error.
        clearFlags();
        playRequested = false;
        dismissWaitDialog();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (error) {
                    case ErrorString.ERROR_NONE:
                        videoListener.videoError(ErrorString.strERROR_NONE);
                        break;
                    case ErrorString.ERROR_NO_NETWORK:
                        videoListener.videoError(ErrorString.strERROR_NO_NETWORK);
                        break;
                    case ErrorString.ERROR_XML_OPEN_OR_READ:
                        videoListener.videoError(ErrorString.strERROR_XML_OPEN_OR_READ);
                        break;
                    case ErrorString.ERROR_XML_PARSE:
                        videoListener.videoError(ErrorString.strERROR_XML_PARSE);
                        break;
                    case ErrorString.ERROR_SCHEMA_VALIDATION:
                        videoListener.videoError(ErrorString.strERROR_SCHEMA_VALIDATION);
                        break;
                    case ErrorString.ERROR_POST_VALIDATION:
                        videoListener.videoError(ErrorString.strERROR_POST_VALIDATION);
                        break;
                    case ErrorString.ERROR_EXCEEDED_WRAPPER_LIMIT:
                        videoListener.videoError(ErrorString.strERROR_EXCEEDED_WRAPPER_LIMIT);
                        break;
                    case ErrorString.ERROR_VIDEO_PLAYBACK:
                        videoListener.videoError(ErrorString.strERROR_VIDEO_PLAYBACK);
                        break;
                    default:
                        videoListener.videoError(ErrorString.strERROR_VIDEO_UNKNOWN);
                }
                VastLog.d(TAG, "videoError callback invoked");
            }
        });
    }

    /**
     * Unlike the int variant, this calls the listener directly on the calling thread.
     */
    @Override
    public void vastError(String error) {
        clearFlags();
        playRequested = false;
        dismissWaitDialog();
        videoListener.videoError(error);
    }

    /**
     * Invokes the listener's {@code videoClick()} method.
     */
    @Override
    public void vastClick() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                videoListener.videoClick();
                VastLog.d(TAG, "videoClick callback invoked");
            }
        });

    }

    /**
     * Invokes the listener's {@code videoComplete()} method.
     */
    @Override
    public void vastComplete() {
        // Clearing flags lets the next loadVideo() pass its guard.
        clearFlags();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                videoListener.videoComplete();
                VastLog.d(TAG, "videoComplete callback invoked");
            }
        });
    }

    /**
     * Invokes the listener's {@code videoDismiss()} method.
     */
    @Override
    public void vastDismiss() {
        clearFlags();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                videoListener.videoDismiss();
                VastLog.d(TAG, "videoDismiss callback invoked");
            }
        });
    }

    @Override
    public void vastDownloaded() {
        // Both flags must be set before play(), which requires downloaded true and isDownloading
        // false.
        downloaded = true;
        isDownloading = false;

        // Auto-plays only if the user asked and the host activity is in the foreground; otherwise
        // the pending request is dropped. The tracker is read without a null check, so
        // setActivity() must have run.
        if (playRequested && !adTraceActivityLifeCycle.isPaused()) {
            play();
            dismissWaitDialog();
        } else {
            playRequested = false;
            dismissWaitDialog();
        }

    }

    @Override
    public void setDownloadProgress(int downloadProgress) {
        // Progress and pause checks apply only while a play request is waiting on the dialog.
        if (waitDialog != null && playRequested) {
            if (progressBar != null)
                progressBar.setProgress(downloadProgress);

            // Leaving the activity during the download cancels the wait and tells the listener.
            if (adTraceActivityLifeCycle!=null && adTraceActivityLifeCycle.isPaused()) {
                dismissWaitDialog();
                playRequested = false;
                playRequestCanceled();
            }
        }
    }

    /**
     * Loads a new video for the next showing process when this activity closes.
     */
    @Override
    public void activityClosed() {
        // Preloads the next ad after the player closes, unless preload is disabled.
        clearFlags();
        if (!preLoadDisabled && !isDownloading) {
            loadVideo();
        }
    }

    @Override
    public void downloadFailed() {
        isDownloading = false;
        downloaded = false;
        // Retries are scheduled only when preload is enabled. The old timer is stopped first, so
        // at most one retry is pending.
        if (!preLoadDisabled) {
            stopRetryTimer();
            startRetryTimer();
        }
        // The dialog is touched only on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
            }
        });
    }

    private void playRequestCanceled() {
        videoListener.playRequestCanceled();
    }

    /**
     * Sets the relevant flags to false (being click, ready, play flag)
     */
    private void clearFlags() {
        readyFlag = false;
        clickFlag = false;
        playFlag = false;
    }

    /**
     * Builder class for Video.
     * <br>
     * Reuses the single existing Video instance if one has already been created.
     */
    static public class Builder {
        private Video video;

        /**
         * Every Builder configures the one shared instance, so later builders overwrite layout,
         * context and settings.
         */
        public Builder(FrameLayout layout) {
            if (videoInstance == null) {
                video = new Video();
                videoInstance = video;
            } else video = videoInstance;
            video.layout = layout;
            video.context = layout.getContext();
        }

        public Builder setActivity(Activity activity) {
            video.activity = activity;
            // The tracker supplies isPaused() to vastDownloaded() and setDownloadProgress(). The
            // one an earlier builder registered is dropped first.
            if (video.adTraceActivityLifeCycle != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(video.adTraceActivityLifeCycle);
            }
            video.adTraceActivityLifeCycle = new AdTraceActivityLifeCycle();
            activity.getApplication().registerActivityLifecycleCallbacks(video.adTraceActivityLifeCycle);
            return this;
        }

        public Builder setPlacementId(String placementId) {
            video.placementId = placementId;
            return this;
        }

        public Builder setCallBack(DeemaVideoListener listener) {
            video.videoListener = listener;
            return this;
        }

        /**
         * Disables or enables the Back button for the VastActivity.
         *
         * @param backDisabled Whether to disable the Back button
         * @return Builder object
         */
        public Builder setBackDisabled(boolean backDisabled) {
            video.backDisabled = backDisabled;
            return this;
        }

        public Builder setPreloadDisabled(boolean preloadDisabled) {
            video.preLoadDisabled = preloadDisabled;
            return this;
        }

        public Builder setShowDialog(boolean showDialog){
            video.showDialog = showDialog;
            return this;
        }

        /**
         * Sets Progress Dialog Configs for the VastActivity's progress dialog
         *
         * @param dialogConfig Configuration for the ProgressDialog you would like to use
         * @return Builder object
         */
        public Builder setDialogConfig(DialogConfig dialogConfig) {
            video.dialogConfig = dialogConfig;
            return this;
        }

        public Video build() {
            // Preload starts here, so setPreloadDisabled() and the other setters must be called
            // before build().
            if (!video.preLoadDisabled)
                video.loadVideo();
            return video;
        }

    }

    private void showWaitDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is non-cancelable; only its neutral button or a load outcome
                // dismisses it.
                if (null == waitDialog) {
                    LayoutInflater inflater = activity.getLayoutInflater();

                    waitDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK)
                            .setCancelable(false)
                            .setView(inflater.inflate(R.layout.layout_progressdialog, null))
                            .setNeutralButton("\u0644\u063a\u0648", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Clearing playRequested stops vastDownloaded() from
                                    // auto-playing after the user cancels.
                                    playRequested = false;
                                    playRequestCanceled();
                                    dismissWaitDialog();
                                }
                            })
                            .create();
                    waitDialog.show();
                    waitDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);

                    // Looked up after show(), once the dialog's content view is attached.
                    progressBar = waitDialog.findViewById(R.id.progressbar);
                }
            }
        });
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Reset so showWaitDialog() builds a new dialog next time.
            waitDialog = null;
        }
    }

    private void startRetryTimer() {
        // One-shot retry after 180000 ms (3 minutes). It goes through loadVideo()'s guard, so it
        // does nothing if a load is already underway.
        mRetryTimer = new Timer();
        mRetryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadVideo();
            }
        }, 180000);
    }

    private void stopRetryTimer() {
        if (mRetryTimer != null) {
            mRetryTimer.cancel();
            mRetryTimer.purge();
            // Nulling the field makes repeated stops harmless.
            mRetryTimer = null;
        }
    }

}

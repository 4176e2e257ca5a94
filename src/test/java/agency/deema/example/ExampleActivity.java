/*
 * Requests all three ad kinds from one onCreate, for placements 1, 3 and 4, and prints every
 * callback with an EXAMPLE prefix. ExampleRun reads only the two static volatile flags. nativeDone
 * turns true on either native outcome, and videoDone on a video error or on completion. A dismiss
 * or a cancelled play leaves videoDone unset. The flags are volatile because they are written in
 * callbacks and read by a test polling them.
 */
package agency.deema.example;

import agency.deema.sdk.Ads;
import agency.deema.sdk.DeemaNativeListener;
import agency.deema.sdk.DeemaVideoListener;
import agency.deema.sdk.NativeResponse;
import agency.deema.sdk.Video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * The example app: one screen that shows a banner, asks for a native ad and plays a video ad,
 * printing every callback. Placements are those of stubs/ads.properties.
 */
public class ExampleActivity extends Activity {
    static volatile boolean nativeDone = false;
    static volatile boolean videoDone = false;
    private Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ads ads = new Ads(this);

        // Banner errors are only printed; ExampleRun checks a shown banner through the view tree
        // instead.
        ads.createBanner().setActivity(this).setPlacementId("1")
                .setCallBack(message -> print("onBannerError " + message)).build();

        ads.createNative().setActivity(this).setPlacementId("3").build().getObject(new DeemaNativeListener() {
            @Override
            public void onSuccess(NativeResponse nativeResponse) {
                Bitmap image = nativeResponse.getAssets().getImage().getImage();
                print("native title: " + nativeResponse.getAssets().getTitle().getTitle());
                print("native description: " + nativeResponse.getAssets().getDescription().getDescription());
                print("native image: " + image.getWidth() + "x" + image.getHeight());
                print("native link: " + nativeResponse.getRedirectUrl());
                // Display and click are reported right away, so both kinds of tracker are hit in a
                // single run.
                nativeResponse.onNativeAdDisplay();
                nativeResponse.onNativeAdClick();
                nativeDone = true;
            }

            @Override
            public void onError(String message) {
                print("native onError " + message);
                nativeDone = true;
            }
        });

        // videoReady plays at once, and that is what makes the SDK ask for the player screen that
        // ExampleRun then starts.
        video = ads.createVideo().setActivity(this).setPlacementId("4").setCallBack(new DeemaVideoListener() {
            @Override
            public void videoReady() {
                print("videoReady");
                video.play();
            }

            @Override
            public void videoError(String error) {
                print("videoError " + error);
                videoDone = true;
            }

            @Override
            public void videoClick() {
                print("videoClick");
            }

            @Override
            public void videoComplete() {
                print("videoComplete");
                videoDone = true;
            }

            @Override
            public void videoDismiss() {
                print("videoDismiss");
            }

            @Override
            public void playRequestCanceled() {
                print("playRequestCanceled");
            }
        }).build();
    }

    static void print(String line) {
        // Printed to standard output so the lines appear in the test run's log.
        System.out.println("EXAMPLE " + line);
    }
}

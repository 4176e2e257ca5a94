/*
 * Tracks whether the host app's own activities are in the foreground by setting one shared paused
 * flag from lifecycle callbacks. Created, started and resumed clear the flag, while paused,
 * stopped and destroyed set it, so isPaused reports only the most recent callback from any
 * activity. Each callback first skips the SDK's own ad activity, so showing an ad never flips the
 * flag.
 */
package agency.deema.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Helps to track the lifecycle of activities, not fragments
 */

class AdTraceActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    private boolean isPaused = false;
    private boolean isCreated = false;
    private boolean isStoped = false;
    /**
     * The leading slash makes the match fall on the class part of flattenToString's
     * "package/class" form, and the value is all lowercase so it matches after toLowerCase.
     */
    private final String deemaActivityName = "/agency.deema.sdk.ui.activitys.deemaactivity";


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        // Activities whose lowercased component name contains deemaActivityName are
        // skipped, so the SDK's own ad screen never changes the paused state.
        if(activity.getComponentName().flattenToString().toLowerCase().contains(deemaActivityName))
            return;


        isCreated = true;
        isPaused = false;


    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if(activity.getComponentName().flattenToString().toLowerCase().contains(deemaActivityName))
            return;

        // Destroying an activity counts as paused too, so the last event before the app closes
        // leaves the flag set.
        isPaused = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {

        if(activity.getComponentName().flattenToString().toLowerCase().contains(deemaActivityName))
            return;

        isPaused = true;

    }

    @Override
    public void onActivityResumed(Activity activity) {

        if(activity.getComponentName().flattenToString().toLowerCase().contains(deemaActivityName))
            return;

        // When one activity pauses and another resumes, this later resume clears the flag that the
        // pause set.
        isPaused = false;

    }



    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}


    @Override
    public void onActivityStarted(Activity activity) {

        if(activity.getComponentName().flattenToString().toLowerCase().contains(deemaActivityName))
            return;
        isPaused = false;

    }

    @Override
    public void onActivityStopped(Activity activity) {

        if(activity.getComponentName().flattenToString().toLowerCase().contains(deemaActivityName))
            return;
        isPaused = true;
    }


    /**
     * Package-private, so only SDK classes in this package can query the flag.
     */
    boolean isPaused() {
        return this.isPaused;
    }
}

/*
 * Requests a native ad for a placement through RequestAPI, parses the returned adm JSON into a
 * NativeResponse and delivers it to the DeemaNativeListener passed to getObject. The Builder sets
 * the layout, context, activity and placement id, and getObject must come after build. The
 * top-level fields fill nativeResponse first, and then the number of assets picks a path. With at
 * most two assets, the title and description are parsed at once. With more, the third asset's
 * image is downloaded on a background thread and processFinish finishes the model. The jsonArray
 * and nativeResponse fields carry state from the parse step to processFinish.
 */
package agency.deema.sdk;

import agency.deema.sdk.models.SuccessNativeResponse;
import agency.deema.sdk.network.RequestAPI;
import agency.deema.sdk.utils.listeners.DownloadImageAsyncResponse;
import agency.deema.sdk.utils.listeners.onRequestNative;
import agency.deema.sdk.utils.tools.Tools;
import agency.deema.sdk.utils.tools.VastLog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Native
 * Requests a native ad and parses it into a NativeResponse
 */
public class Native implements DownloadImageAsyncResponse {
    private static String TAG = "DeemaSDKLog:Native";

    /**
     * Ads Layout
     */
    private FrameLayout layout;
    /**
     * Ads Layout Activity
     */
    private Activity activity;
    /**
     * Placement ID
     */
    private String placementId = null;
    /**
     * Ads Layout Context
     */
    private Context context;

    /**
     * Type of CTYPE
     */
    private String TAG_CTYPE = "n";

    /**
     * Holds the assets array from parseAssetsToModel so processFinish can read entries 0 to 2
     * again after the image download finishes.
     */
    private JSONArray jsonArray;

    private AsyncGettingBitmapFromUrl asyncTask = null;

    private DeemaNativeListener deemaNativeListener;

    /**
     * Filled by parseTopToModel before any assets are parsed; both asset paths then attach their
     * Assets to this same object.
     */
    private NativeResponse nativeResponse;

    /**
     * Default Native constructor
     */
    Native() {
        VastLog.i(TAG, "Native runs");
    }

    /**
     * The listener is stored before the request, so every later callback has a target; each call
     * sends a new request and replaces the previous listener.
     */
    public void getObject(DeemaNativeListener deemaNativeListener) {
        this.deemaNativeListener = deemaNativeListener;
        sendRequest();
    }

    private void sendRequest() {
        // The activity and placementId are null unless the Builder setters were called; the type
        // "n" goes to the request as the ad kind.
        RequestAPI requestAPI = new RequestAPI(activity, this.context, placementId, this.TAG_CTYPE);

        requestAPI.getResponseNative(new onRequestNative() {
            @Override
            public void onSuccess(SuccessNativeResponse successNativeResponse) {
                try {
                    // adm is itself a JSON string, so malformed text raises JSONException and its
                    // message goes to onError.
                    parseTopToModel(new JSONObject(successNativeResponse.getAdm()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    deemaNativeListener.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                deemaNativeListener.onError(error);
            }
        });
    }

    private void parseTopToModel(JSONObject jsonResponse) {
        NativeResponse modelTemp = new NativeResponse();
        Links linksTemp = new Links();

        try {
            modelTemp.setVersion(jsonResponse.getString("ver"));
            // The link object with url and clicktrackers is required; a missing key jumps to the
            // catch before nativeResponse is assigned.
            linksTemp.setUrl(jsonResponse.getJSONObject("link").getString("url"));
            linksTemp.setClicktrackers(Tools.toStringArray(jsonResponse.getJSONObject("link").getJSONArray("clicktrackers")));
            modelTemp.setLinks(linksTemp);
            modelTemp.setImptrackers(Tools.toStringArray(jsonResponse.getJSONArray("imptrackers")));
            // jstracker is optional, and when it is absent the field holds the literal string
            // "jstracker".
            if (jsonResponse.has("jstracker")) {
                modelTemp.setJstracker(jsonResponse.getString("jstracker"));
            } else {
                modelTemp.setJstracker("jstracker");
            }

            // This is assigned before parseAssetsToModel because both asset paths call setAssets
            // on it.
            nativeResponse = modelTemp;

            parseAssetsToModel(jsonResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            deemaNativeListener.onError(e.getMessage());
        }


    }

    private void parseAssetsToModel(JSONObject jsonResponse) {

        try {
            jsonArray = jsonResponse.getJSONArray("assets");

            // Если рекламная кампания с картинкой, здесь будет проверка размера массива
            // Массив обязательно должен быть более 2, тогда приходят дополнительные параметры с изображением
            if (jsonArray.length() <= 2 && null != jsonArray) {
                Assets nativeModel = new Assets();

                JSONObject jsonObjectTitle = jsonArray.getJSONObject(0);
                JSONObject jsonObjectDescription = jsonArray.getJSONObject(1);

                nativeModel.setTitle(getTitle(jsonObjectTitle));
                nativeModel.setDescription(getDescription(jsonObjectDescription));
                nativeResponse.setAssets(nativeModel);
                // If a getter failed, it has already reported onError and returned null, so
                // onSuccess is skipped.
                if (nativeModel.getTitle() != null && nativeModel.getDescription() != null) {
                    deemaNativeListener.onSuccess(nativeResponse);
                }
            } else if (jsonArray.length() > 2) {
                JSONObject jsonObjectImage = jsonArray.getJSONObject(2);

                // Only the image URL is read here; the id, width and height are read later in
                // getImage, once the bitmap exists.
                downloadImageToBitmap(jsonObjectImage);
            }
        } catch (JSONException e) {

            deemaNativeListener.onError(e.getMessage());
        }


    }

    /**
     * Used by both the text-only path and processFinish. On a missing key the listener gets
     * onError and null is returned, so the caller reports no success.
     */
    private Title getTitle(JSONObject jsonResponse) {
        Title title = new Title();
        try {
            title.setId(jsonResponse.getString("id"));
            // Expects an asset shaped like {"id":..,"title":{"text":..}}.
            JSONObject tempTitle = jsonResponse.getJSONObject("title");
            title.setTitle(tempTitle.getString("text"));
        } catch (JSONException e) {
            deemaNativeListener.onError(e.getMessage());
            return null;
        }
        return title;
    }

    private Description getDescription(JSONObject jsonResponse) {
        Description description = new Description();

        try {
            // Expects an asset shaped like {"id":..,"data":{"value":..}}.
            description.setId(jsonResponse.getString("id"));
            JSONObject tempData = jsonResponse.getJSONObject("data");
            description.setDescription(tempData.getString("value"));
        } catch (JSONException e) {
            deemaNativeListener.onError(e.getMessage());
            return null;
        }

        return description;
    }

    private Image getImage(JSONObject jsonResponse, Bitmap bitmap) {
        Image image = new Image();
        try {
            image.setId(jsonResponse.getString("id"));
            JSONObject tempImg = jsonResponse.getJSONObject("img");
            // The width and height come from the JSON via getInt, not from the downloaded bitmap's
            // own size.
            image.setWidth(tempImg.getInt("w"));
            image.setHeight(tempImg.getInt("h"));
            image.setImage(bitmap);
        } catch (JSONException e) {
            deemaNativeListener.onError(e.getMessage());
            return null;
        }

        return image;
    }


    /**
     * Get Bitmap from URL with Async class
     */
    private void downloadImageToBitmap(JSONObject jsonResponse) {
        try {
            JSONObject tempImg = jsonResponse.getJSONObject("img");
            String imgUrl = tempImg.getString("url");

            asyncTask = new AsyncGettingBitmapFromUrl(imgUrl);
            asyncTask.delegate = this;
            // THREAD_POOL_EXECUTOR lets downloads run in parallel instead of on AsyncTask's serial
            // queue; no params are passed because the URL is held in the task.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            deemaNativeListener.onError(e.getMessage());
        }
    }


    /**
     * This is Async for creating the ad image from url
     */
    private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {
        private String url;
        public DownloadImageAsyncResponse delegate = null;


        public AsyncGettingBitmapFromUrl(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            VastLog.i(TAG, "Start download image doInBackground");
            // Runs off the main thread and uses the stored url, ignoring params.
            return Tools.downloadImage(this.url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so processFinish and the listener callbacks
            // it triggers run there too.
            delegate.processFinish(bitmap);
        }
    }


    /**
     * We need this to delegate Async result in this class
     */
    @Override
    public void processFinish(Bitmap output) {
        // The title and description are rebuilt from jsonArray here because the text-only path was
        // not taken for this response.
        try {
            Assets nativeModel = new Assets();

            JSONObject jsonObjectTitle = jsonArray.getJSONObject(0);
            JSONObject jsonObjectDescription = jsonArray.getJSONObject(1);
            JSONObject jsonObjectImage = jsonArray.getJSONObject(2);

            nativeModel.setTitle(getTitle(jsonObjectTitle));
            nativeModel.setDescription(getDescription(jsonObjectDescription));
            nativeModel.setImage(getImage(jsonObjectImage, output));
            nativeResponse.setAssets(nativeModel);

            // All three assets must parse before success is reported; any failed part has already
            // sent onError.
            if (nativeModel.getTitle() != null && nativeModel.getDescription() != null && nativeModel.getImage() != null) {
                deemaNativeListener.onSuccess(nativeResponse);
            }
        } catch (JSONException e) {
            deemaNativeListener.onError(e.getMessage());
        }
    }


    /**
     * Builder for Native Class
     */
    public static class Builder {
        /**
         * The Native instance is created with the Builder, so every call to build returns the same
         * object.
         */
        private Native aNative = new Native();

        public Builder(FrameLayout layout) {
            aNative.layout = layout;
            // The context comes from the layout, which holds the Activity that created it in Ads.
            aNative.context = layout.getContext();
        }

        public Builder setActivity(Activity activity) {
            aNative.activity = activity;
            return this;
        }

        public Builder setPlacementId(String id) {
            aNative.placementId = id;
            return this;
        }


        public Native build() {
            VastLog.i(TAG, "Build Run!");
            return aNative;
        }
    }

}

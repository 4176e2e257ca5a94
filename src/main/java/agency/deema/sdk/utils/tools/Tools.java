/*
 * Static helpers: converting a JSONArray to a String[], downloading an image while blocking, and
 * saving and loading objects with Java serialization in the app's files folder. The download and
 * file helpers log any failure and return null or nothing; they never throw to the caller.
 */
package agency.deema.sdk.utils.tools;

import agency.deema.sdk.assets.ErrorString;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Tools {
    private static String TAG = "DeemaSDKLog:Tools";

    /**
     * An empty array gives an empty String[]. getString turns non-string elements into their text.
     */
    public static String[] toStringArray(JSONArray array) throws JSONException {
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }

    /**
     * Blocking GET on the calling thread; null when the request or the decoding fails.
     */
    public static Bitmap downloadImage(String url) {
        // Each call creates a new OkHttpClient, and execute() blocks, so this must run off the
        // main thread. try-with-resources closes the response on every path.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                VastLog.e(TAG, ErrorString.e02_01 + response.code());
                return null;
            }
            // decodeStream returns null for data it cannot decode, so a body that is not an image
            // also gives null.
            return BitmapFactory.decodeStream(response.body().byteStream());
        } catch (Exception e) {
            VastLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Serializes the object to a file of that name in the app's files folder.
     */
    public static void saveObjToFile(Context context, Object object, String name) {
        // Any existing file of that name is overwritten. A failure is only logged, and the caller
        // is not told.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(object);
        } catch (Exception e) {
            VastLog.e(TAG, ErrorString.e02_05 + e.getMessage());
        }
    }

    /**
     * Reads back what saveObjToFile wrote; null when the file is missing or unreadable.
     */
    public static Object getObjFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The caller casts the result. If the class has changed since the object was saved,
            // readObject fails, which is logged and returns null.
            return in.readObject();
        } catch (Exception e) {
            VastLog.e(TAG, ErrorString.e02_06 + e.getMessage());
            return null;
        }
    }
}

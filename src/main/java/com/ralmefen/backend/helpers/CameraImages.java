/*
 * Fetches camera snapshots as bitmaps through the shared API client. getCameraBitmap takes its
 * size from a dimension resource and passes it down through getCameraBitmapScaled and getBitmap to
 * fetchBitmap. fetchBitmap issues an ImageRequest with the camera's URL and credentials.
 * findDevice looks a camera up by id in the home center state.
 */
package com.ralmefen.backend.helpers;

import static com.ralmefen.backend.app.BaseApplication.getContext;
import static com.ralmefen.backend.app.BaseApplication.logCustom;

import android.graphics.Bitmap;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.dispatch.requests.ImageRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.HashMap;
import java.util.Timer;

public class CameraImages {

    /**
     * Taken from the service locator once, when the class is first loaded.
     */
    private static ApiClient apiClient = ServiceLocator.getInstance().getApiClient();

    private static Bitmap fetchBitmap(int bitmapSize, final String url, final String username, final String password, int timeoutMs) {
        logCustom("bitmap size", "" + bitmapSize);

        // A one-element array lets the callback store its result. The method returns whatever the
        // array holds when execute returns: null after a failure, or if the callback has not run
        // by then.
        final Bitmap[] bitmap = new Bitmap[1];
        apiClient.execute(new ImageRequest(url, username, password, bitmapSize, timeoutMs) ,new ApiCallback() {
            @Override
            public void onFailure(Object error) {
                handleFailure((ApiError) error);
            }

            @Override
            public void onSuccess(Object data) {
                handleSuccess((Bitmap) data);
            }

            public void handleSuccess(Bitmap data) {
                bitmap[0] = data;
            }

            public void handleFailure(ApiError error) {
                bitmap[0] = null;
                logCustom("onFailure", url);
            }});
        return bitmap[0];
    }


    public static Bitmap getCameraBitmap(Camera camera) {
        return getCameraBitmapScaled(camera, (int) getContext().getResources().getDimension(R.dimen.camera_image_size));
    }

    public static Bitmap getCameraBitmapScaled(Camera camera, int bitmapSize) {
        String picturesUrl = camera.getUrl();

        Bitmap bitmap;
        try {
            // Any exception from the request becomes a null result.
            bitmap = getBitmap(picturesUrl, camera.getUsername(), camera.getPassword(), bitmapSize);
        } catch (Exception ex) {
            return null;
        }
        return bitmap;
    }

    private static HashMap<String, Timer> timers = new HashMap<>();

    public static Bitmap getBitmap(String path, String user, String pw, int bitmapSize) {
        // Always passes a timeout of 0 to the request.
        return fetchBitmap((bitmapSize), path, user, pw, 0);
    }

    /**
     * Returns the first entry of getScenes whose id equals cameraId, or null; a null cameraId
     * never matches.
     */
    public static Camera findDevice(Integer cameraId) {
        for (Camera camera : HomeCenterState.getInstance().getScenes()) {
            if (camera.getId().equals(cameraId)) {
                return camera;
            }
        }
        return null;
    }
}

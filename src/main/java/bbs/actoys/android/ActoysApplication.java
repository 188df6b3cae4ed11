package bbs.actoys.android;

import android.app.Application;

import bbs.actoys.android.api.request.ApiRequest;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up, once at start, the image loader every screen uses and the server address of the API.
 */
public class ActoysApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once before any screen, so every adapter and fragment finds
        // ImageLoader.getInstance() ready.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Must come before any ApiRequest.start, which builds its url from baseUrl.
        ApiRequest.init(this);
    }
}

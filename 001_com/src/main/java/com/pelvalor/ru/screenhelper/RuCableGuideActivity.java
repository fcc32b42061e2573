/*
 * Shows one bundled guide image over the whole screen. onCreate opens the PNG from the app assets,
 * decodes it into a bitmap, puts it in an ImageView built in code and hides the status and
 * navigation bars; any read error is rethrown unchecked.
 */
package com.pelvalor.ru.screenhelper;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class RuCableGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // FIT_XY stretches the bitmap to the view bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        InputStream is = null;
        try {
            AssetManager assets = getAssets();
            is = assets.open("guide_ru/guide_cable_ru.png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            imageView.setImageBitmap(bitmap);
            // Immersive sticky mode lets a swipe show the bars briefly, and then they hide again.
            imageView.setSystemUiVisibility(imageView.getSystemUiVisibility()|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            setContentView(imageView);
        } catch (IOException e) {
            // The original IOException leaves onCreate as it is, with no wrapper.
            throw sneakyThrow(e);
        }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

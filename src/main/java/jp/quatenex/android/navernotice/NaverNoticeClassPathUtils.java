package jp.quatenex.android.navernotice;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads files bundled with the library (e.g. "images/maintitle_bg.png") from the class path.
 */
public final class NaverNoticeClassPathUtils {

    private NaverNoticeClassPathUtils() {
    }

    /**
     * @param path class path relative to the root, without a leading '/'
     * @return the stream, or null when no such file is bundled
     */
    public static InputStream getResourceAsStream(String path) {
        return NaverNoticeClassPathUtils.class.getClassLoader().getResourceAsStream(path);
    }

    /**
     * Decodes a bundled image and closes its stream afterwards.
     *
     * @return the drawable, or null when no such file is bundled
     */
    public static Drawable getResourceAsDrawable(String path) {
        InputStream in = getResourceAsStream(path);
        try {
            return Drawable.createFromStream(in, null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}

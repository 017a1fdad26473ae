/*
 * Loads images for the XPopup viewer through Glide and turns them into files, writing base64
 * strings to the cache dir itself.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/** XPopup's image loader through Glide; getImageFile also takes a base64 picture ("data:image/..;base64,.." or bare). */
public class BigImageLoader implements XPopupImageLoader {
    @Override
    public void loadImage(int position, Object uri, ImageView imageView) {
        Glide.with(imageView).load(uri).into(imageView);
    }

    @Override
    public File getImageFile(Context context, Object uri) {
        try {
            String s = uri instanceof String ? (String) uri : null;
            // Any String not starting with http, / or file: is taken as base64; with no comma,
            // indexOf gives -1 and the whole string is decoded.
            if (s != null && !s.startsWith("http") && !s.startsWith("/") && !s.startsWith("file:")) {
                byte[] bytes = Base64.decode(s.substring(s.indexOf(',') + 1), Base64.DEFAULT);
                // Named by the MD5 of the whole string, so the same picture reuses one cache file
                // and overwrites it.
                File file = new File(context.getCacheDir(), "img_" + MD5Util.md5(s));
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.close();
                return file;
            }
            // get blocks until Glide has the file, so this must run off the main thread.
            return Glide.with(context).downloadOnly().load(uri).submit().get();
        } catch (Exception e) {
            // Any failure, in decoding, writing or downloading, yields null.
            return null;
        }
    }
}

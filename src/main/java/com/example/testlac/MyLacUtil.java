/*
 * Wraps native methods from the "native_lib_fenci" library, which is loaded once when the class is
 * initialized. init copies the "lac_model" asset folder into the app cache and passes that
 * folder's path to initLac. fenci passes text to stringCutFromJNI and returns its string, and
 * Destroy calls releaseLac.
 */
package com.example.testlac;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MyLacUtil {
    private Button mButton;
    private TextView mCutResult;
    private EditText mInputText;

    static {
        // If the library cannot be found, class loading fails with UnsatisfiedLinkError before any
        // method here can run.
        System.loadLibrary("native_lib_fenci");
    }
    public native String stringFromJNI();
    public native String stringCutFromJNI(String text);
    public native void releaseLac();
    public native void initLac(String local);
    public native void loadCustomization(String local);
    public String fenci(String text){
        return stringCutFromJNI(text);
    }

    public void init(Context context){
        initLac(copyFromAssetsToCache("lac_model",context));
    }
    public void Destroy(){
        releaseLac();
    }

    /**
     * Copies each top-level entry of the given asset folder into a folder of the same name in the
     * cache directory, overwriting any earlier copies. It returns that folder's path: for
     * "lac_model" this is the cache directory followed by "/lac_model". Any I/O failure is
     * rethrown as a RuntimeException.
     */
    public static String copyFromAssetsToCache(String paramFileName,Context context) {
        String cachePath = context.getCacheDir() + "/" + paramFileName;
        File file = new File(cachePath);
        try {
            if (!file.exists()) {
                // mkdir creates only the last path level, which is enough here because the cache
                // directory already exists.
                file.mkdir();
            }
            for (String fileName:context.getAssets().list(paramFileName)) {
                try (InputStream in = context.getAssets().open(paramFileName + "/" + fileName);
                     OutputStream dest = new BufferedOutputStream(new FileOutputStream(cachePath + "/" + fileName))) {
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                byte data[] = new byte[1024];
                int count = 0;
                while ((count = in.read(data)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
                in.close();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return file.getPath();
    }
}

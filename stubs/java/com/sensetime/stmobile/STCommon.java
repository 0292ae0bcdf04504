// Stand-in for the SenseTime SDK (com.sensetime.stmobile), which is proprietary and not served.
// Model files are looked up where the SDK would copy them; no model is shipped with this build.
package com.sensetime.stmobile;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class STCommon {

    public enum ResultCode {
        ST_OK(0),
        ST_E_INVALID_AUTH(-13);

        private final int resultCode;

        ResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }

    /**
     * Copies the asset model to the app's files folder unless a copy is there already. A missing
     * asset copies nothing.
     */
    public static void copyModelIfNeed(String modelName, Context context) {
        File target = new File(getModelPath(modelName, context));
        if (target.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(modelName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            target.delete();
        }
    }

    public static String getModelPath(String modelName, Context context) {
        return new File(context.getFilesDir(), modelName).getAbsolutePath();
    }
}

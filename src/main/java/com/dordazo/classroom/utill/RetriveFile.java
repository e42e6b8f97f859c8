package com.dordazo.classroom.utill;

import android.os.Environment;

/**
 * Where downloaded practice tests are unzipped: each test in its own folder named by test_id,
 * holding details.json and the question images.
 */
public class RetriveFile {

    /**
     * Ends in "/", e.g. "<external storage>/CC/Practice/"; test_id + "/details.json" is appended.
     */
    public static String downloadUnZipPath = Environment.getExternalStoragePublicDirectory(CommonUtil.FOLDER_NAME + "/Practice") + "/";
}

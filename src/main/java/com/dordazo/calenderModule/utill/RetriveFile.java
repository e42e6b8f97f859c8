/*
 * Downloads one file from a base URL into the app's save directory on a background thread, then
 * opens it in a viewer chosen by file extension. The constructor shows a horizontal progress
 * dialog and sets the shared save path. doInBackground downloads the file and records the outcome
 * in the static check field, and onProgressUpdate moves the bar. onPostExecute reads check to open
 * the file or show an error toast. Because check and fileSavePath are static, downloads running at
 * the same time share them.
 */
package com.dordazo.calenderModule.utill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dordazo.classroom.utill.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RetriveFile extends AsyncTask<Object, String, String> {

    ProgressDialog mProgressDialog;
    String url;
    /**
     * Static, so each new instance overwrites it for all others.
     */
    public static String fileSavePath = "";
    String fileName, fileType;
    /**
     * check holds the last outcome as one of the codes success (1), faliure (0) or fileNotFound
     * (3); each download resets it to faliure first.
     */
    public static int check = 0, success = 1, faliure = 0, fileNotFound = 3;
    Activity ctx;

    /**
     * Shows the dialog as soon as it is built, so it has to be constructed on the UI thread just
     * before execute.
     */
    public RetriveFile(Activity ctx) {
        mProgressDialog = new ProgressDialog(ctx);
        fileSavePath = CommonUtil.getMyCCPath(ctx);
        // Create progress dialog
        mProgressDialog.setMessage("Please Wait");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        // Set progress dialog style horizontal
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Set progress dialog not cancelable
        mProgressDialog.setCancelable(false);
        // Show progress dialog
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(Object... parms) {
        try {
            // Expects params in this order: Activity, base URL string, file name, file type; a
            // missing or wrongly typed item throws, and the outer catch records failure. ctx is
            // only set here, and onPostExecute uses it.
            ctx = (Activity) parms[0];
            url = (String) parms[1];
            fileName = (String) parms[2];
            fileType = (String) parms[3];
            String urlPath = url;
            check = faliure;
            // With an empty URL nothing is downloaded and check stays at failure.
            if (!urlPath.equalsIgnoreCase("")) {
                try {
                    File dir = new File(fileSavePath);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File DBFile = new File(dir, fileName);
                    // Canonical paths resolve "." and "..", so a name such as "../x.pdf" is
                    // rejected; this IOException is not a FileNotFoundException, so it reaches the
                    // outer catch and records failure.
                    if (!isInsideDir(dir, DBFile)) {
                        throw new IOException("Invalid file name");
                    }
                    URL url;
                    // The name is appended to the base URL with spaces encoded, e.g. a base ending
                    // in "/files/" and the name "my doc.pdf" request ".../files/my%20doc.pdf".
                    url = new URL(urlPath + fileName.replace(" ", "%20"));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();
                    // Taken from the Content-Length header and used as the 100% mark for progress.
                    int lenghtOfFile = urlConnection.getContentLength();
                    FileOutputStream fileOutput = null;
                    InputStream inputStream = null;
                    try {
                        fileOutput = new FileOutputStream(DBFile);
                        inputStream = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        long total = 0;
                        int bufferLength = 0;
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            total = total + bufferLength;
                            // total is a long, so total*100 does not overflow on large files; e.g.
                            // 512 of 2048 bytes gives 25.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    } finally {
                        // Streams and the connection are released whether the copy finishes or
                        // throws.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutput != null) {
                            fileOutput.close();
                        }
                        urlConnection.disconnect();
                    }
                    // Only reached when the whole copy finished without throwing.
                    check = success;
                } catch (FileNotFoundException e) {
                    Log.i("Exeption Catch Handled", "File not Found");
                    check = fileNotFound;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            check = faliure;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Set progress percentage
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (check == success) {
            mProgressDialog.dismiss();
            File dir = new File(fileSavePath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The path is rebuilt from the static save path and the name, so it points where
            // doInBackground wrote only if no other instance has changed fileSavePath since.
            File DBFile = new File(dir, fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(DBFile);
            String url1 = DBFile.getName();
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url1));
            if (null == mimeType)
                mimeType = "*/*";
            intent.setDataAndType(uri, mimeType);
            ctx.startActivity(intent);
            Toast.makeText(ctx, "Downloaded Successfully", Toast.LENGTH_LONG).show();
        } else if (check == fileNotFound) {
            Toast.makeText(ctx, "Sorry please try after some time.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ctx, "Try After Some Time...", Toast.LENGTH_LONG).show();
        }
        // Both this dialog and CommonUtil's shared progress dialog are closed on every outcome.
        mProgressDialog.dismiss();
        CommonUtil.cancelProgressDialog();
    }

    /**
     * Adding the trailing separator stops a sibling from passing, e.g. directory /a/b does not
     * accept /a/bc/x.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Needs ctx, which only doInBackground sets.
     */
    protected void openFile(File fileName) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(new File(String.valueOf(fileName))), "MIME-TYPE");
        ctx.startActivity(install);
    }
}

package com.dordazo.webserviceConstant;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Diagnostic report of a request (MultipartRequestJson sends one when the "mailSend" flag is on).
 * No mail service is set up for the app, so the report is written to the log, off the main
 * thread, under the tag "SendMail".
 */
public class SendMail extends AsyncTask<Void, Void, Void> {

    private final String subject;
    private final String message;

    public SendMail(String subject, String message) {
        this.subject = subject;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i("SendMail", subject + "\n" + message);
        return null;
    }
}

/*
 * Runs one HTTP request on an AsyncTask worker and reports the body or an error through Event.
 * doInBackground takes the method from params[0], the URL from params[1] and, for POST, the body
 * from params[2]. A 200 response is read as text in charset and passed to finished on the UI
 * thread through onPostExecute. failed is called directly on the worker thread. cancel() sets a
 * flag that is checked between steps; a step that sees it returns null, so finished is skipped.
 */
package com.utility;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class SBHttpTask extends AsyncTask<String, Void, String> {
    public interface Event {
        void failed(String error_msg);
        void finished(String result_str);
    }

    /**
     * In milliseconds, and used for both the connect and the read timeout.
     */
    private int timeout = 3000;
    private Event event;
    private String charset = "UTF-8";
    /**
     * This flag is separate from AsyncTask's own cancellation; only the checks in doInBackground
     * read it.
     */
    private AtomicBoolean isCanceled = new AtomicBoolean(false);


    public SBHttpTask(int timeout, String charset, Event event) {
        this.timeout = timeout;
        this.event = event;
        this.charset = charset;
    }

    public void cancel() {
        isCanceled.set(true);
    }

    @Override
    protected String doInBackground(String... params) {
        // The flag is reset when the work starts, so a cancel() made before the task begins
        // running has no effect.
        isCanceled.set(false);
        URL url = null;
        try {
            url = new URL(params[1]);
        } catch(MalformedURLException e) {
            e.printStackTrace();
            exceptionError(e);
            return null;
        }

        if( isCanceled.get() ) return null;

        try {
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            // params[0] must be a method HttpURLConnection accepts, such as GET or POST; any other
            // value throws a ProtocolException into the outer catch.
            conn.setRequestMethod(params[0]);

            if( isCanceled.get() ) return null;

            if( params[0].equalsIgnoreCase("POST") ) {
                // Only POST turns on output and turns off redirect following and caching, and
                // other methods send no body.
                conn.setInstanceFollowRedirects(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
            }

            try {
                if( params[0].equalsIgnoreCase("POST") ) {
                    conn.connect();

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, charset));
                    // The body is written as given, encoded in charset; no content-type header is
                    // set here.
                    writer.write( params[2] );
                    writer.flush();
                    writer.close();
                    os.close();
                }

                if( isCanceled.get() ) return null;

                // Only 200 counts as success. Any other code, including other 2xx codes, goes to
                // failed as "ERROR " plus the code.
                if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    String result = readStream(in);

                    if( isCanceled.get() ) return null;

                    return result;
                }
                else {
                    event.failed("ERROR " + conn.getResponseCode());
                }
            } catch(Exception e) {
                // Exceptions from the request or the read reach failed through exceptionError, and
                // the method then returns null.
                exceptionError(e);
            } finally {
                // disconnect runs on every exit from the inner try, including the early returns
                // after a cancel.
                conn.disconnect();
            }
        } catch(IOException e) {
            e.printStackTrace();
            exceptionError(e);
            return null;
        }

        return null;
    }

    private String readStream(BufferedInputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
        StringBuilder strBuffer = new StringBuilder();

        // readLine strips line breaks and none are added back, so a multi-line body comes back
        // joined into one line.
        String line = reader.readLine();
        while(line != null) {
            strBuffer.append(line);
            line = reader.readLine();
        }

        return strBuffer.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result means the request failed or was cancelled, so finished is not called.
        if( result != null )
            event.finished(result);
    }

    /**
     * Uses the cause's text when the exception has no message, or the exception's own name when
     * it has no cause either.
     */
    private void exceptionError(Exception _e) {
        if( _e.getLocalizedMessage() == null ) {
            event.failed(String.valueOf(_e.getCause() != null ? _e.getCause() : _e));
        } else {
            event.failed(_e.getLocalizedMessage());
        }
    }
}

/*
 * Encrypts a string with AES-256 through JNCryptor using a password and returns it Base64-encoded,
 * either directly through the static encrypt or as an AsyncTask that reports to an Event. The task
 * calls onPreExecute, publishes progress 0 and then 100, and hands the Base64 text (empty on
 * failure) to finish on the main thread. PBKDF_ITERATIONS is shared with Decryptor.
 */
package com.gardadex;

import android.os.AsyncTask;
import android.util.Base64;

import androidx.annotation.NonNull;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.JNCryptor;

public class Encryptor extends AsyncTask<Void, Float, String> {

    /**
     * Key-derivation rounds for the password; Decryptor sets this same constant before decrypting,
     * so encrypted data is only readable while both sides use the same count.
     */
    static public final int PBKDF_ITERATIONS = 500;

    String originJsonString;

    String encryptKey;

    Event event;

    public interface Event {

        void onPreExecute();

        void finish(String encryptedBase64);

        void progressUpdate(float progress);
    }

    public Encryptor(@NonNull String originJsonString, @NonNull Event event, @NonNull String encryptKey) {
        this.originJsonString = originJsonString;
        this.event = event;
        this.encryptKey = encryptKey;
    }

    @Override
    public void onPreExecute() {
        event.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        publishProgress(0F);
        // Any failure is printed and yields an empty string; progress 100 is published either way.
        try {
            String base64 = encrypt(originJsonString, encryptKey);
            publishProgress(100F);
            return base64;
        } catch (Exception e) {
            e.printStackTrace();
            publishProgress(100F);
        }

        return "";
    }

    @Override
    public void onProgressUpdate(Float... values) {
        event.progressUpdate(values[0]);
    }

    @Override
    public void onPostExecute(String encryptedBase64) {
        event.finish(encryptedBase64);
    }


    public static String encrypt(String json_text, String encryptKey) throws Exception {
        // encryptKey = password

        JNCryptor cryptor = new AES256JNCryptor();

        cryptor.setPBKDFIterations(PBKDF_ITERATIONS);

        // Base64.DEFAULT wraps the output with line breaks and adds a trailing newline, which
        // Base64.decode in Decryptor accepts; getBytes uses the platform default charset.
        String encryptedBase64 = Base64.encodeToString(cryptor.encryptData(json_text.getBytes(), encryptKey.toCharArray()), Base64.DEFAULT);

        return encryptedBase64;
    }

}

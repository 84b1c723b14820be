/*
 * Decrypts a Base64 string produced by Encryptor, either directly through the static decrypt or on
 * a background AsyncTask that reports to an Event callback. The task calls Event.onPreExecute,
 * then progressUpdate with 0 and 100 around the work, then finish with the plaintext, all on the
 * main thread. Decryption sets the same PBKDF iteration count as Encryptor, so data only decrypts
 * when both sides use that count.
 */
package com.gardadex;

import android.os.AsyncTask;
import android.util.Base64;

import androidx.annotation.NonNull;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;

public class Decryptor extends AsyncTask<Void, Float, String> {

    String encryptedBase64;

    String encryptKey;

    Event event;

    public interface Event {

        void onPreExecute();

        void finish(String result);

        void progressUpdate(float progress);
    }

    public Decryptor(@NonNull String encryptedBase64, @NonNull String encryptKey, @NonNull Event event) {
        this.encryptedBase64 = encryptedBase64;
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
        String decrypt = decrypt(encryptedBase64, encryptKey);

        publishProgress(100F);
        return decrypt;
    }

    @Override
    public void onProgressUpdate(Float... values) {
        event.progressUpdate(values[0]);
    }

    @Override
    public void onPostExecute(String decrypt) {
        event.finish(decrypt);
    }

    /**
     * A wrong key or corrupt data raises CryptorException, which is printed and leaves plaintext
     * as the empty array, so the caller gets an empty string instead of an exception. new String
     * uses the platform default charset, the same one Encryptor's getBytes uses.
     */
    public static String decrypt(String encryptedBase64, String encryptkey) {
        JNCryptor cryptor = new AES256JNCryptor();
        byte[] encryptedBytes = Base64.decode(encryptedBase64, Base64.DEFAULT);

        cryptor.setPBKDFIterations(Encryptor.PBKDF_ITERATIONS);

        byte[] plaintext = new byte[0];

        try {
            plaintext = cryptor.decryptData(encryptedBytes, encryptkey.toCharArray());
        } catch (CryptorException e) {
            e.printStackTrace();
        }
        return new String(plaintext);
    }
}

/*
 * Stand-in for Firebase's FirebaseApp (not served by Maven Central): keeps the application
 * context for the Remote Config stand-in.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context applicationContext;

    public static FirebaseApp initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
        return new FirebaseApp();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}

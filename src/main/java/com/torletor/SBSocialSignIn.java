/*
 * An abstract sign-in provider: subclasses start sign-in on an Activity, report the result through
 * an ISBSignInEvent, and sign out.
 */
package com.torletor;

import android.app.Activity;
import android.os.Bundle;

public abstract class SBSocialSignIn {

    public abstract void signIn(Activity context, Bundle savedInstanceState, ISBSignInEvent callback);

    public abstract void signOut(Activity context);
}

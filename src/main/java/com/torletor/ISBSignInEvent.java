/*
 * Callbacks reporting sign-in success with an account name, or failure with a cancel flag.
 */
package com.torletor;

public interface ISBSignInEvent {
    void success(SBSocialSignIn signIn, String accountName);

    void failed(SBSocialSignIn signIn, String msg, boolean bCancel);
}

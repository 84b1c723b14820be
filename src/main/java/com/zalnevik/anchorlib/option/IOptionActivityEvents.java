/*
 * Callbacks that OptionActivity invokes for its login and problem-solving buttons, supplied
 * through CustomData.
 */
package com.zalnevik.anchorlib.option;

import android.content.Context;

public interface IOptionActivityEvents {
    public void startLoginActivity(Context context);
    public void onClickLoginButton();
    public void onClickProblemSolving();

}

/*
 * Shows a single-choice dialog of fixed playback speeds and passes the picked value to an Event
 * callback. The adapter rows and the switch cases follow one order, so the row index maps directly
 * to a speed.
 */
package com.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

public class PlaySpeedAlertHelper {
    final String TAG = "PlaySpeedAlertHelper";



    public PlaySpeedAlertHelper() {
    }




    public static void createSelectAlert(Context context, final Event event) {
        // select_dialog_singlechoice is the platform row layout for single-choice lists.
        final ArrayAdapter arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);

        arrayAdapter.add("x1.0");
        arrayAdapter.add("x1.2");
        arrayAdapter.add("x1.4");
        arrayAdapter.add("x1.6");
        arrayAdapter.add("x1.8");
        arrayAdapter.add("x2.0");
        // Keep these labels in the same order as the cases below; each added row needs a matching
        // case.
        arrayAdapter.add("x3.0");

        final AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
        alBuilder.setTitle("재생 속도");

        alBuilder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and never calls event.
                        dialog.dismiss();
                    }
                }
        );

        // Tapping a row calls event and dismisses the dialog, with which set to the row's
        // position. For example, the fourth row "x1.6" gives which 3 and calls setPlaySpeed(1.6f).
        alBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which)
                {
                    case 0: event.setPlaySpeed(1.0f); break;
                    case 1: event.setPlaySpeed(1.2f); break;
                    case 2: event.setPlaySpeed(1.4f); break;
                    case 3: event.setPlaySpeed(1.6f); break;
                    case 4: event.setPlaySpeed(1.8f); break;
                    case 5: event.setPlaySpeed(2.0f); break;
                    case 6: event.setPlaySpeed(3.0f); break;

                    // Any index outside 0..6 falls back to a speed of 1.0.
                    default: event.setPlaySpeed(1.0f); break;
                }
            }
        });

        alBuilder.create().show();
    }

    public interface Event {
        void setPlaySpeed(float speed);
    }
}

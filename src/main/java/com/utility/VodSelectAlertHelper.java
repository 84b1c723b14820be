package com.utility;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltazo.VodInfoRouter;

import java.util.ArrayList;

/**
 * The file-list panel of the VOD viewer: reads the files of the current VOD from its info URL,
 * lists them in the panel, and reports the one chosen; the one playing can't be chosen.
 */
public class VodSelectAlertHelper {

    /**
     * Callbacks of the panel. disableItem is asked once each time a list is shown, for the index
     * that can't be chosen.
     */
    public interface Event {
        void selected(int vodIndex);

        void cancel(String reason);

        int disableItem();
    }

    public void openVodSelectView(final Activity act, String url, final int resid_flVodFileList, final int resid_tvVodFileListText, final Event event) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        // Only this one URL is routed. The panel appears only after finish, and a failure reaches
        // the caller only as cancel.
        VodInfoRouter.call().startRouting(act, urls, "", "", new VodInfoRouter.Event() {
            @Override
            public void finish(ArrayList<String> fileNameList, String vodDate, String userURL) {
                showList(act, fileNameList, resid_flVodFileList, resid_tvVodFileListText, event);
            }

            @Override
            public void failed(String errorMsg) {
                event.cancel(errorMsg);
            }
        });
    }

    private void showList(Activity act, ArrayList<String> files, int resid_flVodFileList, int resid_tvVodFileListText, final Event event) {
        final FrameLayout panel = (FrameLayout) act.findViewById(resid_flVodFileList);
        TextView title = (TextView) act.findViewById(resid_tvVodFileListText);
        title.setText("VOD 목록 (" + files.size() + ")");

        // Read once here, and the adapter keeps this index for the life of the list.
        final int disabled = event.disableItem();
        final ListView list = new ListView(act);
        list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, files) {
            @Override
            public boolean isEnabled(int position) {
                // A disabled row takes no clicks, so selected never reports this index.
                return position != disabled;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // The disabled row is drawn in the dim color, and every other row in opaque white.
                row.setTextColor(position == disabled ? 0xFF90A4AE : 0xFFFFFFFF);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The panel is closed first, then the chosen index is reported.
                close(panel, list);
                event.selected(position);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the title calls neither selected nor cancel.
                close(panel, list);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Offsets the list by the title's layout height, so the title stays visible above it and
        // can still be tapped.
        params.topMargin = title.getLayoutParams().height;
        panel.addView(list, params);
        panel.setVisibility(View.VISIBLE);
    }

    private void close(FrameLayout panel, ListView list) {
        // Removing the list lets the next showList add a fresh one without stacking lists in the
        // panel.
        panel.removeView(list);
        panel.setVisibility(View.GONE);
    }
}

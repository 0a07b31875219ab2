/*
 * Inflates the online subtitle layout and publishes its list, empty-message text and loading
 * spinner as static fields for other code to fill and toggle. The spinner starts visible each time
 * the view is created.
 */
package com.elvanex.movie.View.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.github.ybq.android.spinkit.SpinKitView;

public class SubtitleOnlineFragment extends Fragment {
    public static RecyclerView rccSubtitle;
    public static TextView textView;
    public static SpinKitView rlv_sub_loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subtitle_online, container, false);
        rlv_sub_loading = (SpinKitView) view.findViewById(R.id.rlv_sub_loading);
        rccSubtitle = (RecyclerView) view.findViewById(R.id.rccSubtitle);
        textView = (TextView) view.findViewById(R.id.tv_nothing);
        rlv_sub_loading.setVisibility(View.VISIBLE);
        // Pointing focus-down at the list itself keeps D-pad down presses from moving focus out of
        // the list.
        rccSubtitle.setNextFocusDownId(R.id.rccSubtitle);
        return view;

    }
}

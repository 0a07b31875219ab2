/*
 * Inflates the movie information panel and stores its text views and its three flow layouts for
 * genres, directors and stars in static fields. Code outside the fragment fills them through the
 * class, since nothing here sets their content.
 */
package com.elvanex.movie.View.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanex.movie.R;

import org.apmem.tools.layouts.FlowLayout;

public class Fragment_Information extends Fragment {
    /**
     * These fields are static, so each onCreateView replaces them with the views of the newest
     * instance, and writes through them go to the panel inflated last.
     */
    public static TextView tvRating, tvDuration, tvQuality, tvDescription, tvTitle, tvReleaseDay;
    /**
     * FlowLayout wraps its children onto a new line when the row's width runs out, which fits name
     * lists of varying length.
     */
    public static FlowLayout lnrStar,lnrDirector,lnrGenres;
    LinearLayout lnrLayout;
    RelativeLayout rltLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's own layout_ attributes are not applied at inflate time;
        // the fragment framework attaches the returned view afterwards.
        View view = inflater.inflate(R.layout.fragment_information_news, null);

        lnrLayout = (LinearLayout) view.findViewById(R.id.lnrLayout);
        rltLayout = (RelativeLayout) view.findViewById(R.id.rltLayout);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvRating = (TextView) view.findViewById(R.id.tvRating);
        tvDuration = (TextView) view.findViewById(R.id.tvDuration);
        tvReleaseDay = (TextView) view.findViewById(R.id.tvReleaseDay);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        lnrGenres = (FlowLayout) view.findViewById(R.id.lnrGenres);
        lnrDirector = (FlowLayout) view.findViewById(R.id.lnrDirector);
        lnrStar = (FlowLayout) view.findViewById(R.id.lnrStar);
        tvQuality = (TextView) view.findViewById(R.id.tvQuality);

        return view;
    }
}

package com.elvanex.movie.Listener;

public class ViewHolderUtilDownload {
    /**
     * Row click callback passing a year value along with the item position.
     */
    public interface SetOnClickListener {
        void onItemClick(int year, int position);
    }
}

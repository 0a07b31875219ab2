package com.elvanex.movie.Listener;

public class ViewHolderUtilDownload {
    /**
     * Row click callback passing the item position along with an action code.
     */
    public interface SetOnClickListener {
        void onItemClick(int position, int action);
    }
}

/*
 * Click callback for list rows that passes only the clicked item's position.
 */
package com.elvanex.movie.Utils;

public class ViewHolderUtil {
    public interface SetOnClickListener {
        void onItemClick(int position);
    }
}

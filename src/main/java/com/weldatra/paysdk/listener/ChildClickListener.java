/*
 * Callback for a click on a child view, given with its list position.
 */
package com.weldatra.paysdk.listener;

import android.view.View;

public interface ChildClickListener {
    void itemChildClick(View view,int position);
}

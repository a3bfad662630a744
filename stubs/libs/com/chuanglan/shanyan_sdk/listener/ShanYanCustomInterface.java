// Stand-in for the one-key login service (not rebuilt): the click callback of a custom view on its login page.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}

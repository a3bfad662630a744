// Stand-in for the one-key login service (not rebuilt): OneKeyLoginManager calls this on the main thread.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}

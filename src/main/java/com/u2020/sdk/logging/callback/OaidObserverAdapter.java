/*
 * Wraps an OAIDObserver that Tattoo.requestOaid feeds.
 */
package com.u2020.sdk.logging.callback;

import com.u2020.sdk.logging.OAIDObserver;
import com.u2020.sdk.logging.core.SdkCore;

/**
 * 收到 Tattoo 取得的 OAID 后先交给 SdkCore，再转给调用方的 observer。
 */
public class OaidObserverAdapter implements OAIDObserver {
    private final OAIDObserver observer;

    public OaidObserverAdapter(OAIDObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onOaid(String oaid) {
        SdkCore.setOaid(oaid);
        // A null observer throws here, after SdkCore already holds the id.
        observer.onOaid(oaid);
    }
}

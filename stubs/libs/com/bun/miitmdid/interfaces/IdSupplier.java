// Stand-in for the MIIT device-id (OAID) service (not rebuilt): what MdidSdkHelper hands out.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}

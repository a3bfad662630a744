package com.weldatra.paysdk.callback;

/**
 * Login callback given to ValidationLoginDialog.Builder.
 */
public interface ValidationLoginCallback {
}

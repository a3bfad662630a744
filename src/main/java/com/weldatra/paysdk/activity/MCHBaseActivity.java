package com.weldatra.paysdk.activity;

import android.app.Activity;

/**
 * Base of the SDK's screens.
 */
public class MCHBaseActivity extends Activity {
}

// Stand-in for Capacitor's BridgeActivity (npm @capacitor/android), whose AppCompat and AndroidX
// resources Debian's aapt can't link. It is only the Activity that MainActivity extends: no WebView,
// no plugins.
package com.getcapacitor;

import android.app.Activity;

public class BridgeActivity extends Activity {}

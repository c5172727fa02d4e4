// Stand-in for the zxing Android scanner screen: no camera here, it answers at once with what a test put in scanResult.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** The text the next scan "reads"; used once. While null the scan is cancelled. */
    public static String scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scanResult != null) {
            setResult(RESULT_OK, new Intent().putExtra("scanResult", scanResult));
            scanResult = null;
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

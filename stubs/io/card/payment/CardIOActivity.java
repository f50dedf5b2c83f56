/*
 * Stand-in for card.io 3.x's CardIOActivity, the camera card scanner (card.io 3.x is not served, and
 * the served card.io 5 does not load on a JVM): there is no camera here, so every scan ends
 * cancelled.
 */
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public class CardIOActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

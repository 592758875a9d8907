/*
 * Takes the data uri from the intent that started this activity, hands it to UriJumper for
 * routing, then closes itself at once.
 */
package com.soltetor.app.utils.jump;

import android.app.Activity;
import android.os.Bundle;

public class JumpProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UriJumper.handle(this, getIntent().getData());
        finish();
    }
}

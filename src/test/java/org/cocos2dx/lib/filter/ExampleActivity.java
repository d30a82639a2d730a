/*
 * Test activity whose onCreate hands itself to FilterMgr and sends initload, which sets up the
 * state FilterMgrTest checks.
 */
package org.cocos2dx.lib.filter;

import android.app.Activity;
import android.os.Bundle;

//the host's part: a game's activity starts the library
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FilterMgr.getInstance(this).commonCall("initload", "", 0);
    }
}

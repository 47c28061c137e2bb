package com.uzmap.pkg;

import android.app.Activity;

/**
 * Stand-in for the engine's entrance activity, which this machine lacks: the activity that the
 * shortcut bar opens. The real one loads the app's pages.
 */
public class EntranceActivity extends Activity {
}

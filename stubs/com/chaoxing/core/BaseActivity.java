// Stand-in for the maker's core library (com.chaoxing.core), which no registry serves:
// the base of the app's activities, here a plain Activity.
package com.chaoxing.core;

import android.app.Activity;

public class BaseActivity extends Activity {
}

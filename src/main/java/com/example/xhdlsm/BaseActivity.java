/*
 * Empty Activity subclass that adds nothing to Activity.
 */
package com.example.xhdlsm;

import android.app.Activity;

public class BaseActivity extends Activity {
}

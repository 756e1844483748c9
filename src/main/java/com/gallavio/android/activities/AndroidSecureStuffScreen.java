package com.gallavio.android.activities;

import android.app.Activity;

/**
 * Screen of a feature this program does not hold. The class exists only so that the analytics
 * rules can name it; no screen of this program opens it.
 */
public class AndroidSecureStuffScreen extends Activity {
}

package com.renrara.module.common;

import android.app.Activity;

/**
 * The more-functions activity type. home, moreFun and ScanPage only create an instance of it.
 */
public class MoreActivity extends Activity {
}

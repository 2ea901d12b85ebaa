/*
 * Hands creation straight to Activity and adds no behaviour of its own.
 */
package com.renrara.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}

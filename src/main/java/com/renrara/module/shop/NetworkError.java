/*
 * Error screen with a custom title bar, whose back image closes it, a fixed title, and body text
 * taken from the "info" extra of the starting intent.
 */
package com.renrara.module.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrara.android.R;

public class NetworkError extends Activity {
	private ImageView backImageView;
	private TextView titleTextView;
	
	private String message;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Android requires the custom-title feature to be requested before setContentView;
        // setFeatureInt then fills that title with the id_title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 设置标题栏
        setContentView(R.layout.error);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.id_title);
        backImageView = (ImageView)findViewById(R.id.title_back_imageview);
        backImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}	        	
        });
        titleTextView = (TextView)findViewById(R.id.title_textview);
        titleTextView.setText(R.string.title_NetworkError);
        
        Bundle bundle = getIntent().getExtras();
		message = bundle.getString("info");
		
		TextView tv = (TextView)findViewById(R.id.error_info);
		tv.setText(message);
	}
	
}

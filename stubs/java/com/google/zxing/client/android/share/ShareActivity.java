/*
 * Stand-in for com.google.zxing.client.android.share.ShareActivity of zxing's Android app (Barcode
 * Scanner), which no registry serves. The plainest share screen: it encodes this app's link (its about page), or
 * the clipboard's text, as a QR code with zxing core and shows it, so that another phone can scan it.
 */
package com.google.zxing.client.android.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrara.android.R;
import com.renrara.util.CommInfoUtil;

import java.util.Hashtable;

@SuppressWarnings("deprecation")
public final class ShareActivity extends Activity {
	private ImageView imageView;
	private TextView contentsView;
	private Button clipboardButton;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.share);
		setTitle(R.string.share_name);
		imageView = (ImageView) findViewById(R.id.image_view);
		contentsView = (TextView) findViewById(R.id.contents_text_view);
		// Only the app and clipboard buttons are wired here, while zxing's ShareActivity also
		// offers to share a bookmark or a contact.
		findViewById(R.id.app_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCode(CommInfoUtil.getAboutUrl());
			}
		});
		clipboardButton = (Button) findViewById(R.id.clipboard_button);
		clipboardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CharSequence text = clipboard().getText();
				if (text != null && text.length() > 0) {
					showCode(text.toString());
				}
			}
		});
		showCode(CommInfoUtil.getAboutUrl());
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean hasText = clipboard().hasText();
		clipboardButton.setEnabled(hasText);
		clipboardButton.setText(hasText ? R.string.button_share_clipboard : R.string.button_clipboard_empty);
	}

	private ClipboardManager clipboard() {
		return (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private void showCode(String text) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			// The QR code is encoded and drawn on this screen itself, whereas zxing's
			// ShareActivity passes the text to its EncodeActivity in an intent.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			imageView.setImageBitmap(bitmap);
			contentsView.setText(text);
		} catch (WriterException e) {
			Toast.makeText(this, R.string.msg_encode_contents_failed, Toast.LENGTH_SHORT).show();
		}
	}
}

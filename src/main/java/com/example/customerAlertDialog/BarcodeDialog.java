/*
 * Builds a title-less dialog that shows a child's name and, when a code string is present, a QR
 * image encoded from that string with ZXing. The caller shows the dialog.
 */
package com.example.customerAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararen.kidproject.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 设备二维码及孩子名字，由调用者 show()
 */
public class BarcodeDialog extends Dialog {

	public BarcodeDialog(Context context, String qrCode, String did,
			String simCode, String nameOfKid, Activity activity) {
		super(context);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_barcode);
		((TextView) findViewById(R.id.barcode_name)).setText(nameOfKid);
		// 二维码尚未获取时不画图
		if (qrCode == null || qrCode.length() == 0) {
			return;
		}
		try {
			// Asks for 400×400 pixels. The matrix's own width and height are read back below
			// rather than assumed.
			BitMatrix matrix = new QRCodeWriter().encode(qrCode,
					BarcodeFormat.QR_CODE, 400, 400);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Fills the pixels row by row at index y*width+x, so with width 400 the point
					// x=3, y=2 lands at 803. Set modules become black and all others white.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
							: Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height,
					Bitmap.Config.ARGB_8888);
			((ImageView) findViewById(R.id.barcode_image)).setImageBitmap(bitmap);
		} catch (WriterException e) {
			// If encoding fails, no bitmap is set, but the name set above still shows.
			e.printStackTrace();
		}
	}
}

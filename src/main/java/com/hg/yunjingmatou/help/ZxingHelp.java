package com.hg.yunjingmatou.help;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/** QR codes: read from a picture, draw in a colour, put a logo in the middle. */
public class ZxingHelp {

	/** QR colours by the saved "ewm_color" index (same table as the QR editing screen). */
	public static int[] colors = { 0xff000000, 0xff555555, 0xffee4854, 0xfff4831d };

	/** The QR code in the picture, null when there is none. */
	public static Result parseQRcodeBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
		} catch (Exception e) {
			return null;
		}
	}

	/** A size x size QR code of the text, dark modules in the colour on white; null on failure. */
	public static Bitmap createQRImage(String text, int size, int color) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			int w = m.getWidth();
			int h = m.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = m.get(x, y) ? color : 0xffffffff;
				}
			}
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}
	}

	/** A copy of the QR code with the logo, scaled to a fifth of its width, in the middle. */
	public static Bitmap addLogo(Bitmap qr, Bitmap logo) {
		if (qr == null || logo == null) {
			return qr;
		}
		int w = qr.getWidth();
		int h = qr.getHeight();
		int lw = Math.max(1, w / 5);
		int lh = Math.max(1, logo.getHeight() * lw / Math.max(1, logo.getWidth()));
		Bitmap small = Bitmap.createScaledBitmap(logo, lw, lh, true);
		Bitmap out = qr.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(small, (w - lw) / 2f, (h - lh) / 2f, null);
		return out;
	}
}

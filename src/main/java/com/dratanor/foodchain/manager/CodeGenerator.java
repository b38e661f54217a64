/*
 * Encodes text with zxing's MultiFormatWriter into a bit matrix and copies that into an ARGB_8888
 * Bitmap, one pixel per matrix cell: set cells become black and clear cells white.
 */
package com.dratanor.foodchain.manager;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Draws a barcode, such as the QR code of a card number or a used coupon, with zxing.
 */
public class CodeGenerator {

	/**
	 * Returns null when the contents cannot be encoded in the format.
	 */
	public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHintType, ?> hints) {
		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
		} catch (WriterException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		// The sizes are taken from the matrix, not from the arguments, because the writer can
		// return a larger matrix than the size asked for.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Pixels are stored row by row: (x, y) goes to index y * w + x, so in a 3-wide matrix the
		// cell (2, 1) lands at index 5.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}

/*
 * Sprite holds a bitmap together with its position, scale, rotation and color. The scale setters
 * turn the bitmap's own size into the pixel width and height, and loadImage decodes an asset into
 * a bitmap, returning null when reading fails.
 */
package com.bellevio.bellevio;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Sprite {
	public int x = 0 , y = 0, width, height;
	public float scal_x, scal_y;
	public float rotate;
	public Bitmap bmp;
	public int color;
	
	/**
	 * The width and height stay 0 until one of the size setters runs.
	 */
	public Sprite() {
		scal_x = 1; scal_y = 1;
		rotate = 0;		
	}
	
	/**
	 * Needs bmp set first. For example, a 100-pixel-wide bitmap at scale 1.5 gives width 150.
	 */
	public void setScale(float scx, float scy) {
		scal_x = scx;
		scal_y = scy;
		
		width = (int)(scal_x*bmp.getWidth());
		height = (int)(scal_y*bmp.getHeight());
	}
	
	public void setSize(int w, int h) {
		float scx = w*1.0f/bmp.getWidth();
		float scy = h*1.0f/bmp.getHeight();
		
		setScale(scx, scy);
	}
	
	/**
	 * Applies one factor to both axes, so the height follows the aspect ratio.
	 */
	public void setSizeW(int w) {
		float sc = w*1.0f/bmp.getWidth();
		
		setScale(sc, sc);
	}
	
	public void free() {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}
	
	public static Bitmap loadImage(AssetManager ass, String filename) {
		Bitmap bitmap = null;
		
		Options opts = new Options();
		// RGB_565 has no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		try {
			InputStream is = ass.open(filename);
			BufferedInputStream buffer = new BufferedInputStream(is);
	
			Bitmap tmp_bmp = BitmapFactory.decodeStream(buffer, null, opts);
			buffer.close();
		
			bitmap = tmp_bmp;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
}

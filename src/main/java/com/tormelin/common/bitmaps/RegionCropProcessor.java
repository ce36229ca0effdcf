/*
 * Copies the rectangle given by left, top, width and height into a new ARGB_8888 bitmap and
 * darkens bright channels. Any channel above 0x80 drops to three quarters (200 becomes 150), while
 * 128 and below stay as they are. The source is not recycled.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Color;

public class RegionCropProcessor implements BitmapProcessor
{ 
	private int left, top;
	int width, height;
	
	
	
	public RegionCropProcessor(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.height = height;
		this.width = width;
	}




	@Override
    public Bitmap process(Bitmap b)
    {
		// Clipping writes to the fields, so the smaller size carries over to later calls. For
		// example, top 100 and height 500 on a 400-pixel-high bitmap leave height at 300.
		if (top + height > b.getHeight()) {
			height =  b.getHeight() - top;
		}
		
		if (left + width > b.getWidth()) {
			width =  b.getWidth() - left;
		}
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组
		
		int color = 0;
		int red = 0;
		int green = 0;
		int blue = 0;
		
		// With a stride equal to width, the rows are packed one after another from index 0, which
		// the flat loop relies on.
		b.getPixels(pixels, 0, width, left, top, width, height);
		
		for (int i = 0; i < width*height; i++)
        {
        	color = pixels[i];

			red = Color.red(color);
			if (red > 0x80) 
				red = red * 3/4;
			
			
			green = Color.green(color);
			if (green > 0x80) 
				green = green * 3/4;
			
			blue = Color.blue(color);
			if (blue > 0x80) 
				blue = blue * 3/4;
			
			color = Color.argb(Color.alpha(color), red, green, blue);
			pixels[i] = color;
        }
        
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        
        return bmp;
    }
    
}

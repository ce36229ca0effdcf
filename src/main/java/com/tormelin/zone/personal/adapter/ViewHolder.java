/*
 * Holds per-row state that the image loader and the list adapters share: the list and position of
 * the row, its image view and URL, whether a drawable has been shown, a pull callback, and the
 * image's type, shape and corner radius. The constructors fill different subsets of these fields
 * and leave the rest at their defaults.
 */
package com.tormelin.zone.personal.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.common.ScreenSize;
import com.tormelin.common.data.IDrawablePullover;

public class ViewHolder {

    public static final int TYPE_AVATAR = 1001;

    public AbsListView absListView;
    public int position;
    public ImageView imageView;
    /**
     * Starts false unless a constructor passes true.
     */
    public boolean isDrawableShowed;
    public String imageUrl;
    public IDrawablePullover.PullCallback pullDrawableListener;

    public int imageType;//当前Drawable的类型，如头像，书籍或者其他
    /**
     * Defaults to a 0×0 size; only the full constructor replaces it.
     */
    public ScreenSize imageShape = new ScreenSize(0, 0);//Drawable的形状
    /**
     * Corner radius in pixels; 0 means square corners.
     */
    public int imageRoundPx = 0;//圆角
	
	public ViewHolder(){
	}
	
	public ViewHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed, String imageUrl){
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}
	
	public ViewHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed, 
			String imageUrl, int imageType, ScreenSize imageShape, int imageRoundPx){
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
		this.imageType = imageType;
		this.imageShape = imageShape;
		this.imageRoundPx = imageRoundPx;
	}

	/**
	 * absListView stays null and position stays 0 with this constructor.
	 */
	public ViewHolder(ImageView imageView, boolean isDrawableShowed, String imageUrl){
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}
}

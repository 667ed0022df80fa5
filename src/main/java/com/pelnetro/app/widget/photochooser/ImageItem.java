/*
 * One image in an album, with its ids, paths, size, modification time and a selection flag. It can
 * be serialized, and it sorts newest first.
 */
package com.pelnetro.app.widget.photochooser;

import java.io.Serializable;

/**
 * 媒体库中相册文件夹中的图片
 */
public class ImageItem implements Serializable,Comparable<ImageItem> {
	private static final long serialVersionUID = 1L;
	/**
	 * Apart from bucketName, this is the only field that can change after construction.
	 */
	private boolean isSelected = false;// 是否被选中
	private String imageId = "";// 图片ID
	private String bucketId = "";// 相册文件夹ID
	private String bucketName = "";// 相册文件夹名称
	private String imagePath = "";// 图片路径
	private String thumbnailPath = "";// 缩略图路径
	private long size = 0;//文件大小
	private long modifyTime = 0;//文件改动时间

	public ImageItem() {
		super();
	}

	/**
	 * bucketName is not set here and stays "" until setBucketName is called.
	 */
	public ImageItem(String imageId, String thumbnailPath,
			String imagePath, String bucketId,long size,long modifyTime) {
		this.imageId = imageId;
		this.imagePath = imagePath;
		this.thumbnailPath = thumbnailPath;
		this.bucketId = bucketId;
		this.size=size;
		this.modifyTime=modifyTime;
	}

	public String getImageId() {
		return imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getBucketId() {
		return bucketId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public long getSize() {
		return size;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
	
	public long getModifyTime() {
		return modifyTime;
	}
	
	
	/**
	 * Two items are equal when both imagePath and imageId match. The selection flag, size and
	 * times are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this==obj){
			return true;
		}
		if(!(obj instanceof ImageItem)){
			return false;
		}
		ImageItem item=(ImageItem)obj;
		if(imagePath.equals(item.getImagePath())&&imageId.equals(item.getImageId())){
			return true;
		}
		return false;
	}
	@Override
	public int	compareTo(ImageItem another){
		
		// The result is descending by modifyTime. If this item has 100 and another has 300, the
		// result is 200, so this item sorts after the newer one.
		return (int) (another.getModifyTime()-this.getModifyTime());
	}
}

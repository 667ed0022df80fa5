/*
 * One media-library album, holding its id, its name and its list of images.
 */
package com.pelnetro.app.widget.photochooser;

import java.util.List;

/**
 * 媒体库中相册文件夹列表
 * 
 */
public class ImageBucket {
  private String bucketName;
  private String bucketId;
  private List<ImageItem> imageList;
  
	public String getBucketId() {
		return bucketId;
	}
	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}
	public String getBucketName() {
		return bucketName;
	}

	/**
	 * Reports 0 when no list has been set, instead of failing.
	 */
	public int getCount() {
		return null!=imageList?imageList.size():0;
	}

	public List<ImageItem> getImageList() {
		return imageList;
	}
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	public void setImageList(List<ImageItem> imageList) {
		this.imageList = imageList;
	}
	/**
	 * Images are silently dropped until setImageList supplies a list, so that call must come
	 * first.
	 */
	public void addImage(ImageItem imageItem){
		if(null!=imageList){
			imageList.add(imageItem);
		}
	}
}

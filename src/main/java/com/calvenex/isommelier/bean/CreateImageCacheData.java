package com.calvenex.isommelier.bean;

/**
 * Reply of the image upload: the cached image's URL in image.
 */
public class CreateImageCacheData extends BaseApiData {

	private static final long serialVersionUID = -3506962170651233197L;
	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}

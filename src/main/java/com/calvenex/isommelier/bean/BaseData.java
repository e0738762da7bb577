package com.calvenex.isommelier.bean;

/**
 * Base of the older reply beans (AddWineData, CameraSearchData); holds status and msg like
 * BaseApiData.
 */
public class BaseData extends BaseApiData {

	private static final long serialVersionUID = -2236458154330192364L;
}

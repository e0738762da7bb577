package com.calvenex.isommelier.bean;

/**
 * Reply of saving a decant record: the new record's id.
 */
public class DecantRecordResult extends BaseApiData {

	private static final long serialVersionUID = -6650157224873020145L;
	private String decant_record_id;

	public String getDecant_record_id() {
		return decant_record_id;
	}

	public void setDecant_record_id(String decant_record_id) {
		this.decant_record_id = decant_record_id;
	}
}

/*
 * Adds the verify_code string from the reply to the shared status and msg fields; the field name
 * matches the reply key.
 */
package com.calvenex.isommelier.bean;

/**
 * Reply of the verification-code request (forgotten password).
 */
public class GetVerificationCode extends BaseApiData {

	private static final long serialVersionUID = 8121530958431761390L;
	private String verify_code;

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}
}

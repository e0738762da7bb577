/*
 * Holds the text encoding name and the key names used for request and response fields such as
 * ReqData, ReqType, RespCode, RespData, Token and PublicKey.
 */
package com.calvenex.isommelier.security;

public class ApiConst {	
	public static final String CHARSET_UTF8 = "UTF-8";
	
	public static final String PUBLICKEY = "PublicKey";
	
	public static final String TOKEN = "Token";
	
	public static final String MESSAGE = "Message";
	
	public static final String RESPDATA = "RespData";
	
	public static final String RESPCODE = "RespCode";
	
	public static final String REQDATA = "ReqData";
	
	public static final String REQTYPE = "ReqType";
	
	public static final String SESSION_KEY = "Key";
	
	public static final String CONSULT_KEY = "YOUR_CONSULT_KEY";
}

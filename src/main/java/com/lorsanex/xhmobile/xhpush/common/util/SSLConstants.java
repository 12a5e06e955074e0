/*
 * Default names for SSL setup: the key manager algorithm, the TLS protocol and the JCEKS keystore
 * type.
 */
package com.lorsanex.xhmobile.xhpush.common.util;

public class SSLConstants {

	public static final String DEFAULT_ALGORITHM = "SunX509";
	public static final String DEFAULT_STRINGPROTOCOL = "TLS";


	/**
	 * Unlike the two defaults above, these fields are not final, so any code can reassign them
	 * while the program runs.
	 */
	public static String ALGORITHM_TYPE_JCEKS = "jceks";
	public static String SSLCONTEXT_PROTOCOL_TLS = "TLS";




}

/*
 * String constants naming cloud and beta settings: a domain name and logged state for each, plus a
 * beta email.
 */
package com.pelsania.cronoapp.konotor;

public class KonoConst
{
	public static final String CLOUD_DOMAIN_NAME = "cloud_domain_name";
	public static final String CLOUD_LOGGED =  "cloud_logged";
	public static final String BETA_DOMAIN_NAME = "beta_domain_name";
	public static final String BETA_LOGGED =  "beta_logged";
	public static final String BETA_EMAIL = "beta_email";
}

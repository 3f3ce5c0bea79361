/*
 * Holds the base URLs for the mobile app server. The fields are public static but not final, so
 * any code can reassign them.
 */
package com.brirovo.SesameStreet.httpconnection;

public class Cons {

	public static String COMMUNITY_URL_FEE = "https://app.portal.example/mobileapp/";
	public static String POST_DIARY_ATTACHMENT = "http://app.portal.example/mobileapp/post_diary/";
	public static String POST_DIARY_COMMENT = "http://app.portal.example/mobileapp//postcomment/";

	public static String POST_ATOM_DATA = "http://app.portal.example/mobileapp/save_payment_gateway/";
}

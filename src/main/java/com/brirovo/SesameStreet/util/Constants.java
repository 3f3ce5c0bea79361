/*
 * Groups string keys by use: CATEGORY holds the category values that returnNotificationID also
 * matches, and PARCEL holds extra names.
 */
package com.brirovo.SesameStreet.util;

public class Constants {
	
	public interface CATEGORY{
		String DIARY = "diary";
		String NOTICE = "notice";
		String LEARNINGPLAN = "curriculum";
		String CALENDER = "field_institute_event";
		String MAGICALMOMENTS = "magical_moments";
		String CLASSWORK = "class_work";
	}
	
	public interface PARCEL{
		String URL = "url";
		String CHILD_NAME = "child_name";
		String CHILD_NID = "child_nid";
	}
}

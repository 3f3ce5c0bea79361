/*
 * Lists the six notification categories as enum constants.
 */
package com.brirovo.SesameStreet.util;

public class EnumFactory {

	public enum Category {
		DIARY, NOTICE, CALENDER, CLASSWORK, LEARNINGPLAN, MAGICALMOMENTS
	}
}

package com.brivofen.ncifaren.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void specialCharactersThatLoginRefuses() {
		assertTrue(StringUtil.checkSpecialchar("a<b"));
		assertTrue(StringUtil.checkSpecialchar("a+b"));
		assertTrue(StringUtil.checkSpecialchar("a\\b"));
		assertTrue(StringUtil.checkSpecialchar("f()"));
		assertFalse("a token is a whole substring", StringUtil.checkSpecialchar("f(x)"));
		assertFalse(StringUtil.checkSpecialchar("zhang_san-01"));
		assertFalse(StringUtil.checkSpecialchar(""));
		assertTrue(StringUtil.checkSpecialchar_pwd("ab'c"));
		assertTrue(StringUtil.checkSpecialchar_pwd("a--b"));
		assertTrue(StringUtil.checkSpecialchar_pwd("a;b"));
		assertFalse(StringUtil.checkSpecialchar_pwd("a-b<c>&%"));
		assertFalse(StringUtil.checkSpecialchar_pwd(null));
	}

	@Test
	public void subStringCountsChineseAsThreeBytesAndPadsWithDots() {
		assertEquals("ab...", StringUtil.getSubString("ab中d", 5));
		assertEquals("ab中", StringUtil.getSubString("ab中", 5));
		assertEquals("abcd", StringUtil.getSubString("abcd", 4));
		assertEquals("ab..", StringUtil.getSubString("abcdef", 4));
		assertEquals("a.", StringUtil.getSubString("a中", 2));
		assertEquals("", StringUtil.getSubString("", 3));
		assertNull(StringUtil.getSubString(null, 3));
	}

	@Test
	public void numbersFormattedAndParsedWithTheirDefaults() {
		assertEquals("3.14", StringUtil.double2String(3.14159, 2));
		assertEquals("2.5", StringUtil.double2String(2.5, 2));
		assertEquals("3", StringUtil.double2String(3.4, -1));
		assertEquals("1.2", StringUtil.formattingDoubleString("1.23", 1, 9));
		assertEquals("9", StringUtil.formattingDoubleString("x", 0, 9));
		assertEquals("0", StringUtil.formattingDoubleString("", 0, 9));
		assertEquals(0, StringUtil.parseInt(""));
		assertEquals(12, StringUtil.parseInt("12"));
		assertEquals(7, StringUtil.parseInt("x", 7));
		assertEquals(7, StringUtil.parseInt(null, 7));
		assertEquals(0, StringUtil.parseDouble("", 5), 0);
		assertEquals(5, StringUtil.parseDouble("x", 5), 0);
		assertEquals(0, StringUtil.parseDouble("x"), 0);
		assertEquals(1.5, StringUtil.parseDouble("1.5"), 0);
	}

	@Test(expected = NumberFormatException.class)
	public void parseIntWithoutDefaultThrowsOnText() {
		StringUtil.parseInt("x");
	}

	@Test
	public void equalsAndCompareToTakeNullAsEmpty() {
		assertTrue(StringUtil.equals(null, ""));
		assertTrue(StringUtil.equals("a", "a"));
		assertFalse(StringUtil.equals("a", null));
		assertEquals(0, StringUtil.compareTo(null, ""));
		assertEquals(3, StringUtil.compareTo("D", "A"));
		assertEquals(-1, StringUtil.compareTo(null, "a"));
	}
}

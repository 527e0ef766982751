/*
 * Tests PasswordUtils. filterText returns null when it accepts the text; otherwise it returns a
 * message about the first rejected character, so in "ab c*" the space is reported and not the
 * star. validateComplex demands more kinds of characters at each level: digits at the lowest
 * level, then letters with digits, then an upper-case letter, then a special character. A level
 * outside the four constants gives false.
 */
package com.dornemex.infrastructure.utils;

import static com.dornemex.infrastructure.utils.PasswordUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordUtilsTest {

	@Test
	public void filterTextAcceptsPrintableTextAndNamesFirstRejectedCharacter() {
		assertNull(filterText("Abc1,!~"));
		assertEquals("请设置过滤字符串", filterText(""));
		assertEquals("不能存在空格", filterText("ab c*"));
		assertEquals("不能存在*", filterText("a*"));
		assertEquals("不能存在尖括号", filterText("a>"));
		assertEquals("不能存在[\\]符号", filterText("a\\"));
		assertEquals("不能存在斜杠", filterText("a/"));
		assertEquals("不支持的符号:{", filterText("a{"));
		// Any character outside the accepted printable set, a Chinese one included, is named in
		// the message.
		assertEquals("不支持的符号:密", filterText("密"));
	}

	@Test
	public void validateComplexChecksEachLevel() {
		assertTrue(validateComplex("123", LEVEL_01_LOW));
		assertFalse(validateComplex("ABC", LEVEL_01_LOW));
		assertTrue(validateComplex("abc1", LEVEL_02_MEDIUM));
		assertFalse(validateComplex("abcd", LEVEL_02_MEDIUM));
		assertTrue(validateComplex("Abc1", LEVEL_03_HIGH));
		assertFalse(validateComplex("abc1", LEVEL_03_HIGH));
		assertTrue(validateComplex("Abc1!", LEVEL_04_VERY_HIGH));
		assertFalse(validateComplex("Abc1", LEVEL_04_VERY_HIGH));
		assertFalse(validateComplex("Abc1!", 5));
	}

	@Test
	public void commaCountsAsSpecialCharacterForLevelFour() {
		// A comma meets the special character requirement of the top level.
		assertTrue(validateComplex("Abc1,", LEVEL_04_VERY_HIGH));
	}
}

/*
 * Checks that an amount in fen becomes yuan text with exactly two decimals, keeping trailing zeros
 * such as "1.50".
 */
package com.dornemex.infrastructure.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyUtilsTest {

	@Test
	public void scalesFenToYuanWithTwoDecimals() {
		assertEquals("123.45", MoneyUtils.scaleYuan2Accuracy(12345));
		assertEquals("1.50", MoneyUtils.scaleYuan2Accuracy(150));
		assertEquals("1.00", MoneyUtils.scaleYuan2Accuracy(100));
	}
}

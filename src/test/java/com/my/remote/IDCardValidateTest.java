/*
 * Unit checks of EdittextUtil.IDCardValidate on 18-character identity numbers.
 */
package com.my.remote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.remote.utils.EdittextUtil;

import org.junit.Test;

public class IDCardValidateTest {
	@Test
	public void idNumberNeedsItsCheckDigitAndLength() throws Exception {
		assertTrue(EdittextUtil.IDCardValidate("11010519491231002X"));
		// This differs from the valid number only in its final check character; the next is one
		// character short.
		assertFalse(EdittextUtil.IDCardValidate("110105194912310021"));
		assertFalse(EdittextUtil.IDCardValidate("11010519491231002"));
	}
}

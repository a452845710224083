/*
 * Checks PVDate0's packing of a date into one int and back, and its month lengths.
 */
package pv.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class PVDate0Test
{
	@Test
	void packsAndUnpacks()
	{
		Calendar c = new GregorianCalendar(2024, Calendar.DECEMBER, 31);
		int n = PVDate0.pack0(c);
		// The year sits from bit 9 up, the zero-based month in bits 5 to 8 and the day in the low
		// 5: 2024 × 512 + 11 × 32 + 31 = 1036671.
		assertEquals(2024 << 9 | 11 << 5 | 31, n);
		assertEquals(n, PVDate0.pack(c.getTime()));
		assertEquals(c.getTime(), PVDate0.unpack(n));
		assertEquals(c, PVDate0.unpack0(n));
		// Null packs to 0, and 0 unpacks to null.
		assertEquals(0, PVDate0.pack(null));
		assertNull(PVDate0.unpack(0));
	}

	@Test
	void maxDayKnowsLeapYears()
	{
		assertEquals(29, PVDate0.maxDay(2024, 1));
		assertEquals(28, PVDate0.maxDay(2023, 1));
		// 1900 is divisible by 100 but not 400, so it is not a leap year; month 1 is February.
		assertEquals(28, PVDate0.maxDay(1900, 1));
		assertEquals(30, PVDate0.maxDay(2023, 10));
		assertEquals(31, PVDate0.maxDay(2023, 11));
	}
}

/*
 * Checks the number rules through public calls only. It covers half-up rounding at a chosen scale,
 * clock text that rounds to its last unit, and the sign of whole and fractional parts. It also
 * covers angle reduction, plain-decimal printing, and the exceptions for unparseable text and
 * non-finite results.
 */
package Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The number rules that every form's result rests on. */
public class FixedDecimalTest {

    /**
     * Parses in base 10 through FixedDecimal.parse, so malformed text throws from this helper
     * itself.
     */
    private static FixedDecimal d(String s) {
        return FixedDecimal.parse(s, 10);
    }

    @Test
    public void roundKeepsTheScaleAndHalvesAwayFromZero() {
        assertEquals("3", FixedDecimal.round(d("2.5"), 0).toString());
        assertEquals("-3", FixedDecimal.round(d("-2.5"), 0).toString());
        assertEquals("11.5", FixedDecimal.round(d("11.46"), 10).toString());
        // 2.675 has no exact binary form; the result shows that round works from the decimal text
        // of the double.
        assertEquals("2.68", FixedDecimal.round(d("2.675"), 100).toString());
        assertEquals("1.766", FixedDecimal.round(d("1.76552"), 1000).toString());
        // -0.004 at scale 100 rounds to 0.00, and equalTo compares it as the double zero.
        assertTrue(FixedDecimal.round(d("-0.004"), 100).equalTo(FixedDecimal.ZERO));
    }

    @Test
    public void formatTimeRoundsToTheLastUnitShown() {
        assertEquals("0:30:00", FixedDecimal.formatTime(d("0.5"), 3));
        assertEquals("2:00", FixedDecimal.formatTime(d("1.9999"), 2));
        // 0.02462 h is 88.632 s; it rounds to 89 s before it is split into 1 min 29 s.
        assertEquals("0:01:29", FixedDecimal.formatTime(d("0.02462"), 3));
        assertEquals("-1:15", FixedDecimal.formatTime(d("-1.25"), 2));
        assertEquals("26:06", FixedDecimal.formatTime(d("26.1"), 2));
    }

    @Test
    public void wholeAndFractionalPartsOfNegativesKeepTheSign() {
        assertEquals("-33", FixedDecimal.integerPart(d("-33.52")).toString());
        assertEquals("-0.52", FixedDecimal.round(FixedDecimal.fractionalPart(d("-33.52")), 100).toString());
        // The expected value treats "-33.52" as 33 degrees 52 minutes with the sign on the whole
        // angle: -(33 + 52/60) = -33.8667.
        assertEquals("-33.8667", FixedDecimal.round(GeodeticMath.parseAngle("-33.52"), 10000).toString());
        assertEquals("350", FixedDecimal.normalizeDegrees(d("-10")).toString());
        assertEquals("0", FixedDecimal.normalizeDegrees(d("720")).toString());
    }

    @Test
    public void toStringIsPlainDecimal() {
        assertEquals("294", d("294.0").toString());
        assertEquals("0", d("-0").toString());
        assertEquals("0.0000001", d("1e-7").toString());
        assertEquals("6200000.123", d("6200000.123").toString());
        // After negation the double is -0.30000000000000004; the 15-digit rounding in toString
        // prints it as -0.3.
        assertEquals("-0.3", d("0.1").add(d("0.2")).multiply(-1L).toString());
    }

    @Test
    public void badTextAndNonFiniteResultsThrow() {
        // Empty text, letters and a comma as decimal separator must all be rejected by parsing.
        String[] bad = { "", "abc", "1,5" };
        for (int i = 0; i < bad.length; i++) {
            try {
                d(bad[i]);
                fail(bad[i]);
            } catch (NumberFormatException e) {
                // the forms' catch shows the error text
            }
        }
        try {
            FixedDecimal.ONE.divide(0L);
            fail("divide by zero");
        } catch (ArithmeticException e) {
        }
        try {
            FixedDecimal.sqrt(d("-1"));
            fail("sqrt of a negative");
        } catch (ArithmeticException e) {
        }
        try {
            FixedDecimal.asin(d("1.5"));
            fail("asin beyond 1");
        } catch (ArithmeticException e) {
        }
    }
}

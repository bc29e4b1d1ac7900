/*
 * Wraps a double in an immutable number type and builds each instance through one private
 * constructor, so NaN or an infinite value becomes an ArithmeticException at the point where it
 * arises. That covers division by zero and Math functions used outside their domain. Arithmetic
 * and the Math wrappers return new instances, and comparisons read the raw double. Static helpers
 * round to a decimal scale, split a value into whole and fractional parts and reduce angles into 0
 * to 360. Other helpers print a value as a plain decimal or as h:mm or h:mm:ss clock text.
 */
package Navigation;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Decimal number used by every calculation of the program. The value is a double; a result that
 * is not a finite number throws ArithmeticException, which the forms turn into their error text.
 */
public final class FixedDecimal {

    /**
     * value is final and every operation returns a new instance, so these shared constants can be
     * used directly as operands and never change.
     */
    public static final FixedDecimal ZERO = new FixedDecimal(0L);
    public static final FixedDecimal ONE = new FixedDecimal(1L);
    public static final FixedDecimal PI = new FixedDecimal(Math.PI);
    public static final FixedDecimal TWO_PI = new FixedDecimal(2 * Math.PI);
    public static final FixedDecimal QUARTER_PI = new FixedDecimal(Math.PI / 4);
    // ускорение свободного падения, м/с2
    public static final FixedDecimal GRAVITY = new FixedDecimal(981L, -2L);

    private final double value;

    public FixedDecimal() {
        this(0L);
    }

    public FixedDecimal(long value) {
        this((double) value);
    }

    // mantissa * 10^exponent: (1609344L, -6L) is 1.609344
    public FixedDecimal(long mantissa, long exponent) {
        // The mantissa is scaled exactly in BigDecimal and converted to double only once, so (981,
        // -2) gives 9.81 with no extra rounding from multiplying by 0.01.
        this(new BigDecimal(mantissa).scaleByPowerOfTen((int) exponent).doubleValue());
    }

    private FixedDecimal(double value) {
        // Every constructor and operation ends here, so a non-finite value is never stored;
        // ONE.divide(0L) and sqrt of -1 both throw at this point.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new ArithmeticException("not a number");
        }
        this.value = value;
    }

    public FixedDecimal add(FixedDecimal x) { return new FixedDecimal(value + x.value); }
    public FixedDecimal add(long x) { return new FixedDecimal(value + x); }
    public FixedDecimal subtract(FixedDecimal x) { return new FixedDecimal(value - x.value); }
    public FixedDecimal subtract(long x) { return new FixedDecimal(value - x); }
    public FixedDecimal multiply(FixedDecimal x) { return new FixedDecimal(value * x.value); }
    public FixedDecimal multiply(long x) { return new FixedDecimal(value * x); }
    public FixedDecimal divide(FixedDecimal x) { return new FixedDecimal(value / x.value); }
    public FixedDecimal divide(long x) { return new FixedDecimal(value / x); }

    public boolean lessThan(FixedDecimal x) { return value < x.value; }
    public boolean lessThan(long x) { return value < x; }
    public boolean greaterThan(FixedDecimal x) { return value > x.value; }
    public boolean greaterThan(long x) { return value > x; }
    public boolean equalTo(FixedDecimal x) { return value == x.value; }
    public boolean equalTo(long x) { return value == x; }

    // plain decimal, 15 significant digits, no trailing zeros, never "-0"
    public String toString() {
        // new BigDecimal reads the exact binary value, and rounding to 15 significant digits drops
        // the binary tail, so 0.1 + 0.2 (0.30000000000000004) prints as 0.3.
        BigDecimal d = new BigDecimal(value).round(new MathContext(15)).stripTrailingZeros();
        // Any zero prints as "0", including -0.0, and toPlainString avoids exponent form, so 1e-7
        // prints as 0.0000001.
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    public static FixedDecimal parse(String text, int radix) {
        // BigDecimal accepts digits with a dot or with exponent notation; "", letters or "1,5"
        // throw NumberFormatException rather than ArithmeticException.
        return new FixedDecimal(new BigDecimal(text).doubleValue());
    }

    // scale 0 - whole, 10 - tenths, 100 - hundredths ...; halves away from zero
    public static FixedDecimal round(FixedDecimal x, long scale) {
        // The number of decimal places is the digit count of scale minus one, so 10 gives 1 and
        // 1000 gives 3, while 0 and 1 give whole numbers.
        int digits = scale <= 1 ? 0 : Long.toString(scale).length() - 1;
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds half up to
        // 2.68 instead of down from its binary value, which lies just below 2.675.
        return new FixedDecimal(BigDecimal.valueOf(x.value).setScale(digits, RoundingMode.HALF_UP).doubleValue());
    }

    // hours (or degrees) as "h:mm" (parts 2) or "h:mm:ss" (parts 3)
    public static String formatTime(FixedDecimal hours, int parts) {
        // unit is the number of last-shown units per hour: 60 minutes for h:mm, 3600 seconds for
        // h:mm:ss.
        long unit = parts == 2 ? 60 : 3600;
        // Rounding to whole units before splitting lets a carry reach the hours: 1.9999 h is
        // 119.994 min, which rounds to 120 and prints 2:00 rather than 1:60.
        long total = round(abs(hours).multiply(unit), 0).toLong();
        // For h:mm, unit / 60 is 1 and the middle field is total % 60 minutes; for h:mm:ss it
        // turns the seconds left after whole hours into minutes. Hours are neither padded nor
        // wrapped, so 26.1 prints 26:06.
        String text = Long.toString(total / unit) + ":" + twoDigits(total % unit / (unit / 60));
        if (parts != 2) {
            text = text + ":" + twoDigits(total % 60);
        }
        // The minus sign is added only when a nonzero amount remains after rounding, so -0.001 h
        // prints 0:00 and not -0:00.
        return (hours.value < 0 && total != 0 ? "-" : "") + text;
    }

    private static String twoDigits(long n) {
        return (n < 10 ? "0" : "") + Long.toString(n);
    }

    private long toLong() {
        // The cast truncates toward zero.
        return (long) value;
    }

    public static FixedDecimal integerPart(FixedDecimal x) {
        // Truncation toward zero turns -33.52 into -33, and fractionalPart then gives -0.52, which
        // keeps the sign of x.
        return new FixedDecimal((double) x.toLong());
    }

    public static FixedDecimal fractionalPart(FixedDecimal x) {
        return x.subtract(integerPart(x));
    }

    public static FixedDecimal normalizeDegrees(FixedDecimal x) {
        // Java's % keeps the sign of the dividend, so -10 stays -10 and the branch below adds 360
        // to give 350.
        double d = x.value % 360;
        // Adding 0.0 turns a -0.0 remainder, as from -720, into 0.0.
        return new FixedDecimal(d < 0 ? d + 360 : d + 0.0);
    }

    public static FixedDecimal abs(FixedDecimal x) { return new FixedDecimal(Math.abs(x.value)); }
    public static FixedDecimal sqrt(FixedDecimal x) { return new FixedDecimal(Math.sqrt(x.value)); }
    public static FixedDecimal exp(FixedDecimal x) { return new FixedDecimal(Math.exp(x.value)); }
    public static FixedDecimal pow(FixedDecimal x, FixedDecimal y) { return new FixedDecimal(Math.pow(x.value, y.value)); }
    public static FixedDecimal pow(FixedDecimal x, long y) { return new FixedDecimal(Math.pow(x.value, y)); }
    public static FixedDecimal sin(FixedDecimal x) { return new FixedDecimal(Math.sin(x.value)); }
    public static FixedDecimal cos(FixedDecimal x) { return new FixedDecimal(Math.cos(x.value)); }
    public static FixedDecimal tan(FixedDecimal x) { return new FixedDecimal(Math.tan(x.value)); }
    public static FixedDecimal asin(FixedDecimal x) { return new FixedDecimal(Math.asin(x.value)); }
    public static FixedDecimal acos(FixedDecimal x) { return new FixedDecimal(Math.acos(x.value)); }
    public static FixedDecimal atan(FixedDecimal x) { return new FixedDecimal(Math.atan(x.value)); }
    public static FixedDecimal atan2(FixedDecimal y, FixedDecimal x) { return new FixedDecimal(Math.atan2(y.value, x.value)); }
    public static FixedDecimal toRadians(FixedDecimal x) { return new FixedDecimal(Math.toRadians(x.value)); }
    public static FixedDecimal toDegrees(FixedDecimal x) { return new FixedDecimal(Math.toDegrees(x.value)); }
}

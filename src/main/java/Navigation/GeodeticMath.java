/*
 * Shifts geodetic coordinates between the Krasovsky and WGS-84 ellipsoids with a Molodensky-style
 * series, and also holds a day-count formula and a degrees-minutes-seconds parser. The latitude
 * and longitude terms compute their corrections in arcseconds from averaged ellipsoid parameters
 * and the shift, rotation and scale constants. The public wrappers divide that by 3600 to get
 * degrees and then either subtract or add it, so the Corrected and Added forms move a point by the
 * same amount in opposite directions. All state is static constants built in declaration order at
 * class load, so each constant appears after the ones it is computed from.
 */
package Navigation;

public final class GeodeticMath {

    /**
     * Holds rho, the number of arcseconds in one radian, as mantissa and power-of-ten exponent;
     * multiplying a radian-sized quantity by it gives arcseconds.
     */
    private static FixedDecimal arcsecConst = new FixedDecimal(206264806247096L,-9L); // 206264.806247096
    
    // Krasovsky constants
    private static final FixedDecimal krasovskyRadius = new FixedDecimal(6378245L);
    /**
     * The flattening is 1 divided by 298.3, written as 2983 with exponent -1.
     */
    private static final FixedDecimal krasovskyFlattening = FixedDecimal.ONE.divide(new FixedDecimal(2983L, -1L));
    /**
     * The squared eccentricity follows from the flattening as e² = 2f - f², the same way as the
     * WGS-84 value below.
     */
    private static final FixedDecimal krasovskyEccentricitySq = krasovskyFlattening.multiply(2L).subtract(krasovskyFlattening.multiply(krasovskyFlattening));
    
    // WGS-84 constants
    private static final FixedDecimal wgs84Radius = new FixedDecimal(6378137L);
    private static final FixedDecimal wgs84Flattening = FixedDecimal.ONE.divide(new FixedDecimal(298257223563L, -9L));
    /**
     * This is the WGS-84 e² = 2f - f², where wgs84Flattening holds f = 1/298.257223563.
     */
    private static final FixedDecimal wgs84EccentricitySq = wgs84Flattening.multiply(2L).subtract(wgs84Flattening.multiply(wgs84Flattening));
    
    // Averaging radius
    private static final FixedDecimal meanSemiMajorAxis = krasovskyRadius.add(wgs84Radius).divide(2L);
    
    // Average of the two eccentricity terms
    private static final FixedDecimal meanEccentricitySq = krasovskyEccentricitySq.add(wgs84EccentricitySq).divide(2L);
    
    /**
     * Holds de2, the WGS-84 e² minus the Krasovsky e², used in the second term of the latitude
     * series.
     */
    private static final FixedDecimal eccentricitySqDelta = wgs84EccentricitySq.subtract(krasovskyEccentricitySq);
    
    // Series coefficients
    private static final FixedDecimal shiftX = new FixedDecimal(2392L, -2L);
    /**
     * The linear shifts are 23.92, -141.27 and -80.9, in the same mantissa-exponent form; they are
     * divided by a radius and multiplied by rho, so they come out as arcseconds.
     */
    private static final FixedDecimal shiftY = new FixedDecimal(-14127L, -2L);
    private static final FixedDecimal shiftZ = new FixedDecimal(-809L, -1L);
    /**
     * Rotations are added directly to arcsecond sums, so they are in arcseconds; rotationX is
     * zero, which makes every term it multiplies vanish.
     */
    private static final FixedDecimal rotationX = FixedDecimal.ZERO;
    private static final FixedDecimal rotationY = new FixedDecimal(35L, -2L);
    private static final FixedDecimal rotationZ = new FixedDecimal(82L, -2L);
    /**
     * The scale difference is -12 × 10^-8; the latitude series multiplies it by rho to get
     * arcseconds.
     */
    private static final FixedDecimal scaleDelta = new FixedDecimal(-12L, -8L);
    
    /**
     * Returns the latitude correction in arcseconds for a point at height zero. Trace at latitude
     * 0 and longitude 0: sinB is 0, so every term holding sinB drops out, M is a(1-e²) ≈ 6335495,
     * and the result is rho·(-80.9)/M + 0.35·(1+e²) ≈ -2.634 + 0.352 ≈ -2.28 arcseconds.
     */
    private static FixedDecimal latitudeTerm(FixedDecimal latDeg, FixedDecimal lonDeg) {
    	FixedDecimal latRadians = FixedDecimal.toRadians(latDeg);
    	FixedDecimal lonRadians = FixedDecimal.toRadians(lonDeg);
    	// meridian and prime vertical radii of curvature
    	FixedDecimal meridianRadius = meanSemiMajorAxis.multiply(FixedDecimal.ONE.subtract(meanEccentricitySq))
    			.divide(FixedDecimal.pow(FixedDecimal.ONE.subtract(meanEccentricitySq.multiply(FixedDecimal.pow(FixedDecimal.sin( latRadians ), 2L))), new FixedDecimal(15L, -1L)));
    	// N is a·(1 - e²sin²B)^(-1/2); its base is the same one that the meridian radius raises to
    	// the power 1.5 in its divisor.
    	FixedDecimal primeVerticalRadius = meanSemiMajorAxis.multiply(FixedDecimal.pow(FixedDecimal.ONE.subtract(meanEccentricitySq.multiply(FixedDecimal.pow(FixedDecimal.sin( latRadians ), 2L))), FixedDecimal.ONE.divide(-2L)));
    	// GOST 51794: dB = ro/(M+H)*(N/a*e2*sinB*cosB*da + (N2/a2+1)*N*sinB*cosB*de2/2 - ...), here with H = 0
    	return arcsecConst.divide(meridianRadius)
    			.multiply(primeVerticalRadius.multiply(meanEccentricitySq).multiply(FixedDecimal.sin( latRadians )).multiply(FixedDecimal.cos( latRadians )).divide(meanSemiMajorAxis).multiply(wgs84Radius.subtract(krasovskyRadius))
    					.add(primeVerticalRadius.multiply(primeVerticalRadius).divide(meanSemiMajorAxis).divide(meanSemiMajorAxis).add(1L)
    							.multiply(primeVerticalRadius).multiply(FixedDecimal.sin( latRadians )).multiply(FixedDecimal.cos( latRadians )).multiply(eccentricitySqDelta).divide(2L))
    					.subtract(FixedDecimal.sin( latRadians ).multiply(shiftX.multiply(FixedDecimal.cos( lonRadians )).add(shiftY.multiply(FixedDecimal.sin( lonRadians )))))
    					.add(shiftZ.multiply(FixedDecimal.cos( latRadians ))))
    			.subtract(rotationX.multiply(FixedDecimal.sin( lonRadians )).multiply(meanEccentricitySq.multiply(FixedDecimal.cos( latRadians.multiply(2L) )).add(1L)))
    			.add(rotationY.multiply(FixedDecimal.cos( lonRadians )).multiply(meanEccentricitySq.multiply(FixedDecimal.cos( latRadians.multiply(2L) )).add(1L)))
    			.subtract(arcsecConst.multiply(scaleDelta).multiply(meanEccentricitySq).multiply(FixedDecimal.sin( latRadians )).multiply(FixedDecimal.cos( latRadians )));
    }
    
    /**
     * Divides the arcsecond term by 3600 to get degrees; with the -2.28 arcseconds at the origin,
     * this returns latitude 0 + 0.000633.
     */
    public static FixedDecimal latitudeCorrected(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        return latDeg.subtract(latitudeTerm(latDeg, lonDeg).divide(3600L));
    }
    
    /**
     * Uses the formula 367y - ⌊7(y + ⌊(m+9)/12⌋)/4⌋ + ⌊275m/9⌋ + d - 730531.5 + h/24. The (m+9)/12
     * part adds one year from month 3 onward, because 12/12 = 1, and adds nothing for months 1 and
     * 2, because 11/12 truncates to 0.
     */
    public static FixedDecimal daysSinceJ2000(FixedDecimal year, FixedDecimal month, FixedDecimal day, FixedDecimal hour) {
        return year.multiply(367L)
		     .subtract(FixedDecimal.integerPart(   FixedDecimal.integerPart(   (month.add(9L)).divide(12L).add(year))  .multiply(7L).divide(4L)))
			  .add((FixedDecimal.integerPart(month.multiply(275L).divide(9L))))
			     .add(day)
			     	.subtract(FixedDecimal.parse("730531.5",10))
			     	 .add(hour.divide(24L));
    }

    // Parses "d.mm" or "d.mm:ss" into decimal units
    public static FixedDecimal parseAngle(String input) {
		FixedDecimal decimalDegrees = new FixedDecimal();
		int colonIndex = 0;
		// The loop body always returns, so it acts as a single if; an input with no colon, or with
		// a colon at index 0, skips to the block below.
		while ( (  (colonIndex = input.indexOf(":"))  )>0  )
		{
			FixedDecimal degMin;
		  degMin = FixedDecimal.parse(input.substring(0, colonIndex),10); 
		  // The two digits after the point are minutes, so dividing by 6 and multiplying by 10
		  // turns .30 into .5 degree; a single digit such as 45.3 is also read as 30 minutes.
		  decimalDegrees = (FixedDecimal.integerPart(degMin)).add(    ( (FixedDecimal.fractionalPart(degMin)).divide(6L) ).multiply(10L)   ); 
		  // The seconds after the colon are divided by 3600, so "45.30:36" gives 45.5 + 0.01 =
		  // 45.51.
		  FixedDecimal secondsPart = FixedDecimal.parse( input.substring(colonIndex+1, input.length()) ,10) .divide(3600L); 
		  decimalDegrees = decimalDegrees.add(secondsPart);
		  return decimalDegrees;
		} 
		{
		  FixedDecimal degMin;
		  // Without seconds, "45.30" gives 45 + 0.30/6·10 = 45.5.
		  degMin=FixedDecimal.parse(input, 10); 
		  decimalDegrees = FixedDecimal.integerPart(degMin).add(FixedDecimal.fractionalPart(degMin).divide(6L).multiply(10L));
		  return decimalDegrees;
		}
    }
    
    public static FixedDecimal latitudeAdded(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        // This is the mirror of latitudeCorrected: it adds the same arcsecond term, converted to
        // degrees, instead of subtracting it.
        return latDeg.add(latitudeTerm(latDeg, lonDeg).divide(3600L));
    }
    
    public static FixedDecimal longitudeCorrected(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        return lonDeg.subtract(longitudeTerm(latDeg, lonDeg, altMeters).divide(3600L));
    }
    
    public static FixedDecimal longitudeAdded(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        return lonDeg.add(longitudeTerm(latDeg, lonDeg, altMeters).divide(3600L));
    }
    
    /**
     * Computes the longitude correction in arcseconds as rho/((N+H)cosB)·(-dX sinL + dY cosL) +
     * (1-e²)tanB(ωx cosL + ωy sinL) - ωz; cosB is in the divisor, so latitude must stay off ±90°.
     * At the origin with H = 0 this gives rho·(-141.27)/6378191 - 0.82 ≈ -4.569 - 0.82 ≈ -5.39
     * arcseconds.
     */
    private static FixedDecimal longitudeTerm(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        FixedDecimal latRadians = FixedDecimal.toRadians(latDeg);
        FixedDecimal lonRadians = FixedDecimal.toRadians(lonDeg);
        FixedDecimal primeVerticalRadius = meanSemiMajorAxis.multiply(FixedDecimal.pow(FixedDecimal.ONE.subtract(meanEccentricitySq.multiply(FixedDecimal.pow(FixedDecimal.sin(latRadians), 2L))), FixedDecimal.ONE.divide(-2L)));
        // Only the shift term is scaled by rho/((N+H)cosB); the rotation terms are added
        // afterwards, already in arcseconds.
        return arcsecConst.divide(FixedDecimal.cos(latRadians).multiply(primeVerticalRadius.add(altMeters)))
                .multiply(shiftX.multiply(-1L).multiply(FixedDecimal.sin(lonRadians)).add(shiftY.multiply(FixedDecimal.cos(lonRadians))))
                .add(FixedDecimal.ONE.subtract(meanEccentricitySq).multiply(FixedDecimal.tan(latRadians)).multiply(rotationX.multiply(FixedDecimal.cos(lonRadians)).add(rotationY.multiply(FixedDecimal.sin(lonRadians)))))
                .subtract(rotationZ);
    }

}

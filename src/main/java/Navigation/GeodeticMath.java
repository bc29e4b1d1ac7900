package Navigation;

public final class GeodeticMath {

    /**
     * This is the number of arcseconds in one radian. It converts the metre-based terms into
     * arcseconds.
     */
    private static FixedDecimal arcsecConst = new FixedDecimal(206264806247096L,-9L); // 206264.806247096
    
    // Krasovsky constants
    private static final FixedDecimal krasovskyRadius = new FixedDecimal(6378245L);
    /**
     * The divisor 298.3 is the Krasovsky inverse flattening. This value and the term below give e²
     * = 2f - f².
     */
    private static final FixedDecimal eccentricitySq = FixedDecimal.ONE.divide(new FixedDecimal(2983L, -1L));
    private static final FixedDecimal eccentricityTerm = eccentricitySq.multiply(2L).subtract(eccentricitySq.multiply(eccentricitySq));
    
    // WGS-84 constants
    private static final FixedDecimal wgs84Radius = new FixedDecimal(6378137L);
    private static final FixedDecimal wgs84InvFlattening = FixedDecimal.ONE.divide(new FixedDecimal(298257223563L, -9L));
    /**
     * Despite the names, this is the WGS-84 e² = 2f - f², where the field named InvFlattening
     * holds f = 1/298.257223563.
     */
    private static final FixedDecimal wgs84Flattening = wgs84InvFlattening.multiply(2L).subtract(wgs84InvFlattening.multiply(wgs84InvFlattening));
    
    // Averaging radius
    private static final FixedDecimal semiMinorTerm = krasovskyRadius.add(wgs84Radius).divide(2L);
    
    // Average of the two eccentricity terms
    private static final FixedDecimal sinTerm = eccentricityTerm.add(wgs84Flattening).divide(2L);
    
    static {
        // result is not used
        wgs84Radius.subtract(krasovskyRadius);
    }
    /**
     * This is the difference in e² between the datums (WGS-84 minus Krasovsky). It is used in the
     * latitude series.
     */
    private static final FixedDecimal eccTerm = wgs84Flattening.subtract(eccentricityTerm);
    
    // Series coefficients
    private static final FixedDecimal seriesK = new FixedDecimal(2392L, -2L);
    private static final FixedDecimal seriesL = new FixedDecimal(-14127L, -2L);
    private static final FixedDecimal seriesM = new FixedDecimal(-809L, -1L);
    private static final FixedDecimal seriesN = FixedDecimal.ZERO;
    private static final FixedDecimal seriesO = new FixedDecimal(35L, -2L);
    private static final FixedDecimal seriesP = new FixedDecimal(82L, -2L);
    private static final FixedDecimal seriesQ = new FixedDecimal(-12L, -8L);
    
    /**
     * Returns the latitude shift in arcseconds. The callers divide it by 3600 to get degrees, and
     * subtract it in one direction or add it in the other.
     */
    private static FixedDecimal latitudeTerm(FixedDecimal latDeg, FixedDecimal lonDeg) {
    	FixedDecimal latRadians = FixedDecimal.toRadians(latDeg);
    	FixedDecimal lonRadians = FixedDecimal.toRadians(lonDeg);
    	// meridian and prime vertical radii of curvature
    	FixedDecimal meridianRadius = semiMinorTerm.multiply(FixedDecimal.ONE.subtract(sinTerm))
    			.divide(FixedDecimal.pow(FixedDecimal.ONE.subtract(sinTerm.multiply(FixedDecimal.pow(FixedDecimal.sin( latRadians ), 2L))), new FixedDecimal(15L, -1L)));
    	// This is the prime vertical radius a/sqrt(1 - e² sin²B), using the averaged a and e².
    	FixedDecimal primeVerticalRadius = semiMinorTerm.multiply(FixedDecimal.pow(FixedDecimal.ONE.subtract(sinTerm.multiply(FixedDecimal.pow(FixedDecimal.sin( latRadians ), 2L))), FixedDecimal.ONE.divide(-2L)));
    	// GOST 51794: dB = ro/(M+H)*(N/a*e2*sinB*cosB*da + (N2/a2+1)*N*sinB*cosB*de2/2 - ...), here with H = 0
    	return arcsecConst.divide(meridianRadius)
    			.multiply(primeVerticalRadius.multiply(sinTerm).multiply(FixedDecimal.sin( latRadians )).multiply(FixedDecimal.cos( latRadians )).divide(semiMinorTerm).multiply(wgs84Radius.subtract(krasovskyRadius))
    					.add(primeVerticalRadius.multiply(primeVerticalRadius).divide(semiMinorTerm).divide(semiMinorTerm).add(1L)
    							.multiply(primeVerticalRadius).multiply(FixedDecimal.sin( latRadians )).multiply(FixedDecimal.cos( latRadians )).multiply(eccTerm).divide(2L))
    					.subtract(FixedDecimal.sin( latRadians ).multiply(seriesK.multiply(FixedDecimal.cos( lonRadians )).add(seriesL.multiply(FixedDecimal.sin( lonRadians )))))
    					.add(seriesM.multiply(FixedDecimal.cos( latRadians ))))
    			.subtract(seriesN.multiply(FixedDecimal.sin( lonRadians )).multiply(sinTerm.multiply(FixedDecimal.cos( latRadians.multiply(2L) )).add(1L)))
    			.add(seriesO.multiply(FixedDecimal.cos( lonRadians )).multiply(sinTerm.multiply(FixedDecimal.cos( latRadians.multiply(2L) )).add(1L)))
    			.subtract(arcsecConst.multiply(seriesQ).multiply(sinTerm).multiply(FixedDecimal.sin( latRadians )).multiply(FixedDecimal.cos( latRadians )));
    }
    
    /**
     * altMeters is not used in the latitude term. Only longitudeTerm uses it.
     */
    public static FixedDecimal latitudeCorrected(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        return latDeg.subtract(latitudeTerm(latDeg, lonDeg).divide(3600L));
    }
    
    /**
     * This day count is taken relative to the constant 730531.5, so the result is days from that
     * epoch. hour/24 adds the fraction of the day.
     */
    public static FixedDecimal julianDay(FixedDecimal year, FixedDecimal month, FixedDecimal day, FixedDecimal hour) {
        return year.multiply(367L)
		     .subtract(FixedDecimal.integerPart(   FixedDecimal.integerPart(   (month.add(9L)).divide(12L).add(year))  .multiply(7L).divide(4L)))
			  .add((FixedDecimal.integerPart(month.multiply(275L).divide(9L))))
			     .add(day)
			     	.subtract(FixedDecimal.parse("730531.5",10))
			     	 .add(hour.divide(24L));
    }

    // Parses "d.mm" or "d.mm:ss" into decimal units
    public static FixedDecimal parseTime(String input) {
		FixedDecimal mg = new FixedDecimal();
		int subp = 0;
		// With a ':' after the first character, the part before it is read as d.mm and the part
		// after as seconds, added as seconds/3600. The loop returns on its first pass, so it runs
		// at most once.
		while ( (  (subp = input.indexOf(":"))  )>0  )
		{
			FixedDecimal hr;
		  hr = FixedDecimal.parse(input.substring(0, subp),10); 
		  mg = (FixedDecimal.integerPart(hr)).add(    ( (FixedDecimal.fractionalPart(hr)).divide(6L) ).multiply(10L)   ); 
		  FixedDecimal min = FixedDecimal.parse( input.substring(subp+1, input.length()) ,10) .divide(3600L); 
		  mg = mg.add(min);
		  return mg;
		} 
		{
		  FixedDecimal mgf;
		  mgf=FixedDecimal.parse(input, 10); 
		  // With no ':' the input is d.mm: 10.30 gives 10.5. A ':' at index 0 also falls through
		  // to here.
		  mg = FixedDecimal.integerPart(mgf).add(FixedDecimal.fractionalPart(mgf).divide(6L).multiply(10L));
		  return mg;
		}
    }
    
    public static FixedDecimal latitudeAdded(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        return latDeg.add(latitudeTerm(latDeg, lonDeg).divide(3600L));
    }
    
    public static FixedDecimal longitudeCorrected(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        return lonDeg.subtract(longitudeTerm(latDeg, lonDeg, altMeters).divide(3600L));
    }
    
    public static FixedDecimal longitudeAdded(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        return lonDeg.add(longitudeTerm(latDeg, lonDeg, altMeters).divide(3600L));
    }
    
    private static FixedDecimal longitudeTerm(FixedDecimal latDeg, FixedDecimal lonDeg, FixedDecimal altMeters) {
        FixedDecimal latRadians = FixedDecimal.toRadians(latDeg);
        FixedDecimal lonRadians = FixedDecimal.toRadians(lonDeg);
        FixedDecimal primeVerticalRadius = semiMinorTerm.multiply(FixedDecimal.pow(FixedDecimal.ONE.subtract(sinTerm.multiply(FixedDecimal.pow(FixedDecimal.sin(latRadians), 2L))), FixedDecimal.ONE.divide(-2L)));
        // cos(lat) is in the divisor, so the term grows without bound near the poles. At exactly
        // ±90° the division by zero throws.
        return arcsecConst.divide(FixedDecimal.cos(latRadians).multiply(primeVerticalRadius.add(altMeters)))
                .multiply(seriesK.multiply(-1L).multiply(FixedDecimal.sin(lonRadians)).add(seriesL.multiply(FixedDecimal.cos(lonRadians))))
                .add(FixedDecimal.ONE.subtract(sinTerm).multiply(FixedDecimal.tan(latRadians)).multiply(seriesN.multiply(FixedDecimal.cos(lonRadians)).add(seriesO.multiply(FixedDecimal.sin(lonRadians)))))
                .subtract(seriesP);
    }

}

package Navigation;

public final class GeodeticMath {

    /**
     * This is the number of arcseconds in one radian. It converts the metre-based terms into
     * arcseconds.
     */
    private static Decimal arcsecConst = new Decimal(206264806247096L,-9L); // 206264.806247096
    
    // Krasovsky constants
    private static final Decimal krasovskyRadius = new Decimal(6378245L);
    /**
     * The divisor 298.3 is the Krasovsky inverse flattening. This value and the term below give e²
     * = 2f - f².
     */
    private static final Decimal eccentricitySq = Decimal.ONE.divide(new Decimal(2983L, -1L));
    private static final Decimal eccentricityTerm = eccentricitySq.multiply(2L).subtract(eccentricitySq.multiply(eccentricitySq));
    
    // WGS-84 constants
    private static final Decimal wgs84Radius = new Decimal(6378137L);
    private static final Decimal wgs84InvFlattening = Decimal.ONE.divide(new Decimal(298257223563L, -9L));
    /**
     * Despite the names, this is the WGS-84 e² = 2f - f², where the field named InvFlattening
     * holds f = 1/298.257223563.
     */
    private static final Decimal wgs84Flattening = wgs84InvFlattening.multiply(2L).subtract(wgs84InvFlattening.multiply(wgs84InvFlattening));
    
    // Averaging radius
    private static final Decimal semiMinorTerm = krasovskyRadius.add(wgs84Radius).divide(2L);
    
    // Average of the two eccentricity terms
    private static final Decimal sinTerm = eccentricityTerm.add(wgs84Flattening).divide(2L);
    
    static {
        // result is not used
        wgs84Radius.subtract(krasovskyRadius);
    }
    /**
     * This is the difference in e² between the datums (WGS-84 minus Krasovsky). It is used in the
     * latitude series.
     */
    private static final Decimal eccTerm = wgs84Flattening.subtract(eccentricityTerm);
    
    // Series coefficients
    private static final Decimal seriesK = new Decimal(2392L, -2L);
    private static final Decimal seriesL = new Decimal(-14127L, -2L);
    private static final Decimal seriesM = new Decimal(-809L, -1L);
    private static final Decimal seriesN = Decimal.ZERO;
    private static final Decimal seriesO = new Decimal(35L, -2L);
    private static final Decimal seriesP = new Decimal(82L, -2L);
    private static final Decimal seriesQ = new Decimal(-12L, -8L);
    
    /**
     * Returns the latitude shift in arcseconds. The callers divide it by 3600 to get degrees, and
     * subtract it in one direction or add it in the other.
     */
    private static Decimal latitudeTerm(Decimal latDeg, Decimal lonDeg) {
    	Decimal latRadians = Decimal.toRadians(latDeg);
    	Decimal lonRadians = Decimal.toRadians(lonDeg);
    	// meridian and prime vertical radii of curvature
    	Decimal meridianRadius = semiMinorTerm.multiply(Decimal.ONE.subtract(sinTerm))
    			.divide(Decimal.pow(Decimal.ONE.subtract(sinTerm.multiply(Decimal.power(Decimal.sin( latRadians ), 2L))), new Decimal(15L, -1L)));
    	// This is the prime vertical radius a/sqrt(1 - e² sin²B), using the averaged a and e².
    	Decimal primeVerticalRadius = semiMinorTerm.multiply(Decimal.pow(Decimal.ONE.subtract(sinTerm.multiply(Decimal.power(Decimal.sin( latRadians ), 2L))), Decimal.ONE.divide(-2L)));
    	return arcsecConst.divide(meridianRadius.add(primeVerticalRadius))
    			.multiply(primeVerticalRadius.multiply(sinTerm).multiply(Decimal.sin( latRadians )).multiply(Decimal.cos( latRadians )).divide(semiMinorTerm)
    					.add(primeVerticalRadius.multiply(primeVerticalRadius).divide(semiMinorTerm).divide(semiMinorTerm).add(1L)
    							.multiply(primeVerticalRadius).multiply(Decimal.sin( latRadians )).multiply(Decimal.cos( latRadians )).multiply(eccTerm).add(2L))
    					.subtract(Decimal.sin( latRadians ).multiply(seriesK.multiply(Decimal.cos( lonRadians )).add(seriesL.multiply(Decimal.sin( lonRadians )))))
    					.add(seriesM.multiply(Decimal.cos( latRadians ))))
    			.subtract(seriesN.multiply(Decimal.sin( lonRadians )).multiply(sinTerm.multiply(Decimal.cos( latRadians.multiply(2L) )).add(1L)))
    			.add(seriesO.multiply(Decimal.cos( lonRadians )).multiply(sinTerm.multiply(Decimal.cos( latRadians.multiply(2L) )).add(1L)))
    			.subtract(arcsecConst.multiply(seriesQ).multiply(sinTerm).multiply(Decimal.sin( latRadians )).multiply(Decimal.cos( latRadians )));
    }
    
    /**
     * altMeters is not used in the latitude term. Only longitudeTerm uses it.
     */
    public static Decimal latitudeCorrected(Decimal latDeg, Decimal lonDeg, Decimal altMeters) {
        return latDeg.subtract(latitudeTerm(latDeg, lonDeg).divide(3600L));
    }
    
    /**
     * This day count is taken relative to the constant 730531.5, so the result is days from that
     * epoch. hour/24 adds the fraction of the day.
     */
    public static Decimal julianDay(Decimal year, Decimal month, Decimal day, Decimal hour) {
        return year.multiply(367L)
		     .subtract(Decimal.degreesPart(   Decimal.degreesPart(   (month.add(9L)).divide(12L).add(year))  .multiply(7L).divide(4L)))
			  .add((Decimal.degreesPart(month.multiply(275L).divide(9L))))
			     .add(day)
			     	.subtract(Decimal.parse("730531.5",10))
			     	 .add(hour.divide(24L));
    }

    // Parses "d.mm" or "d.mm:ss" into decimal units
    public static Decimal parseTime(String input) {
		Decimal mg = new Decimal();
		int subp = 0;
		// With a ':' after the first character, the part before it is read as d.mm and the part
		// after as seconds, added as seconds/3600. The loop returns on its first pass, so it runs
		// at most once.
		while ( (  (subp = input.indexOf(":"))  )>0  )
		{
			Decimal hr;
		  hr = Decimal.parse(input.substring(0, subp),10); 
		  mg = (Decimal.degreesPart(hr)).add(    ( (Decimal.fractionPart(hr)).divide(6L) ).multiply(10L)   ); 
		  Decimal min = Decimal.parse( input.substring(subp+1, input.length()) ,10) .divide(3600L); 
		  mg = mg.add(min);
		  return mg;
		} 
		{
		  Decimal mgf;
		  mgf=Decimal.parse(input, 10); 
		  // With no ':' the input is d.mm: 10.30 gives 10.5. A ':' at index 0 also falls through
		  // to here.
		  mg = Decimal.degreesPart(mgf).add(Decimal.fractionPart(mgf).divide(6L).multiply(10L));
		  return mg;
		}
    }
    
    public static Decimal latitudeAdded(Decimal latDeg, Decimal lonDeg, Decimal altMeters) {
        return latDeg.add(latitudeTerm(latDeg, lonDeg).divide(3600L));
    }
    
    public static Decimal longitudeCorrected(Decimal latDeg, Decimal lonDeg, Decimal altMeters) {
        return lonDeg.subtract(longitudeTerm(latDeg, lonDeg, altMeters).divide(3600L));
    }
    
    public static Decimal longitudeAdded(Decimal latDeg, Decimal lonDeg, Decimal altMeters) {
        return lonDeg.add(longitudeTerm(latDeg, lonDeg, altMeters).divide(3600L));
    }
    
    private static Decimal longitudeTerm(Decimal latDeg, Decimal lonDeg, Decimal altMeters) {
        Decimal latRadians = Decimal.toRadians(latDeg);
        Decimal lonRadians = Decimal.toRadians(lonDeg);
        Decimal primeVerticalRadius = semiMinorTerm.multiply(Decimal.pow(Decimal.ONE.subtract(sinTerm.multiply(Decimal.power(Decimal.sin(latRadians), 2L))), Decimal.ONE.divide(-2L)));
        // cos(lat) is in the divisor, so the term grows without bound near the poles. At exactly
        // ±90° the division by zero throws.
        return arcsecConst.divide(Decimal.cos(latRadians).multiply(primeVerticalRadius.add(altMeters)))
                .multiply(seriesK.multiply(-1L).multiply(Decimal.sin(lonRadians)).add(seriesL.multiply(Decimal.cos(lonRadians))))
                .add(Decimal.ONE.subtract(sinTerm).multiply(Decimal.tan(latRadians)).multiply(seriesN.multiply(Decimal.cos(lonRadians)).add(seriesO.multiply(Decimal.sin(lonRadians)))))
                .subtract(seriesP);
    }

}

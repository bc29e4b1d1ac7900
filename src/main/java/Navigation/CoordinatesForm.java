/*
 * Shows a form that converts coordinates both ways between geographic latitude and longitude and
 * rectangular X and Y, and between the two datums offered in the choice group. The constructor
 * builds the input items and makes the form current. Solve replaces every item with a single text
 * result. Back either restores the inputs, when the title shows the result, or returns to the main
 * screen. The computation fills shared scratch fields in a fixed order, and a later step reads
 * values an earlier step left in them.
 */
package Navigation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class CoordinatesForm extends Form implements CommandListener  {
	private NavigationMidlet midlet;
	/**
	 * The angle fields use ANY so that GeodeticMath.parseAngle can accept non-digit text. X and Y
	 * use NUMERIC, which under MIDP allows whole numbers only.
	 */
	private TextField latitudeField= new TextField("Широта","",12, TextField.ANY);
	private TextField longitudeField= new TextField("Долгота","",12, TextField.ANY);
	private ChoiceGroup datumChoice=new ChoiceGroup("",Choice.EXCLUSIVE,new String[] {"\u0421\u041a-95","WGS-84"},null);
	private TextField xField= new TextField("Координата \u0425","",12, TextField.NUMERIC);
	private TextField yField= new TextField("Координата \u0423","",12, TextField.NUMERIC);
	/**
	 * These are scratch values reused across steps and do not always hold what their names
	 * suggest. coordB holds the six-degree band number and later a sine. meridianOffset holds a
	 * longitude offset and later an intermediate latitude.
	 */
	private FixedDecimal meridianOffset,coordB,squared,xx,latitude,longitude;
	private String resultText;
    /**
     * Loop counter shared by both item-clearing loops.
     */
    private int deleteIndex;
	
	private void initForms() {
		append(datumChoice);
		append(latitudeField);
		append(longitudeField);
		append(xField);
		append(yField);
		addCommand(midlet.SolveCommand);
		addCommand(midlet.BackCommand);
		addCommand(midlet.ExitCommand);
		this.setCommandListener(this);
	}

	public CoordinatesForm(NavigationMidlet midlet){
		super("Географические, данные",null);
		this.midlet = midlet;
		initForms();
		midlet.display.setCurrent(this);
	}
	
	public final void commandAction(Command com, Displayable dis) {
		if(com == midlet.ExitCommand) {
			midlet.destroyApp(false);
		}
		
		if(com == midlet.BackCommand){
			// The title acts as the mode flag. Only the result view carries this exact text, so
			// Back restores the inputs there instead of leaving the form.
			if( "Решение".equals(this.getTitle())) {
				this.setTitle("Геогра\u0444ические, данные");
				this.removeCommand(midlet.SendCommand);
				// Items are deleted from the last index down so the remaining indices stay valid.
				// Then initForms re-appends the inputs and re-adds Solve, which the Solve handler
				// removed.
				deleteIndex = this.size()-1;
				while(deleteIndex >= 0 ){
					this.delete(deleteIndex);
					deleteIndex--;
				}
				this.initForms();
			} else {
			midlet.display.setCurrent(this.midlet.meMain);
			}
		}
		
		if (com == midlet.SolveCommand) {
			this.setTitle("Решение");
			this.removeCommand(midlet.SolveCommand);
				deleteIndex = this.size()-1;
				while(deleteIndex >= 0 ){
					this.delete(deleteIndex);
					deleteIndex--;
				}
			try {
				resultText="";
				// The geographic-to-rectangular branch runs only when both angle fields are
				// filled. The rectangular branch below runs independently, so with all four fields
				// filled both results are concatenated.
				if ( latitudeField.getString().length()>0 && longitudeField.getString().length()>0){
					
					latitude=GeodeticMath.parseAngle(latitudeField.getString());
				    longitude=GeodeticMath.parseAngle(longitudeField.getString());
					// Index 0 treats the input as the first datum and reports its WGS-84
					// equivalent. The projection below then uses the unconverted input.
					if (datumChoice.getSelectedIndex()==0){
						resultText="WGS-84:\nШирота(\u0412) = "+FixedDecimal.formatTime(GeodeticMath.latitudeAdded(latitude,longitude,FixedDecimal.ZERO),3).toString()+"\nДолгота(L) = "+FixedDecimal.formatTime(GeodeticMath.longitudeAdded(latitude,longitude,FixedDecimal.ZERO),3).toString();
					}
					if (datumChoice.getSelectedIndex()==1){
						// Index 1 treats the input as WGS-84 and replaces latitude and longitude
						// with the converted values before they are projected.
						latitude=GeodeticMath.latitudeCorrected(latitude,longitude,FixedDecimal.ZERO);
						longitude=GeodeticMath.longitudeCorrected(latitude,longitude,FixedDecimal.ZERO);
						resultText="CK-95:\nШирота(\u0412) = "+FixedDecimal.formatTime(latitude,3).toString()+"\nДолгота(L) = "+FixedDecimal.formatTime(longitude,3).toString();
					}
					// Latitude moves to radians only after it is printed. Longitude stays in
					// degrees for the band arithmetic.
					latitude=FixedDecimal.toRadians(latitude);
					// Worked example: a longitude of 37.5 gives (37.5+6)/6 = 7.25, whose integer
					// part is band 7. The next line then takes the centre as (7-1)*6+3 = 39,
					// giving an offset of -1.5 degrees in radians.
					coordB=FixedDecimal.integerPart(longitude.add(6L).divide(6L));
					meridianOffset=FixedDecimal.toRadians(longitude.subtract(coordB.subtract(1L).multiply(6L).add(3L)));
					squared=meridianOffset.multiply(meridianOffset);
					// xx is set to the sine of latitude first. The next expression reads that sine
					// before it overwrites xx with X, because the right-hand side is evaluated
					// before the assignment.
					xx=FixedDecimal.sin(latitude);
					xx=latitude.multiply(FixedDecimal.parse("6367558.4968",10)).subtract(FixedDecimal.sin(latitude.multiply(2L)).multiply(FixedDecimal.pow(xx,4L).multiply(3515L).divide(10000L).add(FixedDecimal.pow(xx,2L).multiply(669607L).divide(10000L)).add(new FixedDecimal(1600289L, -2L)).subtract(squared.multiply(FixedDecimal.pow(xx,6L).multiply(149L).divide(1000L).add(FixedDecimal.pow(xx,4L).multiply(2679L).divide(100L)).add(FixedDecimal.pow(xx,2L).multiply(5336535L).divide(1000L)).add(new FixedDecimal(159456125L, -2L)).add(squared.multiply(FixedDecimal.pow(xx,4L).multiply(5420L).subtract(FixedDecimal.pow(xx,6L).multiply(106L).divide(10L)).subtract(FixedDecimal.pow(xx,2L).multiply(8112199L).divide(10L)).add(new FixedDecimal(6724834L, -1L)).add(squared.multiply(FixedDecimal.pow(xx,4L).multiply(572434L).subtract(FixedDecimal.pow(xx,6L).multiply(16010L)).subtract(FixedDecimal.pow(xx,2L).multiply(830174L)).add(278194L).add(squared.multiply(FixedDecimal.pow(xx,4L).multiply(863700L).subtract(FixedDecimal.pow(xx,6L).multiply(398600L)).subtract(FixedDecimal.pow(xx,2L).multiply(574700L)).add(109500L)))))))))));
					resultText=resultText+"\nX = "+(FixedDecimal.round(xx,1000)).toString();
					xx=FixedDecimal.sin(latitude);
					// Y begins with (band*10+5)*100000; band 7 gives 7500000. The series term
					// added to it is scaled by the meridian offset and the cosine of latitude.
					xx=coordB.multiply(10L).add(5L).multiply(100000L).add(meridianOffset.multiply(FixedDecimal.cos(latitude)).multiply(FixedDecimal.pow(xx,6L).multiply(5977L).divide(10000L).add(FixedDecimal.pow(xx,4L).multiply(107159L).divide(1000L)).add(FixedDecimal.pow(xx,2L).multiply(213461415L).divide(10000L)).add(new FixedDecimal(6378245L)).add(squared.multiply(FixedDecimal.pow(xx,4L).multiply(1798L).divide(100L).subtract(FixedDecimal.pow(xx,6L).multiply(1199L).divide(100L)).subtract(FixedDecimal.pow(xx,2L).multiply(213682666L).divide(100L)).add(new FixedDecimal(107020416L, -2L)).add(squared.multiply(FixedDecimal.pow(xx,4L).multiply(1327645L).subtract(FixedDecimal.pow(xx,6L).multiply(21701L)).subtract(FixedDecimal.pow(xx,2L).multiply(1523417L)).add(270806L).add(squared.multiply(FixedDecimal.pow(xx,4L).multiply(1730360L).subtract(FixedDecimal.pow(xx,6L).multiply(945460L)).subtract(FixedDecimal.pow(xx,2L).multiply(866190L)).add(79690L)))))))));
				    resultText=resultText+"м.\nY = "+(FixedDecimal.round(xx,1000)).toString()+"м.\n";
			    }
				if ( xField.getString().length()>0 && yField.getString().length()>0) {
					// The latitude and longitude fields are reused here to hold the parsed X and
					// Y.
					latitude=FixedDecimal.parse(xField.getString(),10);
				    longitude=FixedDecimal.parse(yField.getString(),10);
				    // Dividing X by this constant gives a first angle in radians. The next two
				    // lines refine it with a sin(2·angle) series.
				    latitude=latitude.divide(FixedDecimal.parse("6367558.4968",10));
				    coordB=FixedDecimal.sin(latitude);
				    meridianOffset=latitude.add(FixedDecimal.sin(latitude.multiply(2L)).multiply(FixedDecimal.pow(coordB,4L).multiply(FixedDecimal.parse("0.00000011904",10)).subtract(FixedDecimal.pow(coordB,2L).multiply(FixedDecimal.parse("0.0000149186",10))).add(FixedDecimal.parse("0.00252588685",10))));
				    latitude=meridianOffset;
				    // This strips the band prefix from Y. Worked example: Y = 7512000 gives
				    // integer part 7, so (7*10+5)*100000 = 7500000 is subtracted, leaving 12000.
				    meridianOffset=longitude.subtract(FixedDecimal.integerPart(longitude.divide(1000000L)).multiply(10L).add(5L).multiply(100000L));
				    meridianOffset=meridianOffset.divide(6378245L);
				    meridianOffset=meridianOffset.divide(FixedDecimal.cos(latitude));
				    squared=meridianOffset.multiply(meridianOffset);
				    coordB=FixedDecimal.sin(latitude);
				    // The latitude correction is evaluated in radians, and the result is stored
				    // already converted to degrees.
				    latitude=FixedDecimal.toDegrees(latitude.add(squared.multiply(-1L).multiply(FixedDecimal.sin(latitude.multiply(2L))).multiply(FixedDecimal.parse("0.251684631",10).subtract(FixedDecimal.parse("0.003369263",10).multiply(coordB.multiply(coordB))).add(FixedDecimal.parse("0.000011276",10).multiply(FixedDecimal.pow(coordB,4L))).subtract(squared.multiply(FixedDecimal.parse("0.10500614",10).subtract(FixedDecimal.parse("0.04559916",10).multiply(coordB.multiply(coordB))).add(FixedDecimal.parse("0.00228901",10).multiply(FixedDecimal.pow(coordB,4L))).subtract(FixedDecimal.parse("0.00002987",10).multiply(FixedDecimal.pow(coordB,6L))).subtract(squared.multiply(FixedDecimal.parse("0.042858",10).subtract(FixedDecimal.parse("0.025318",10).multiply(coordB.multiply(coordB))).add(FixedDecimal.parse("0.014346",10).multiply(FixedDecimal.pow(coordB,4L))).subtract(FixedDecimal.parse("0.001264",10).multiply(FixedDecimal.pow(coordB,6L))).subtract(squared.multiply(FixedDecimal.parse("0.01672",10).subtract(FixedDecimal.parse("0.0063",10).multiply(coordB.multiply(coordB))).add(FixedDecimal.parse("0.01188",10).multiply(FixedDecimal.pow(coordB,4L))).subtract(FixedDecimal.parse("0.00328",10).multiply(FixedDecimal.pow(coordB,6L))))))))))));
				    longitude=meridianOffset.multiply(FixedDecimal.ONE.subtract(FixedDecimal.parse("0.0033467108",10).multiply(coordB.multiply(coordB))).subtract(FixedDecimal.parse("0.0000056002",10).multiply(FixedDecimal.pow(coordB,4L))).subtract(FixedDecimal.parse("0.0000000187",10).multiply(FixedDecimal.pow(coordB,6L))).subtract(squared.multiply(FixedDecimal.parse("0.16778975",10).add(FixedDecimal.parse("0.16273586",10).multiply(coordB.multiply(coordB))).subtract(FixedDecimal.parse("0.0005249",10).multiply(FixedDecimal.pow(coordB,4L))).subtract(FixedDecimal.parse("0.00000846",10).multiply(FixedDecimal.pow(coordB,6L))).subtract(squared.multiply(FixedDecimal.parse("0.0420025",10).add(FixedDecimal.parse("0.1487407",10).multiply(coordB.multiply(coordB))).add(FixedDecimal.parse("0.005942",10).multiply(FixedDecimal.pow(coordB,4L))).subtract(FixedDecimal.parse("0.000015",10).multiply(FixedDecimal.pow(coordB,6L))).subtract(squared.multiply(FixedDecimal.parse("0.01225",10).add(FixedDecimal.parse("0.09477",10).multiply(coordB.multiply(coordB))).add(FixedDecimal.parse("0.03282",10).multiply(FixedDecimal.pow(coordB,4L))).subtract(FixedDecimal.parse("0.00034",10).multiply(FixedDecimal.pow(coordB,6L))).subtract(squared.multiply(FixedDecimal.parse("0.0038",10).add(FixedDecimal.parse("0.0524",10).multiply(coordB.multiply(coordB))).add(FixedDecimal.parse("0.0482",10).multiply(FixedDecimal.pow(coordB,4L))).add(FixedDecimal.parse("0.0032",10).multiply(FixedDecimal.pow(coordB,6L))))))))))));
				    // Y is parsed again because coordB was overwritten with a sine. Its integer
				    // part in millions recovers the band number.
				    coordB=FixedDecimal.integerPart(FixedDecimal.parse(yField.getString(),10).divide(1000000L));
				    // The band centre (band-0.5)*6 degrees is converted to radians and added to
				    // the radian offset. Band 7 gives 39 degrees.
				    longitude=FixedDecimal.toRadians(coordB.subtract(new FixedDecimal(5L, -1L)).multiply(6L)).add(longitude);
					// Longitude is still in radians, so it is converted to degrees for both
					// display and the datum conversion. Latitude is already in degrees.
					resultText=resultText+"CK-95:\nШирота(B) = "+FixedDecimal.formatTime(latitude,3).toString()+"\nДолгота(L) = "+FixedDecimal.formatTime(FixedDecimal.toDegrees(longitude),3).toString()+"\nWGS-84:\nШирота(\u0412) = "+FixedDecimal.formatTime(GeodeticMath.latitudeAdded(latitude,FixedDecimal.toDegrees(longitude),FixedDecimal.ZERO),3).toString()+"\nДолгота(L) = "+FixedDecimal.formatTime(GeodeticMath.longitudeAdded(latitude,FixedDecimal.toDegrees(longitude),FixedDecimal.ZERO),3).toString();
					
				}
			} catch(Exception ee) {
				// Any failure in either branch discards the partial text and replaces the entire
				// result with this message.
				resultText="Ошибка! Проверьте исходные данные.";
			}
			// The result is appended as a single string item in place of the cleared inputs.
			this.append(resultText);
		}
	}
}

package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RouteForm2 extends Form implements CommandListener  {
	private NavigationMidlet midlet;
	private TextField circlesField= new TextField("Круги","",5, TextField.NUMERIC);
	private TextField exitsField= new TextField("Уходы","",5, TextField.NUMERIC);
	private TextField zonesField= new TextField("Зоны","",5, TextField.NUMERIC);
	private TextField routesField= new TextField("Маршруты","",5, TextField.NUMERIC);
	private TextField trassesField= new TextField("Трассы","",5, TextField.NUMERIC);
	private TextField circleMinField= new TextField("Круг, мин.","12",3, TextField.NUMERIC);
	private TextField exitMinField= new TextField("Уход, мин.","24",3, TextField.NUMERIC);
	private TextField zoneMinField= new TextField("Зона, мин.","40",3, TextField.NUMERIC);
	private TextField routeMinField= new TextField("Маршрут, мин.","75",3, TextField.NUMERIC);
	private TextField trassMinField= new TextField("Трасса, мин.","150",3, TextField.NUMERIC);
	private String recordText,str;
    private int fieldIndex,commaIndex;

/**
 * minuteValues holds the five per-item minute values in field order: circle, exit, zone, route, trass.
 */
private String[] minuteValues=new String[5];
private byte[] recordData=null;
private RecordStore recordStore;

private FixedDecimal flightTime;
				
	private void initForms() {
		append(circlesField);
		append(exitsField);
		append(zonesField);
		append(routesField);
		append(trassesField);
		addCommand(midlet.SolveCommand);
		addCommand(midlet.OptCommand);
		addCommand(midlet.BackCommand);
		addCommand(midlet.ExitCommand);
		this.setCommandListener(this);
	}

	public RouteForm2(NavigationMidlet midlet){
		super("Налет-0ч0м",null);
		this.midlet = midlet;
		initForms();
		
		try {
		    // The record store is created if it is missing and stays open until Back saves and
		    // closes it.
		    recordStore = RecordStore.openRecordStore("Nalet",true);
			try{
				// If record 1 does not exist, recordData stays null and the String constructor throws.
				// The outer catch then keeps the default minute values.
				recordData=recordStore.getRecord(1);
			}catch(InvalidRecordIDException t){
			}
			str=new String(recordData);
			 // Comma-separated values are split into minuteValues. If a comma is missing early, the loop
			 // stops and fewer fields are filled, so later setString calls receive null.
			 for(fieldIndex=0;fieldIndex<5;fieldIndex++){
			 	commaIndex = str.indexOf(",");
				 if (commaIndex < 0) {
				 	minuteValues[fieldIndex] = str;
				 	break;
				 }
				 minuteValues[fieldIndex] = str.substring(0, commaIndex);
				 str = str.substring(commaIndex+1, str.length());
			 }
			 // When the loop runs all five passes, fieldIndex is 5 here. That index is out of bounds, so
			 // the exception is swallowed after the fields are already set.
			 minuteValues[fieldIndex] = str;
			 circleMinField.setString(minuteValues[0]);
			 exitMinField.setString(minuteValues[1]);
			 zoneMinField.setString(minuteValues[2]);
			 routeMinField.setString(minuteValues[3]);
			 trassMinField.setString(minuteValues[4]);
		} catch(Exception se) {
		}
		
		midlet.display.setCurrent(this);
	}
	
	public final void commandAction(Command com, Displayable dis) {
		if(com == midlet.ExitCommand) {
			midlet.destroyApp(false);
		}
		
		if(com == midlet.BackCommand){
			if( "Настройка".equals(this.getTitle())) {
				this.setTitle("Налет-0ч0м");
				fieldIndex = this.size()-1;
				while(fieldIndex >= 0 ){
					this.delete(fieldIndex);
					fieldIndex--;
				}
				this.initForms();
			} else {
				
			// The settings are saved on every Back from the input view as "12,24,40,75,150"-style
			// text. The first save adds record 1, and later saves overwrite it.
			recordText = circleMinField.getString()+","+exitMinField.getString()+","+
			zoneMinField.getString()+","+routeMinField.getString()+","+trassMinField.getString();
			recordData=recordText.getBytes();
			try {
				if(recordStore.getNumRecords()<=0){
					recordStore.addRecord(recordData,0,recordData.length);
				} else {
					recordStore.setRecord(1,recordData,0,recordData.length);
				}
			}catch(Exception e) {
			}
			// Закрытие хранилища записей
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
					// recordStore is nulled after closing. A second Back on the same form then throws
					// NullPointerException inside the swallowed try, and the store is not
					// reopened.
					recordStore = null;
				}catch (Exception err) {
				}
			}  
				midlet.display.setCurrent(this.midlet.meMain);
			}
		}
		if(com == midlet.OptCommand){
			fieldIndex = this.size()-1;
				while(fieldIndex >= 0 ){
					this.delete(fieldIndex);
					fieldIndex--;
				}
			this.setTitle("Настройка");
			this.removeCommand(midlet.SolveCommand);
			this.removeCommand(midlet.OptCommand);
			append(circleMinField);
			append(exitMinField);
			append(zoneMinField);
			append(routeMinField);
			append(trassMinField);
		}
		if (com == midlet.SolveCommand) {
			// Empty counts and minutes are filled with "0" so that Integer.parseInt and FixedDecimal.parse do not
			// fail.
			if (circlesField.getString().length() == 0) {
				circlesField.setString("0");
			}
			if (exitsField.getString().length() == 0) {
				exitsField.setString("0");
			}
			if (zonesField.getString().length() == 0) {
				zonesField.setString("0");
			}
			if (routesField.getString().length() == 0) {
				routesField.setString("0");
			}
			if (trassesField.getString().length() == 0) {
				trassesField.setString("0");
			}
			if (circleMinField.getString().length() == 0) {
				circleMinField.setString("0");
			}
			if (exitMinField.getString().length() == 0) {
				exitMinField.setString("0");
			}
			if (zoneMinField.getString().length() == 0) {
				zoneMinField.setString("0");
			}
			if (routeMinField.getString().length() == 0) {
				routeMinField.setString("0");
			}
			if (trassMinField.getString().length() == 0) {
				trassMinField.setString("0");
			}
			// The total number of flights is the plain sum of the five counts.
			commaIndex=Integer.parseInt(circlesField.getString())+Integer.parseInt(exitsField.getString())+Integer.parseInt(zonesField.getString())+Integer.parseInt(routesField.getString())+Integer.parseInt(trassesField.getString());
			str=Integer.toString(commaIndex)+"п., ";
			flightTime=FixedDecimal.parse(circlesField.getString(),10).multiply(FixedDecimal.parse(circleMinField.getString(),10));
			flightTime=flightTime.add(FixedDecimal.parse(exitsField.getString(),10).multiply(FixedDecimal.parse(exitMinField.getString(),10)));
			flightTime=flightTime.add(FixedDecimal.parse(zonesField.getString(),10).multiply(FixedDecimal.parse(zoneMinField.getString(),10)));
			flightTime=flightTime.add(FixedDecimal.parse(routesField.getString(),10).multiply(FixedDecimal.parse(routeMinField.getString(),10)));
			flightTime=flightTime.add(FixedDecimal.parse(trassesField.getString(),10).multiply(FixedDecimal.parse(trassMinField.getString(),10)));
			// The sum of count times minutes per item is converted to hours. For example, 2
			// circles at 12 min plus 1 zone at 40 min gives 64/60 hours.
			flightTime=flightTime.divide(60L);
			str=str+FixedDecimal.formatTime(flightTime,2);
			
			this.setTitle(str);
		}
	}
}

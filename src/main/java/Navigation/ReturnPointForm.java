/*
 * Estimates how far out an aircraft can fly before it must turn back, from fuel, consumption, true
 * airspeed, bank angle and an optional mean wind. The still-air range is reduced by a half-circle
 * turn and halved. When wind data is present, that figure is scaled by a factor built from the
 * wind component along the track. The airspeed field is prefilled from the midlet's stV, which
 * AirspeedForm sets through its SendCommand.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ReturnPointForm extends Form implements CommandListener {

	private NavigationMidlet MidletX; //Родительский виджет

	private TextField meM   =new TextField("Заправка кг"   ,"",6,TextField.NUMERIC);
	private TextField mecU  =new TextField("Расход кг/ч"   ,"",6,TextField.NUMERIC);
	private TextField megtxz=new TextField("Gt зем+взл+пос+н.ост.","",5,TextField.NUMERIC);
	private TextField meZmpu   =new TextField("ЗМПУ сред."        ,"",3,TextField.NUMERIC);
	private TextField meV   =new TextField("Vист км/ч"      ,"",5,TextField.NUMERIC);
	private TextField mekren=new TextField("Крен"          ,"",2,TextField.NUMERIC);
	private TextField mebnU =new TextField("бн сред."          ,"",4,TextField.NUMERIC);
	private TextField meU   =new TextField("U ср. км/ч"     ,"",4,TextField.NUMERIC);
	private String st; //Строка для вывода результата
	/**
	 * i is the counter for clearing the form. gtras first holds usable fuel in kg and is later
	 * reused for the wind angle in degrees.
	 */
	private int i,gtras;
	private FixedDecimal windFactor,rangeValue,tempValue;

	private void fill()
	{
		append(meM);
		append(mecU);
		append(megtxz);
		append(mekren);
		append(meV);
		append(meZmpu);
		append(mebnU);
		append(meU);
		addCommand(MidletX.SolveCommand);
		addCommand(MidletX.BackCommand);
		addCommand(MidletX.ExitCommand);
		setCommandListener(this);
	}

	public ReturnPointForm(NavigationMidlet PMidletX) {
		super("Рубеж возврата",null);
		MidletX=PMidletX;
		meV.setString(MidletX.stV); //Вставляем во вводимое поле сохранённое значение
		fill();
		MidletX.display.setCurrent(this);
	}

	public final void commandAction(Command c,Displayable s) {
		if (c==MidletX.ExitCommand) MidletX.destroyApp(false);
		if (c==MidletX.BackCommand) {
			if (getTitle()=="Решение") {
				setTitle("Рубеж возврата, данные");
				for(i=size()-1;i>=0;i--) delete(i);
				fill();
			} else MidletX.display.setCurrent(MidletX.meMain);
		}
		if (c==MidletX.SolveCommand) {
			setTitle("Решение");
			removeCommand(MidletX.SolveCommand);
			try { //Если данные вводятся некорректно (например, пустая строка)

				// Usable fuel is fuel load minus the ground, takeoff,
				// landing and reserve figure, all in kg.
				gtras=Integer.parseInt(meM.getString())-Integer.parseInt(megtxz.getString());
				st="Gt расп="+(Integer.toString(gtras))+"кг, ";
				// Still-air range is speed times endurance, where endurance is usable fuel over
				// hourly consumption. For example, 4000 kg at 2000 kg/h and 500 km/h gives 1000
				// km.
				rangeValue=FixedDecimal.parse(meV.getString(),10).multiply(new FixedDecimal(gtras).divide(FixedDecimal.parse(mecU.getString(),10)));
				st=st+"Sшт="+FixedDecimal.round(rangeValue,0).toString()+"км"+", ";

				//Путь на развороте по радиусу V^2/(g*tg(крен)), V в м/с
				tempValue=FixedDecimal.parse(meV.getString(),10).divide(new FixedDecimal(36L,-1L));
				// The radius is multiplied by π for a half circle and divided by 1000 to convert
				// metres to kilometres.
				tempValue=tempValue.multiply(tempValue).divide(FixedDecimal.parse("9.80665",10)).divide(FixedDecimal.tan(FixedDecimal.toRadians(FixedDecimal.parse(mekren.getString(),10)))).multiply(FixedDecimal.PI).divide(1000L);

				st=st+"Sразв="+FixedDecimal.round(tempValue,0).toString()+"км"+", ";
				// The remaining distance must be flown both out and back, so it is halved. For
				// example, 1000 km less a 3 km turn gives 498.5 km.
				rangeValue=rangeValue.subtract(tempValue).divide(2L);
				st=st+"Sруб.возв.шт="+FixedDecimal.round(rangeValue,0).toString()+"км";
				// The wind correction runs only when all three wind fields are filled; otherwise
				// the result ends at the still-air return point.
				if ((meZmpu.getString().length()>0)&&(meU.getString().length()>0)&&(mebnU.getString().length()>0)) {
					gtras=Integer.parseInt(mebnU.getString())-Integer.parseInt(meZmpu.getString());
					tempValue=FixedDecimal.parse(meU.getString(),10).multiply(FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(gtras))));
					st=st+", dU="+FixedDecimal.round(tempValue,0).toString()+"км/ч, ";
					// K is one minus the square of the along-track wind over true airspeed. For
					// example, 100 km/h along the track at 500 km/h gives 0.96, turning 498.5 km
					// into about 479 km.
					windFactor=FixedDecimal.ONE.subtract(FixedDecimal.pow(tempValue.divide(FixedDecimal.parse(meV.getString(),10)),new FixedDecimal(2)));
					st=st+"K="+FixedDecimal.round(windFactor.multiply(100L),10).toString()+"%, ";
					st=st+"Sруб.возв.="+FixedDecimal.round(rangeValue.multiply(windFactor),0).toString()+"км.";
				}
			} catch (Exception e) { st="Ошибка! Проверьте исходные данные."; }
			for(i=size()-1;i>=0;i--) delete(i);
			append(st);
		}
	}
}

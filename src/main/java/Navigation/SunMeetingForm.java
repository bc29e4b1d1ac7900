/*
 * Finds where and when a flight crosses sunrise or sunset, from departure time, the sun event
 * times at both airfields, distance and expected ground speed. Clock times typed as hours.minutes
 * are turned into decimal hours. Flight time is distance over speed, after scaling by the midlet's
 * kofS and kofV. The meeting point is interpolated from how far each airfield's sun event lies
 * from the aircraft's time there. The speed field is prefilled from the midlet's stW, which
 * replaces the default given in its declaration.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SunMeetingForm extends Form implements CommandListener {

	private NavigationMidlet MidletX; //Родительский виджет

	/**
	 * The three time fields are ANY so that the dot between hours and minutes can be typed.
	 */
	private TextField tvyl   =new TextField("Tвыл.GMT(Мск)чч.мм","19.30",5,TextField.ANY);
	private TextField tras   =new TextField("Tвос(зах)аэр.выл." ,"21.35",5,TextField.ANY);
	private TextField tsac   =new TextField("Tвос(зах)аэр.прил." ,"20.50",5,TextField.ANY);
	private TextField cs     =new TextField("", "1400", 5, TextField.NUMERIC);
	private TextField cw     =new TextField("", "440", 5, TextField.NUMERIC);

	private String st; //Строка для вывода результата
	private FixedDecimal tempValue,departureTime,flightTime,departureSunTime,arrivalSunTime,arrivalTime,timeBefore,timeAfter;

	private void fill()
	{

		if (MidletX.cgS.getSelectedIndex()==0) { cs.setLabel("S полета км"); }
		if (MidletX.cgS.getSelectedIndex()==1) { cs.setLabel("S полета mi"); }
		if (MidletX.cgS.getSelectedIndex()==2) { cs.setLabel("S полета nm"); }
		if (MidletX.cgV.getSelectedIndex()==0) { cw.setLabel("W предполаг. км/ч"); }
		if (MidletX.cgV.getSelectedIndex()==1) { cw.setLabel("W предполаг. mph"); }
		if (MidletX.cgV.getSelectedIndex()==2) { cw.setLabel("W предполаг. узлы"); }

		append(tvyl);
		append(tras);
		append(tsac);
		append(cs);
		append(cw);
		addCommand(MidletX.SolveCommand);
		addCommand(MidletX.BackCommand);
		addCommand(MidletX.ExitCommand);
		setCommandListener(this);
	}

	public SunMeetingForm(NavigationMidlet PMidletX) {
		super("Встреча с Солнцем, данные",null);
		MidletX=PMidletX;
		cw.setString(MidletX.stW); //Вставляем во вводимое поле сохранённое значение
		fill();
		MidletX.display.setCurrent(this);
	}

	public final void commandAction(Command c,Displayable s) {
		if (c==MidletX.ExitCommand) MidletX.destroyApp(false);
		if (c==MidletX.BackCommand) {
			if (getTitle()=="Решение") {
				setTitle("Встреча с Солнцем, данные");
				for(int i=size()-1;i>=0;i--) delete(i);
				fill();
			} else MidletX.display.setCurrent(MidletX.meMain);
		}
		if (c==MidletX.SolveCommand) {
			setTitle("Решение");
			removeCommand(MidletX.SolveCommand);
			for(int i=size()-1;i>=0;i--) delete(i);
			try { //Если данные вводятся некорректно (например, пустая строка)

				// The digits after the dot become a fraction of an hour: 19.30 gives 19 +
				// 0.30/6*10 = 19.5.
				departureTime=FixedDecimal.parse(tvyl.getString(),10);departureTime=FixedDecimal.integerPart(departureTime).add(FixedDecimal.fractionalPart(departureTime).divide(6L).multiply(10L)); //departureTime=tвыл. в часах
				flightTime=tempValue=FixedDecimal.parse(cs.getString(),10).multiply(MidletX.kofS).divide(FixedDecimal.parse(cw.getString(),10).multiply(MidletX.kofV)); //t полета=S полета / Wpeдпoлаг.
				st="tпол.="+FixedDecimal.formatTime(tempValue,2);
				arrivalTime=tempValue=departureTime.add(flightTime); //tвыл.+t полета
				// Arrival time is wrapped past midnight for display only; arrivalTime keeps the unwrapped
				// sum for the comparison below.
				if (tempValue.greaterThan(new FixedDecimal(24))) {tempValue=tempValue.subtract(24L);}
				st=st+", Тприлета="+FixedDecimal.formatTime(tempValue,2);
				departureSunTime=FixedDecimal.parse(tras.getString(),10);departureSunTime=FixedDecimal.integerPart(departureSunTime).add(FixedDecimal.fractionalPart(departureSunTime).divide(6L).multiply(10L)); //departureSunTime=tвос(зах) аэр.выл.
				arrivalSunTime=FixedDecimal.parse(tsac.getString(),10);arrivalSunTime=FixedDecimal.integerPart(arrivalSunTime).add(FixedDecimal.fractionalPart(arrivalSunTime).divide(6L).multiply(10L)); //arrivalSunTime=tвос(зах) аэр.прил.

				// A meeting is reported only when the departure airfield's sun event is still
				// ahead at takeoff and the arrival airfield's event has passed by landing.
				if (departureSunTime.greaterThan(departureTime)&&arrivalSunTime.lessThan(arrivalTime)) { //Проверяем условие

					timeBefore=FixedDecimal.abs(departureSunTime.subtract(departureTime));
					timeAfter=FixedDecimal.abs(arrivalSunTime.subtract(arrivalTime));
					// The distance is split in the ratio of the two time gaps, and the two kofS
					// factors cancel so the result stays in the user's unit. With the defaults, a
					// speed of 440 and scale factors that cancel, the gaps are about 2.08 h and
					// 1.85 h, giving about 742 of 1400.
					tempValue=FixedDecimal.parse(cs.getString(),10).multiply(MidletX.kofS).multiply(timeBefore).divide(timeBefore.add(timeAfter)).divide(MidletX.kofS); //S полета до встречи
					st=st+", S до места встречи="+FixedDecimal.round(tempValue,0).toString()+MidletX.stKofS+", ";
					// t1 is computed from the unrounded distance, and t2 below is whatever flight
					// time remains after t1.
					timeBefore=tempValue.multiply(MidletX.kofS).divide(FixedDecimal.parse(cw.getString(),10).multiply(MidletX.kofV)); //время до встречи
					st=st+"t1="+FixedDecimal.formatTime(timeBefore,2);
					tempValue=departureTime.add(timeBefore);
					// As with the arrival time, the place time is wrapped past midnight only for
					// display.
					if (tempValue.greaterThan(new FixedDecimal(24))) {tempValue=tempValue.subtract(new FixedDecimal(24));}
					st=st+", Tместа="+FixedDecimal.formatTime(tempValue,2);
					tempValue=flightTime.subtract(timeBefore);
					st=st+", t2="+FixedDecimal.formatTime(tempValue,2);
				} else { st=st+", Весь полет выполняется в одно время суток"; }
			} catch (Exception e) { st="Ошибка! Проверьте исходные данные."; }
			append(st);
		}
	}
}

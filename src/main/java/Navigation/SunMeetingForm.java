package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SunMeetingForm extends Form implements CommandListener {

	private NavigationMidlet MidletX; //Родительский виджет

	private TextField tvyl   =new TextField("Tвыл.GMT(Мск)чч.мм","19.30",5,TextField.ANY);
	private TextField tras   =new TextField("Tвос(зах)аэр.выл." ,"21.35",5,TextField.ANY);
	private TextField tsac   =new TextField("Tвос(зах)аэр.прил." ,"20.50",5,TextField.ANY);
	private TextField cs     =new TextField("", "1400", 5, TextField.NUMERIC);
	private TextField cw     =new TextField("", "440", 5, TextField.NUMERIC);

	private String st; //Строка для вывода результата
	private FixedDecimal d0,d1,d2,d3,d4,d5,d6,d7;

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

				// Converts hh.mm to decimal hours: 19.30 becomes 19 + 0.30/6*10 = 19.5.
				d1=FixedDecimal.parse(tvyl.getString(),10);d1=FixedDecimal.integerPart(d1).add(FixedDecimal.fractionalPart(d1).divide(6L).multiply(10L)); //d1=tвыл. в часах
				// Flight time in hours is distance over ground speed, both converted by the unit
				// factors kofS and kofV.
				d2=d0=FixedDecimal.parse(cs.getString(),10).multiply(MidletX.kofS).divide(FixedDecimal.parse(cw.getString(),10).multiply(MidletX.kofV)); //t полета=S полета / Wpeдпoлаг.
				st="tпол.="+FixedDecimal.formatTime(d0,2);
				d5=d0=d1.add(d2); //tвыл.+t полета
				// Arrival time is wrapped past midnight for display only; d5 keeps the unwrapped
				// sum for the comparison below.
				if (d0.greaterThan(new FixedDecimal(24))) {d0=d0.subtract(24L);}
				st=st+", Тприлета="+FixedDecimal.formatTime(d0,2);
				d3=FixedDecimal.parse(tras.getString(),10);d3=FixedDecimal.integerPart(d3).add(FixedDecimal.fractionalPart(d3).divide(6L).multiply(10L)); //d3=tвос(зах) аэр.выл.
				d4=FixedDecimal.parse(tsac.getString(),10);d4=FixedDecimal.integerPart(d4).add(FixedDecimal.fractionalPart(d4).divide(6L).multiply(10L)); //d4=tвос(зах) аэр.прил.

				// The meeting exists only if the sunrise or sunset is still ahead at departure and
				// already past at arrival.
				if (d3.greaterThan(d1)&&d4.lessThan(d5)) { //Проверяем условие

					d6=FixedDecimal.abs(d3.subtract(d1));
					d7=FixedDecimal.abs(d4.subtract(d5));
					// The meeting point divides the distance in the ratio of time left before the
					// event at departure to time past it at arrival; multiplying and then dividing
					// by kofS leaves the result in the user's unit.
					d0=FixedDecimal.parse(cs.getString(),10).multiply(MidletX.kofS).multiply(d6).divide(d6.add(d7)).divide(MidletX.kofS); //S полета до встречи
					st=st+", S до места встречи="+FixedDecimal.round(d0,0).toString()+MidletX.stKofS+", ";
					d6=d0.multiply(MidletX.kofS).divide(FixedDecimal.parse(cw.getString(),10).multiply(MidletX.kofV)); //время до встречи
					st=st+"t1="+FixedDecimal.formatTime(d6,2);
					d0=d1.add(d6);
					if (d0.greaterThan(new FixedDecimal(24))) {d0=d0.subtract(new FixedDecimal(24));}
					st=st+", Tместа="+FixedDecimal.formatTime(d0,2);
					d0=d2.subtract(d6);
					st=st+", t2="+FixedDecimal.formatTime(d0,2);
				} else { st=st+", Весь полет выполняется в одно время суток"; }
			} catch (Exception e) { st="Ошибка! Проверьте исходные данные."; }
			append(st);
		}
	}
}

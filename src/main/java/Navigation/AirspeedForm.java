/*
 * Turns indicated airspeed, pressure altitude, temperature and instrument error into true airspeed
 * on one Form. Each input is scaled by the midlet's kofV or kofH into a common unit. The result is
 * divided back by kofV so it appears in the unit chosen in cgV, and SendCommand hands it to the
 * midlet's stV. The form switches between an input screen built by fill and a result screen titled
 * "Решение". commandAction moves between them by deleting every item and then either appending the
 * result string or calling fill again.
 */
package Navigation;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AirspeedForm extends Form implements CommandListener {

	private NavigationMidlet MidletX; //Родительский виджет

	private ChoiceGroup meMethod=new ChoiceGroup("",ChoiceGroup.EXCLUSIVE,new String[] {"C dVсж","Как на НЛ-10"},null);
	private TextField meV   =new TextField(""                     ,"",5,TextField.NUMERIC);
	private TextField meH   =new TextField(""                     ,"",7,TextField.NUMERIC);
	private TextField meTemperature  =new TextField("Температура на Н","",5,TextField.ANY);
	private TextField meError=new TextField(""                     ,"",5,TextField.NUMERIC);
	private String st; //Строка для вывода результата
	private String sendV="";
	private FixedDecimal heightValue,indicatedSpeed,d2;

	/**
	 * Labels are reset from cgV and cgН on every call, so a unit change made on the main screen
	 * shows up whenever the form is refilled. The same TextField objects are appended each time,
	 * so typed values survive a Back from the result screen.
	 */
	private void fill()
	{
		if (MidletX.cgV.getSelectedIndex()==0) {
			meV.setLabel("V пр км/ч");
		}
		if (MidletX.cgV.getSelectedIndex()==1) {
			meV.setLabel("V пр mph");
		}
		if (MidletX.cgV.getSelectedIndex()==2) {
			meV.setLabel("V пр узлы");
		}
		append(meV);
		if (MidletX.cgН.getSelectedIndex()==0) {
			meH.setLabel("Н 760 мм метры");
		}
		if (MidletX.cgН.getSelectedIndex()==1) {
			meH.setLabel("Н 760 мм футы");
		}
		append(meH);
		append(meTemperature);
		append(meMethod);
		if (MidletX.cgV.getSelectedIndex()==0) {
			meError.setLabel("Ошибка УС км/ч");
		}
		if (MidletX.cgV.getSelectedIndex()==1) {
			meError.setLabel("Ошибка УС mph");
		}
		if (MidletX.cgV.getSelectedIndex()==2) {
			meError.setLabel("Ошибка УС узлы");
		}
		append(meError);
		addCommand(MidletX.SolveCommand);
		addCommand(MidletX.BackCommand);
		addCommand(MidletX.ExitCommand);
		setCommandListener(this);
	}

	public AirspeedForm(NavigationMidlet PMidletX) {
		super("V ист., данные",null);
		MidletX=PMidletX;
		fill();
		MidletX.display.setCurrent(this);
	}

	public final void commandAction(Command c,Displayable s) {
		if (c==MidletX.ExitCommand) MidletX.destroyApp(false);
		if (c==MidletX.BackCommand) {
			// On the result screen, Back drops SendCommand and rebuilds the inputs; fill re-adds
			// SolveCommand, which the solve step removed.
			if (getTitle()=="Решение") {
				setTitle("V ист., данные");
				removeCommand(MidletX.SendCommand);
				for(int i=size()-1;i>=0;i--) delete(i);
				fill();
			} else MidletX.display.setCurrent(MidletX.meMain);
		}
		if (c==MidletX.SendCommand) {
			MidletX.stV=sendV; //При нажатии будет сохранено полученное значение
			MidletX.display.setCurrent(MidletX.meMain); //Возврат в родительский виджет
		}
		if (c==MidletX.SolveCommand) {
			setTitle("Решение");
			removeCommand(MidletX.SolveCommand);
			addCommand(MidletX.SendCommand);
			try { //Если данные вводятся некорректно (например, пустая строка)
				// A blank instrument error counts as zero, so it is the only field that may be
				// left empty. Any other blank or non-numeric field makes parse throw, and the
				// catch shows the error text instead of a result.
				if (meError.getString().length()==0) meError.setString("0");
				indicatedSpeed=FixedDecimal.parse(meV.getString(),10).multiply(MidletX.kofV).add(FixedDecimal.parse(meError.getString(),10).multiply(MidletX.kofV)); //Vпр с учётом ошибки УС
				heightValue=FixedDecimal.parse(meH.getString(),10).multiply(MidletX.kofH);
				st="";
				// Method 0 builds a compressibility term from speed over 100 and altitude over
				// 1000, each raised to a constant power, and shows it as a negative dVсж. Method 1
				// uses zero, so only the temperature and height correction applies.
				if (meMethod.getSelectedIndex()==0) {
					d2=FixedDecimal.pow(indicatedSpeed.divide(100L),new FixedDecimal(23L,-1L)).multiply(new FixedDecimal(201L,-4L)).multiply(FixedDecimal.pow(heightValue.divide(1000L),new FixedDecimal(15L,-1L)));
					st="dVсж=-"+FixedDecimal.round(d2.divide(MidletX.kofV),0).toString()+MidletX.stKofV+", ";
				} else {
					d2=FixedDecimal.ZERO;
				}
				//Поправка на температуру и высоту
				d2=indicatedSpeed.subtract(d2).multiply(FixedDecimal.sqrt(FixedDecimal.parse(meTemperature.getString(),10).add(new FixedDecimal(27315L,-2L)).divide(new FixedDecimal(28815L,-2L))).divide(FixedDecimal.pow(FixedDecimal.ONE.subtract(heightValue.multiply(new FixedDecimal(226L,-7L))),new FixedDecimal(2628L,-3L))));
				// sendV keeps the result in the user's speed unit for SendCommand, which stores it in
				// MidletX.stV for later forms.
				sendV=FixedDecimal.round(d2.divide(MidletX.kofV),0).toString(); //Очищаем ответ от лишних нулей
				st=st+"Vист="+sendV+MidletX.stKofV;                 //Вывод результата
			} catch (Exception e) { st="Ошибка! Проверьте исходные данные."; removeCommand(MidletX.SendCommand); }
			for(int i=size()-1;i>=0;i--) delete(i);
			append(st);
		}
	}
}

/*
 * Computes a minimum altitude from relief, obstacle height, temperature and minimum reduced
 * pressure, then picks the first level at or above it in each of two series. fill builds the input
 * screen, SolveCommand replaces it with one result string, and Back on the result screen restores
 * the inputs. All the arithmetic sits inside one try, so any blank or malformed field yields the
 * error text.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NoWindAltitudeForm extends Form implements CommandListener {

	private NavigationMidlet MidletX; //Родительский виджет

	private TextField rel   =new TextField("Нрел. (полоса 50км)","",5,TextField.NUMERIC);
	private TextField dH    =new TextField("dH препятствий"     ,"",5,TextField.NUMERIC);
	/**
	 * This field is ANY rather than NUMERIC so that a decimal point can be typed; NUMERIC in MIDP
	 * admits only integers.
	 */
	private TextField to    =new TextField("to"                 ,"",3,TextField.ANY);
	private TextField ppr   =new TextField("P мин. привед."     ,"",3,TextField.NUMERIC);
	private String st; //Строка для вывода результата
	private int h,flightLevel;
	private FixedDecimal heightValue;

	private void fill()
	{
		append(rel);
		append(dH);
		append(to);
		append(ppr);
		addCommand(MidletX.SolveCommand);
		addCommand(MidletX.BackCommand);
		addCommand(MidletX.ExitCommand);
		setCommandListener(this);
	}

	public NoWindAltitudeForm(NavigationMidlet PMidletX) {
		super("Н без. 760, данные",null);
		MidletX=PMidletX;
		fill();
		MidletX.display.setCurrent(this);
	}

	public final void commandAction(Command c,Displayable s) {
		if (c==MidletX.ExitCommand) MidletX.destroyApp(false);
		if (c==MidletX.BackCommand) {
			if (getTitle()=="Решение") {
				setTitle("Н без. 760, данные");
				for(int i=size()-1;i>=0;i--) delete(i);
				fill();
			} else MidletX.display.setCurrent(MidletX.meMain);
		}
		if (c==MidletX.SolveCommand) {
			setTitle("Решение");
			removeCommand(MidletX.SolveCommand);
			try { //Если данные вводятся некорректно (например, пустая строка)
				st="Нист без=600, ";
				h=600+Integer.parseInt(rel.getString())+Integer.parseInt(dH.getString())+11*(760-Integer.parseInt(ppr.getString())); //h=600+Нрел+dH+11*(760-Ппр)
				st=st+"Ниспр="+(Integer.toString(h))+", ";
				// Example: rel 300, dH 100 and ppr 740 give h=600+300+100+220=1220. With to=5 the
				// correction is -10/300*1220, about -40.7, which rounds to -41, so Нмин без below
				// is 1261.
				heightValue=FixedDecimal.round(FixedDecimal.parse(to.getString(),10).subtract(new FixedDecimal(15)).divide(300L).multiply(h),0); //dНt=(to-15)*Ниспр/300
				st=st+"dНt="+heightValue.toString()+", ";
				heightValue=new FixedDecimal(h).subtract(heightValue);
				st=st+"Нмин без="+heightValue.toString()+", ";
				h=Integer.parseInt(heightValue.toString());
				// Each loop yields the smallest value in its series that is at least h: 900, 1500,
				// 2100… here and 1200, 1800, 2400… below. For 1261 that gives 1500 and 1800.
				flightLevel=900;while (flightLevel<h) flightLevel=flightLevel+600;
				st=st+"В="+(Integer.toString(flightLevel))+", ";
				flightLevel=1200;while (flightLevel<h) flightLevel=flightLevel+600;
				st=st+"З="+(Integer.toString(flightLevel));
			} catch (Exception e) { st="Ошибка! Проверьте исходные данные."; }
			for(int i=size()-1;i>=0;i--) delete(i);
			append(st);
		}
	}
}

/*
 * Accumulates a flight count and flight time from hour, minute and flight inputs, and shows the
 * time and the earnings at a per-hour rate. Plus and Minus add to or subtract from the running
 * totals in flightCount and timeValue. Multiply and Divide instead replace both totals with the
 * current inputs scaled by the multiplier field. Every arithmetic command first fills blank fields
 * with "0", then rewrites the result text and blanks the hour, minute and flight fields for the
 * next entry.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FlightEarningsForm extends Form implements CommandListener
{
    private NavigationMidlet midlet;

    //формируем текстовые поля
    private TextField hoursField = new TextField("Часы","",5,TextField.NUMERIC);
    private TextField minutesField = new TextField("Минуты","",5,TextField.NUMERIC);
    private TextField flightsField = new TextField("Полетов","",5,TextField.NUMERIC);
    /**
     * clearInputs does not clear this field, so the rate stays for later entries; the money line
     * always multiplies the whole current timeValue by it.
     */
    private TextField moneyPerHourField = new TextField("Денег за лет.час","",10,TextField.ANY);
    /**
     * Multiply uses this as a multiplier and Divide as an integer divisor; Plus and Minus ignore
     * it, and its text also survives clearInputs.
     */
    private TextField multiplierField = new TextField("Множитель/Частное","",6,TextField.NUMERIC);
    //формируем поле результата
    private StringItem resultItem = new StringItem( "Результат:\n", "" );
    //формируем кнопки
    private Command plusCommand = new Command("Прибавить",Command.SCREEN,0);
    private Command minusCommand = new Command("Отнять",Command.SCREEN,2);
    private Command multiplyCommand = new Command("Умножить",Command.SCREEN,3);
    private Command divideCommand = new Command("Разделить",Command.SCREEN,4);
    private Command resetCommand = new Command("Сброс",Command.SCREEN,5);
    
    /**
     * Running flight time in hours; minutes are folded in as a fraction, so 1 h 30 min is stored
     * as 1.5.
     */
    private FixedDecimal timeValue = FixedDecimal.ZERO;
    /**
     * Running number of flights, kept in step with timeValue and zeroed together with it by Reset.
     */
    private int flightCount = 0;

    public FlightEarningsForm(NavigationMidlet midlet)
    {
	super("Время, расчеты",null);
	this.midlet = midlet;
	//добавдяем текстовые поля на форму
	this.append(this.hoursField);
	this.append(this.minutesField);
	this.append(this.flightsField);
	this.append(this.moneyPerHourField);
	this.append(this.multiplierField);
	this.append(this.resultItem);
	//добавляем кнопки
	this.addCommand(this.plusCommand);
	this.addCommand(this.minusCommand);
	this.addCommand(this.multiplyCommand);
	this.addCommand(this.divideCommand);
	this.addCommand(this.resetCommand);
	this.addCommand(this.midlet.BackCommand);
	this.addCommand(this.midlet.ExitCommand);
	this.setCommandListener(this);
	//устанавливаем форму текущей
	midlet.display.setCurrent(this);
    }

    /**
     * Must run before any parse of these fields, because Integer.parseInt throws
     * NumberFormatException on an empty string.
     */
    private void fillEmptyInputs()
    {
       //если поле пустое, то заносим нуль
       if(this.hoursField.getString().length()==0)
          this.hoursField.setString("0");
       if(this.minutesField.getString().length()==0)
          this.minutesField.setString("0");
       if(this.flightsField.getString().length()==0)
          this.flightsField.setString("0");
       if(this.moneyPerHourField.getString().length()==0)
          this.moneyPerHourField.setString("0");
       if(this.multiplierField.getString().length()==0)
          this.multiplierField.setString("0");
    }

    /**
     * Clears only the per-entry fields, so the rate and the multiplier keep their text for
     * repeated operations.
     */
    private void clearInputs()
    {
       this.hoursField.setString("");
       this.minutesField.setString("");
       this.flightsField.setString("");
    }

    //обработка событий формы
    public final void commandAction(Command c,Displayable s)
    {
        if(c == this.midlet.ExitCommand)
	   this.midlet.destroyApp(false);
	   
	if(c == this.midlet.BackCommand)
	   this.midlet.display.setCurrent(this.midlet.meMain);
	   
	// Zeroes the totals and blanks the result, but leaves the text of every input field as it is.
	if(c == this.resetCommand)
	{
	   this.timeValue = FixedDecimal.ZERO;
	   this.flightCount = 0;
	   this.resultItem.setText("");
	}

	if(c == this.plusCommand)
	{
	   this.fillEmptyInputs();
	   this.flightCount += Integer.parseInt(this.flightsField.getString());
	   // Adds hours + minutes/60, so entering 2 h and 45 min adds 2 + 0.75 = 2.75 hours to the
	   // total.
	   this.timeValue = this.timeValue.add(FixedDecimal.parse(this.hoursField.getString(),10).add(FixedDecimal.parse(this.minutesField.getString(),10).divide(60L)));
  	   this.resultItem.setText
  	   (
  		"Полетов = "+Integer.toString(this.flightCount)+
  		"\nВремя = "+FixedDecimal.formatTime(this.timeValue,2)+
  		"\nДенег = "+FixedDecimal.round(this.timeValue.multiply(FixedDecimal.parse(this.moneyPerHourField.getString(),10)),100)
  	   );
  	   this.clearInputs();
	}

	if(c == this.minusCommand)
	{
	   this.fillEmptyInputs();
	   this.flightCount -= Integer.parseInt(this.flightsField.getString());
	   this.timeValue = this.timeValue.subtract(FixedDecimal.parse(this.hoursField.getString(),10).add(FixedDecimal.parse(this.minutesField.getString(),10).divide(60L)));
  	   this.resultItem.setText
  	   (
  		"Полетов = "+Integer.toString(this.flightCount)+
  		"\nВремя = "+FixedDecimal.formatTime(this.timeValue,2)+
  		"\nДенег = "+FixedDecimal.round(this.timeValue.multiply(FixedDecimal.parse(this.moneyPerHourField.getString(),10)),100)
  	   );
  	   this.clearInputs();
	}

	if(c == this.multiplyCommand)
	{
	   this.fillEmptyInputs();
	   // Replaces the running totals instead of scaling them: 3 flights with multiplier 4 give
	   // flightCount 12, whatever was accumulated before.
	   this.flightCount = Integer.parseInt(this.flightsField.getString()) * Integer.parseInt(this.multiplierField.getString());
	   this.timeValue=FixedDecimal.parse(this.hoursField.getString(),10).add(FixedDecimal.parse(this.minutesField.getString(),10).divide(60L)).multiply(Integer.parseInt(this.multiplierField.getString()));
  	   this.resultItem.setText
  	   (
  		"Полетов = "+Integer.toString(this.flightCount)+
  		"\nВремя = "+FixedDecimal.formatTime(this.timeValue,2)+
  		"\nДенег = "+FixedDecimal.round(this.timeValue.multiply(FixedDecimal.parse(this.moneyPerHourField.getString(),10)),100)
  	   );
  	   this.clearInputs();
	}

	if(c == this.divideCommand)
	{
	   this.fillEmptyInputs();
	   // Checked before any division, so a zero divisor only shows the error and leaves the totals
	   // and inputs untouched; fillEmptyInputs has already turned a blank multiplier into "0", so
	   // a blank one also lands here.
	   if(Integer.parseInt(this.multiplierField.getString()) == 0)
	   {
	      this.resultItem.setText("Ошибка! Проверьте исходные данные.");
	      return;
	   }
	   // Flights use integer division, which truncates (7 over 2 gives 3); time is divided as a
	   // FixedDecimal, so 3 h over 2 gives 1.5 h.
	   this.flightCount = Integer.parseInt(this.flightsField.getString()) / Integer.parseInt(this.multiplierField.getString());
	   this.timeValue=FixedDecimal.parse(this.hoursField.getString(),10).add(FixedDecimal.parse(this.minutesField.getString(),10).divide(60L)).divide(Integer.parseInt(this.multiplierField.getString()));
  	   this.resultItem.setText
  	   (
  		"Полетов = "+Integer.toString(this.flightCount)+
  		"\nВремя = "+FixedDecimal.formatTime(this.timeValue,2)+
  		"\nДенег = "+FixedDecimal.round(this.timeValue.multiply(FixedDecimal.parse(this.moneyPerHourField.getString(),10)),100)
  	   );
  	   this.clearInputs();
	}
    }
}

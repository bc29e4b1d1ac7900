/*
 * Works out the flight time between the current and the calculated time, the ground speed needed
 * to cover the remaining distance in that time, how far that is from the entered speed, and how
 * long a fixed speed change must be held. The form runs in two modes, told apart by its title.
 * buildFields lays out the inputs with unit labels taken from the midlet's cgS and cgV choices,
 * and Solve replaces every item with one result string under the title "Решение". Back from that
 * mode rebuilds the inputs from the same TextField objects, so their text is kept. Distances and
 * speeds are multiplied by midlet.kofS and midlet.kofV for the arithmetic and divided by kofV for
 * display, with midlet.stKofV as the printed unit.
 */
package Navigation;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PpmDvForm extends Form implements CommandListener
{
    private NavigationMidlet midlet;

    //формируем текстовые поля
    private TextField timeField = new TextField("Tтек.(чч.мм)","",5,TextField.ANY);
    private TextField calcTimeField = new TextField("Tрасч.(чч.мм)","",5,TextField.ANY);
    /**
     * Optional: if it is blank, the result stops after the flight time. Its label follows the unit
     * selected in cgS.
     */
    private TextField remainingDistanceField = new TextField("","",6,TextField.NUMERIC);
    /**
     * Prefilled from midlet.stW in the constructor; it is read only when the distance field is
     * also filled.
     */
    private TextField groundSpeedField = new TextField("","",6,TextField.NUMERIC);
    /**
     * Read only when both the distance and W fields are filled.
     */
    private TextField dvFixField = new TextField("","",4,TextField.NUMERIC);

    //формируем кнопку "Время"
    private Command timeCommand = new Command("Время",Command.SCREEN,2);
    
    private String result;
    /**
     * Kept as a field only to serve as the countdown index of the item-clearing loops.
     */
    private int itemIndex;
    
    /**
     * Scratch values reused through the solve steps; timeValue holds the flight time in hours
     * until the dV step overwrites it with the hold time.
     */
    private FixedDecimal tempValue;
    private FixedDecimal timeValue;

    private void buildFields()
    {
	//добавдяем текстовые поля на форму
	this.append(this.timeField);
	this.append(this.calcTimeField);
	
	//подписи полей зависят от выбранных единиц
	if(this.midlet.cgS.getSelectedIndex() == 0)
	   this.remainingDistanceField.setLabel("Sост км");
	if(this.midlet.cgS.getSelectedIndex() == 1)
	   this.remainingDistanceField.setLabel("Sост mi");
	if(this.midlet.cgS.getSelectedIndex() == 2)
	   this.remainingDistanceField.setLabel("Sост nm");	   
	this.append(this.remainingDistanceField);
	
	if(this.midlet.cgV.getSelectedIndex() == 0)
	   this.groundSpeedField.setLabel("W км/ч");
	if(this.midlet.cgV.getSelectedIndex() == 1)
	   this.groundSpeedField.setLabel("W mph");	
	if(this.midlet.cgV.getSelectedIndex() == 2)
	   this.groundSpeedField.setLabel("W узлы");	   
	this.append(this.groundSpeedField);
	   
	if(this.midlet.cgV.getSelectedIndex() == 0)
	   this.dvFixField.setLabel("dV фиксир км/ч");
	if(this.midlet.cgV.getSelectedIndex() == 1)
	   this.dvFixField.setLabel("dV фиксир mph");
	if(this.midlet.cgV.getSelectedIndex() == 2)
	   this.dvFixField.setLabel("dV фиксир узлы");
	this.append(this.dvFixField);

	//добавляем кнопки
	this.addCommand(this.midlet.SolveCommand);
	this.addCommand(this.timeCommand);
	this.addCommand(this.midlet.BackCommand);
	this.addCommand(this.midlet.ExitCommand);
	this.setCommandListener(this);
    }

    public PpmDvForm(NavigationMidlet midlet)
    {
	super("dV до ППМ, данные",null);
	this.midlet = midlet;
	//заполняем поле W сохраненным значением
	this.groundSpeedField.setString(this.midlet.stW);
	this.buildFields();
	this.midlet.display.setCurrent(this);
    }
    
    //обработка событий формы
    public final void commandAction(Command c,Displayable s)
    {
        if(c == this.midlet.ExitCommand)
	   this.midlet.destroyApp(false);
	   
	if(c == this.midlet.BackCommand)
	{
	    if("Решение".equals(this.getTitle()))
	    {
		this.setTitle("dV до ППМ, данные");
		//очищаем форму
		for(this.itemIndex = this.size() - 1;this.itemIndex >= 0;this.itemIndex--)
		   this.delete(this.itemIndex);
		this.buildFields();
	    }
	    else
	       this.midlet.display.setCurrent(this.midlet.meMain);
	}

	if(c == this.timeCommand)
	{
	    //устанавливаем время в поле
	    Calendar calendar = Calendar.getInstance();
	    // Writes the clock as hours.minutes with the minutes padded to two digits, so 9:05 becomes
	    // "9.05", the чч.мм form the parser expects.
	    this.timeField.setString(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY))
				    +((calendar.get(Calendar.MINUTE) < 10) ? ".0" : ".")
				    +Integer.toString(calendar.get(Calendar.MINUTE))); 
	}

	if(c == this.midlet.SolveCommand)
	{
	    this.setTitle("Решение");
	    // Solve and time are not offered on the result screen; buildFields puts them back when
	    // Back returns to input.
	    this.removeCommand(this.midlet.SolveCommand);
	    this.removeCommand(this.timeCommand);
	    try
	    {
		//расчет dt до ППМ, чч.мм переводим в часы
		this.tempValue = FixedDecimal.parse(this.timeField.getString(),10);
	        // The digits after the point are minutes, so fraction / 6 × 10 turns them into hours:
	        // 14.30 becomes 14 + 0.30 / 6 × 10 = 14.5.
	        this.tempValue = FixedDecimal.integerPart(this.tempValue).add(FixedDecimal.fractionalPart(this.tempValue).divide(6L).multiply(10L));
		this.timeValue = FixedDecimal.parse(this.calcTimeField.getString(),10);
	        this.timeValue = FixedDecimal.integerPart(this.timeValue).add(FixedDecimal.fractionalPart(this.timeValue).divide(6L).multiply(10L));
	        this.timeValue = FixedDecimal.abs(this.timeValue.subtract(this.tempValue));
		// A difference over 12 hours is taken across midnight: 23.00 and 01.00 give |1 − 23| = 22,
		// then 24 − 22 = 2 hours.
		if(this.timeValue.greaterThan(new FixedDecimal(12L)))
		   this.timeValue=new FixedDecimal(24L).subtract(this.timeValue);	
		this.result = "t пол="+FixedDecimal.formatTime(this.timeValue,2);
		//расчет Wпот
		if(this.remainingDistanceField.getString().length()>0)
		{
		   // Required speed = distance × kofS / flight time, kept in kofV-scaled units in
		   // tempValue for the dW step.
		   this.tempValue = FixedDecimal.parse(this.remainingDistanceField.getString(),10);
		   this.tempValue = this.tempValue.multiply(this.midlet.kofS);
		   // timeValue still holds the flight time in hours here; it is reused below as a divisor
		   // and multiplier.
		   this.tempValue = this.tempValue.divide(this.timeValue);
		   this.result += ", Wпотр="+FixedDecimal.round(this.tempValue.divide(this.midlet.kofV),0).toString()+this.midlet.stKofV;
		   //расчет dW
		   if(this.groundSpeedField.getString().length()>0)
		   {
		      // tempValue becomes dW = required speed minus entered speed, both kofV-scaled; a
		      // positive value is printed with an explicit plus.
		      this.tempValue = this.tempValue.subtract(FixedDecimal.parse(this.groundSpeedField.getString(),10).multiply(this.midlet.kofV));
		      this.result += ", ";
		      if(this.tempValue.greaterThan(FixedDecimal.ZERO))
		         this.result += "dW=+"+FixedDecimal.round(this.tempValue.divide(this.midlet.kofV),0).toString()+this.midlet.stKofV;
		      else
			 this.result += "dW="+FixedDecimal.round(this.tempValue.divide(this.midlet.kofV),0).toString()+this.midlet.stKofV;		     
		      //расчет dV
		      if(this.dvFixField.getString().length()>0)
		      {
			 // Hold time = |remaining distance − distance covered at the entered speed over the
			 // flight time| / dV. With both scale factors equal to 1, S = 100, t = 0.5 h, W = 180
			 // and dV = 20 give |100 − 90| / 20 = 0.5 h.
			 this.timeValue = FixedDecimal.parse(this.remainingDistanceField.getString(),10).multiply(this.midlet.kofS).subtract(this.timeValue.multiply(FixedDecimal.parse(this.groundSpeedField.getString(),10).multiply(this.midlet.kofV)));
		         this.timeValue = FixedDecimal.abs
			 (
			    this.timeValue.divide
			    (
			       FixedDecimal.parse(this.dvFixField.getString(),10).multiply(this.midlet.kofV)
			    )
			 );
			 // The wording depends on where dW falls relative to ±dV. From 0 to dV means increase
			 // speed, from −dV up to but not including 0 means decrease, and anything beyond dV in
			 // either direction means the fixed change is too small. With dV 20, dW +12 gives
			 // increase, −12 gives decrease, and ±30 gives too small.
			 if
			 (
			    !(this.tempValue.equalTo(FixedDecimal.ZERO) || this.tempValue.greaterThan(FixedDecimal.ZERO))
			     ||
			    !(this.tempValue.equalTo(FixedDecimal.parse(this.dvFixField.getString(),10).multiply(this.midlet.kofV))
			     || this.tempValue.lessThan(FixedDecimal.parse(this.dvFixField.getString(),10).multiply(this.midlet.kofV)))
			 )
			 {
			    if
			    (
			       !(this.tempValue.equalTo(FixedDecimal.ZERO) || this.tempValue.lessThan(FixedDecimal.ZERO))
			       ||
			       !(this.tempValue.equalTo(FixedDecimal.parse(this.dvFixField.getString(),10).multiply(this.midlet.kofV).multiply(-1L))
			       || this.tempValue.greaterThan(FixedDecimal.parse(this.dvFixField.getString(),10).multiply(this.midlet.kofV).multiply(-1L)))
			    )
			       this.result += ", Мало dVfix, не успеваем...";
			    else
			       this.result += ", Необходимо уменьшить скорость на "+this.dvFixField.getString()+" "+this.midlet.stKofV+", в течение "+FixedDecimal.formatTime(this.timeValue,3);
			 }
			 else
			    this.result += ", Необходимо увеличить скорость на "+this.dvFixField.getString()+" "+this.midlet.stKofV+", в течение "+FixedDecimal.formatTime(this.timeValue,3);
		      }
		   }
		}
	   }
	   catch(Exception e)
	   {
	       // Any exception in the steps above replaces the partial text, so the screen shows
	       // either the full result, cut short only where optional fields are blank, or this
	       // message.
	       this.result = "Ошибка! Проверьте исходные данные.";
	   }
	   //очищаем форму
	   for(this.itemIndex = this.size() - 1;this.itemIndex >= 0;this.itemIndex--)
	      this.delete(this.itemIndex);
	   //результаты
	   this.append(this.result);
	}
    }
}

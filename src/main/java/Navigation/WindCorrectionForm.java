/*
 * Derives ДП, БУ, ПК, ЛБУ, УСф and МКппм from the ЗМПУ, МПР/МПС and МКрасч angles and the total
 * and flown distances or times. The exclusive choice "На РНТ"/"От РНТ" decides whether ДП or БУ is
 * derived from the angles first; the other values then follow from those two in shared code. Solve
 * switches the form to a single result string, and Back rebuilds the inputs from the retained
 * fields.
 */
package Navigation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class WindCorrectionForm extends Form implements CommandListener
{
    private NavigationMidlet midlet;

    /**
     * Index 0 is "На РНТ" and 1 is "От РНТ"; Solve reads it to pick which of ДП and БУ is derived
     * first.
     */
    private ChoiceGroup modeGroup = new ChoiceGroup("",Choice.EXCLUSIVE,new String[]{"На РНТ","От РНТ"},null);

    //формируем текстовые поля
    private TextField zmpuField = new TextField("ЗМПУ","",3,TextField.NUMERIC);
    private TextField mprField = new TextField("МПР/МПС","",3,TextField.NUMERIC);
    private TextField mkCalcField = new TextField("МКрасч(факт)","",3,TextField.NUMERIC);
    private TextField totalDistanceField = new TextField("Sобщ (t общ)","",4,TextField.NUMERIC);
    /**
     * The ДП/БУ step uses the two values only as a ratio, but ЛБУ scales by the flown value
     * directly.
     */
    private TextField flownDistanceField = new TextField("Sпр (t пр)","",4,TextField.NUMERIC);
    
    private String result;
    private int itemIndex;
    
    /**
     * dpValue, buValue and pkValue hold ДП, БУ and ПК in degrees between steps; tempValue is
     * reused for ЛБУ, УСф and МКппм in turn.
     */
    private FixedDecimal tempValue;
    private FixedDecimal dpValue;
    private FixedDecimal buValue;
    private FixedDecimal pkValue;

    private void buildFields()
    {
	//добавдяем поля на форму
	this.append(this.modeGroup);
	this.append(this.zmpuField);
	this.append(this.mprField);
	this.append(this.mkCalcField);
	this.append(this.totalDistanceField);
	this.append(this.flownDistanceField);

	//добавляем кнопки
	this.addCommand(this.midlet.SolveCommand);
	this.addCommand(this.midlet.BackCommand);
	this.addCommand(this.midlet.ExitCommand);
	this.setCommandListener(this);
    }

    public WindCorrectionForm(NavigationMidlet midlet)
    {
	super("на/от РНТ, данные",null);
	this.midlet = midlet;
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
	    if(this.getTitle() == "Решение")
	    {
		this.setTitle("на/от РНТ, данные");
		//очищаем форму
		for(this.itemIndex = this.size() - 1;this.itemIndex >= 0;this.itemIndex--)
		   this.delete(this.itemIndex);
		this.buildFields();
	    }
	    else
	       this.midlet.display.setCurrent(this.midlet.meMain);
	}

	if(c == this.midlet.SolveCommand)
	{
	    this.setTitle("Решение");
	    // Only Solve is removed; buildFields adds it back when Back returns to input.
	    this.removeCommand(this.midlet.SolveCommand);
	    try
	    {
		if(this.modeGroup.getSelectedIndex() == 0)//на РНТ
		{
		    //Дельта П
		    this.dpValue = FixedDecimal.parse(this.zmpuField.getString(),10).subtract(FixedDecimal.parse(this.mprField.getString(),10));
		    // Wraps the angle into −180..180: ЗМПУ 350 and МПР 10 give 340, which becomes −20.
		    if(this.dpValue.lessThan(-180L))
		       this.dpValue = this.dpValue.add(360L);
		    if(this.dpValue.greaterThan(180L))
		       this.dpValue = this.dpValue.subtract(360L);
		    this.result = "ДП="+FixedDecimal.round(this.dpValue,10).toString()+"°, ";
		    //Баланс углов (-Бу)
		    this.buValue = this.dpValue.multiply(FixedDecimal.parse(this.totalDistanceField.getString(),10).subtract(FixedDecimal.parse(this.flownDistanceField.getString(),10))).divide(FixedDecimal.parse(this.flownDistanceField.getString(),10));
		    this.result += "БУ="+FixedDecimal.round(this.buValue,10).toString()+"°, ";
		}
		else//от РНТ
		{
		    //балас углов БУ
		    this.buValue = FixedDecimal.parse(this.mprField.getString(),10).subtract(FixedDecimal.parse(this.zmpuField.getString(),10));
		    if(this.buValue.lessThan(-180L))
		       this.buValue = this.buValue.add(360L);
		    if(this.buValue.greaterThan(180L))
		       this.buValue = this.buValue.subtract(360L);
		    this.result = "БУ="+FixedDecimal.round(this.buValue,10).toString()+"°, ";
		    //дельта пр.
		    this.dpValue = this.buValue.multiply(FixedDecimal.parse(this.flownDistanceField.getString(),10)).divide(FixedDecimal.parse(this.totalDistanceField.getString(),10).subtract(FixedDecimal.parse(this.flownDistanceField.getString(),10)));
		    this.result += "ДП="+FixedDecimal.round(this.dpValue,10).toString()+"°, ";
		}
		//попутный курс
		this.pkValue = this.buValue.add(this.dpValue).multiply(-1L);
		this.result += "ПК="+FixedDecimal.round(this.pkValue.multiply(-1L),10).toString()+"°, ";
		//ЛБУ
		this.tempValue = FixedDecimal.abs(FixedDecimal.sin(FixedDecimal.toRadians(this.buValue)).multiply(FixedDecimal.parse(this.flownDistanceField.getString(),10)));
		this.result += "ЛБУ="+FixedDecimal.round(this.tempValue,1000).toString()+"км,";
		// A positive stored ПК, that is a negative БУ + ДП, reads as left; zero falls to right.
		this.result += (this.pkValue.greaterThan(0L) ? " мы левее" : " мы правее");
		//ЛЗП
		this.result += " ЛЗП, ";
		// УСф = ЗМПУ − МКрасч + БУ, wrapped into −180..180 like ДП and printed with an explicit
		// plus when it is not negative.
		this.tempValue = FixedDecimal.parse(this.zmpuField.getString(),10).subtract(FixedDecimal.parse(this.mkCalcField.getString(),10)).add(this.buValue);
		if(this.tempValue.lessThan(-180L))
		   this.tempValue = this.tempValue.add(360L);
		if(this.tempValue.greaterThan(180L))
		   this.tempValue = this.tempValue.subtract(360L);
		if(this.tempValue.lessThan(0L))
		   this.result += "УСф="+FixedDecimal.round(this.tempValue,10).toString();
		else
		   this.result += "УСф=+"+FixedDecimal.round(this.tempValue,10).toString();
		this.result += "°, ";
		//точное значение МК
		this.tempValue = FixedDecimal.normalizeDegrees(FixedDecimal.parse(this.mkCalcField.getString(),10).add(this.pkValue));
		this.result += "МКппм="+FixedDecimal.round(this.tempValue,0).toString()+"°";
	   }
	   catch(Exception e)
	   {
	       // A failed parse or a failed calculation in either mode discards the partial text and
	       // shows this message instead.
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

/*
 * Computes turn figures from bank, true airspeed and turn angle. On Solve, every figure is derived
 * from the same converted speed and radius and joined into one text line that replaces the fields,
 * and any parse or arithmetic exception yields the error line instead. Back from the result screen
 * appends the same fields again so entries remain; from the inputs it returns to the main menu.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Форма для задачи Расчёт разворота. Исходные данные - крен,
 * истинная скорость полёта и угол разворота. Результат - радиус
 * разворота, дистанция и время разворота, перегрузка, ЛУР и время ЛУР.
 */
public final class TurnForm extends Form
implements CommandListener{
  private NavigationMidlet midlet;
  /**
   * The turn angle starts at 360, a full circle, for which no lead distance is computed.
   */
  private TextField bankField=new TextField("Крен", "", 2, TextField.NUMERIC),
      speedField=new TextField("Скорость",  "", 5, TextField.NUMERIC),
      turnAngleField=new TextField("Угол разворота", "360", 3, TextField.NUMERIC);
  /**
   * leadResult and timeResult hold either figures or ??? and are joined into result at the end.
   */
  private String result, leadResult, timeResult;
  private int angle;
  private FixedDecimal distanceValue, leadValue, airspeedValue, radiusValue;

  private void buildForm(){
    append(bankField);
    if (midlet.cgV.getSelectedIndex()==0) speedField.setLabel("V ист км/ч");
    if (midlet.cgV.getSelectedIndex()==1) speedField.setLabel("V ист mph");
    if (midlet.cgV.getSelectedIndex()==2) speedField.setLabel("V ист узлы");
    append(speedField);
    append(turnAngleField);
    addCommand(midlet.SolveCommand);
    addCommand(midlet.BackCommand);
    addCommand(midlet.ExitCommand);
    setCommandListener(this);
  }//buildForm

  /**
   * Конструктор TurnForm служит для отображения формы.
   * @param midlet запущенный экземпляр мидлета. Нужен для доступа
   * к его командам и дисплею.
   */
  public TurnForm(NavigationMidlet midlet){
    super("Разворот, данные", null);
    this.midlet=midlet;
    buildForm();
    midlet.display.setCurrent(this);
  }//TurnForm

  /**
   * Обрабатывает команды выхода, возврата и решения.
   */
  public final void commandAction(Command c, Displayable s){
    if (c==midlet.ExitCommand) midlet.destroyApp(false);

    if(c==midlet.BackCommand){
      if (getTitle()=="Решение"){
        setTitle("Разворот, данные");
        for (int i=(size()-1); i>=0; i--) delete(i);
        buildForm();
      }//if
      else midlet.display.setCurrent(midlet.meMain);
    }//if
    if (c==midlet.SolveCommand){
      setTitle("Решение");
      removeCommand(midlet.SolveCommand);
      try{
        // Speed is converted with kofV and divided by a constant, which the time formulas multiply
        // back in when turning distance into time.
        airspeedValue=FixedDecimal.parse(speedField.getString(),10).multiply(midlet.kofV).
        divide(new FixedDecimal(36L,-1L));
        angle=Integer.parseInt(turnAngleField.getString());
        // The radius is speed squared over GRAVITY and over tan of the bank, divided by 1000, and
        // it is shown in the chosen distance unit.
        radiusValue=(airspeedValue.multiply(airspeedValue).divide(FixedDecimal.GRAVITY)).divide((FixedDecimal.tan(FixedDecimal.toRadians(FixedDecimal.parse(bankField.getString(),10))))).divide(1000L);
        result="R="+FixedDecimal.round(radiusValue.divide(midlet.kofS),1000).toString() + midlet.stKofS+", ";
        // The lead distance is R·tan(angle/2), taken only for 1 to 179 degrees, since tan grows
        // without bound as the half-angle nears 90. For example, 90 gives tan 45 = 1, so the lead
        // equals the radius.
        if (angle>0 && angle<=179){
          leadValue=radiusValue.multiply(FixedDecimal.tan(FixedDecimal.toRadians(new FixedDecimal(angle).divide(2L))));
          leadResult=FixedDecimal.round(leadValue.divide(midlet.kofS),1000).toString() + midlet.stKofS;
          timeResult=FixedDecimal.formatTime(leadValue.divide(airspeedValue.multiply(new FixedDecimal(36L,-1L))),3);
        }//if
        else{
          timeResult="???";
          leadResult="???";
        }//else
        // Arc length is the circumference scaled by angle/360, so the default 360 gives the full
        // 2πR.
        distanceValue=(radiusValue.multiply(FixedDecimal.TWO_PI).multiply(angle).divide(360L));
        // Time is the arc over the speed with the constant restored, and the load factor ny is
        // 1/cos(bank), so a 60 degree bank gives 2.
        result+="S="+FixedDecimal.round(distanceValue.divide(midlet.kofS),1000).toString()+
          midlet.stKofS+", t="+FixedDecimal.formatTime(distanceValue.divide(airspeedValue.multiply
          (new FixedDecimal(36L,-1L))),3)+", ny="+FixedDecimal.round(FixedDecimal.ONE.divide(FixedDecimal.cos
          (FixedDecimal.toRadians(FixedDecimal.parse(bankField.getString(),10))))
          ,100).toString()+", ЛУР="+leadResult+", tЛУР="+timeResult;
      }//try
      catch(Exception e) {result="Ошибка! Проверьте исходные данные.";}
        // The inputs are cleared only after the try, so the result or error line is the only item
        // left.
        for (int i=(size()-1); i>=0; i--) delete(i);
        append(result);
    }//if
  }//commandAction

}//TurnForm

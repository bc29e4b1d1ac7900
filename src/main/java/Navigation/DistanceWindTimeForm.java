package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Форма для задачи расчёта по S, W и t.
 * Исходные данные - любые две величины. Результат - третья величина.
 */
public final class DistanceWindTimeForm extends Form
implements CommandListener{
  private NavigationMidlet midlet;
  private TextField distanceField=new TextField("",  "", 5, TextField.NUMERIC),
      groundSpeedField=new TextField("", "", 5, TextField.NUMERIC),
      timeMinField=new TextField("Время, мин.", "", 3, TextField.NUMERIC),
      timeSecField=new TextField("Время, сек.", "", 2, TextField.NUMERIC);
  private String result;
  private FixedDecimal value;

  private void buildForm(){
    if (midlet.cgS.getSelectedIndex()==0) distanceField.setLabel("S км");
    if (midlet.cgS.getSelectedIndex()==1) distanceField.setLabel("S mi");
    if (midlet.cgS.getSelectedIndex()==2) distanceField.setLabel("S nm");
    append(distanceField);
    if (midlet.cgV.getSelectedIndex()==0) groundSpeedField.setLabel("W км/ч");
    if (midlet.cgV.getSelectedIndex()==1) groundSpeedField.setLabel("W mph");
    if (midlet.cgV.getSelectedIndex()==2) groundSpeedField.setLabel("W узлы");
    append(groundSpeedField);
    append(timeMinField);
    append(timeSecField);
    addCommand(midlet.SolveCommand);
    addCommand(midlet.BackCommand);
    addCommand(midlet.ExitCommand);
    setCommandListener(this);
  }//buildForm

  /**
   * Конструктор DistanceWindTimeForm служит для отображения формы.
   * @param midlet запущенный экземпляр мидлета. Нужен для доступа
   * к его командам и дисплею.
   */
  public DistanceWindTimeForm(NavigationMidlet midlet){
    super("S, W и t, данные", null);
    this.midlet=midlet;
    buildForm();
    midlet.display.setCurrent(this);
  }//DistanceWindTimeForm

  /**
   * Exactly one of S, W or the minutes should be empty, and the first empty field checked decides
   * what is computed.
   */
  public final void commandAction(Command c, Displayable s){
    if (c==midlet.ExitCommand) midlet.destroyApp(false);

    if(c==midlet.BackCommand){
    //в зависимости от заголовка формы возврат к вводу данных или в главное меню
      if ("Решение".equals(getTitle())){
        setTitle("S, W и t, данные");
        // SendCommand exists only while a W result is shown, so it is removed when returning to
        // the inputs.
        removeCommand(midlet.SendCommand);
        for (int i=(size()-1); i>=0; i--) delete(i);
        buildForm();
      }//if
      else midlet.display.setCurrent(midlet.meMain);
    }//if

    if(c==midlet.SendCommand){
    //если результат W сформирован, передаёт его на главную форму
      midlet.stW=result;
      midlet.display.setCurrent(midlet.meMain);
    }//if

    if (c==midlet.SolveCommand){
      setTitle("Решение");
      removeCommand(midlet.SolveCommand);
      for (int i=(size()-1); i>=0; i--) delete(i);
      try{
        // Empty seconds are written back as "0" so that parsing does not fail. The field keeps
        // this value on return.
        if (timeSecField.getString().length()==0) timeSecField.setString("0");
        
        if (distanceField.getString().length()==0){
          // The time in hours is min/60 + sec/3600. For example, 12 min 30 s gives 0.2083 h, and
          // with W=240 the distance is S=50.
          value=FixedDecimal.round(FixedDecimal.parse(groundSpeedField.getString(),10).multiply(midlet.kofV).
            multiply(FixedDecimal.parse(timeMinField.getString(),10).divide(60L).add(FixedDecimal.parse(timeSecField.getString(),10).divide(3600L))).divide(midlet.kofS),1000);
          append("S="+value.toString()+midlet.stKofS);
        }//if
        
        else if (groundSpeedField.getString().length()==0){
          value=FixedDecimal.round(FixedDecimal.parse(distanceField.getString(),10).multiply(midlet.kofS).
            divide(FixedDecimal.parse(timeMinField.getString(),10).divide(60L).add(FixedDecimal.parse(timeSecField.getString(),10).divide(3600L))).divide(midlet.kofV),0);
          result=value.toString();
          // SendCommand is added only once W is worked out, so a failed parse offers nothing to send.
          addCommand(midlet.SendCommand);
          append("W="+result+midlet.stKofV);
        }//if
        
        else if (timeMinField.getString().length()==0){
          // The time in hours is S/W. For example, 50 km at 240 km/h gives 0.2083 h.
          value=FixedDecimal.parse(distanceField.getString(),10).multiply(midlet.kofS).divide(FixedDecimal.parse(groundSpeedField.getString(),10).multiply(midlet.kofV));
          append("t="+FixedDecimal.formatTime(value,3));
        }//if
        
        else append("Оставьте пустым параметр, который необходимо рассчитать.");
      }//try
      catch(Exception e){append("Ошибка! Проверьте исходные данные.");}
    }//if
  }//commandAction

}//DistanceWindTimeForm

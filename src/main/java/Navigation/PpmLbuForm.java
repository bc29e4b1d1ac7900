/*
 * Computes the correction for reaching the next route point from a lateral deviation. It finds the
 * angle from the distance flown, the angle from the distance left, their sum, the actual drift
 * angle and a new magnetic course. Inputs are a side choice, the deviation, the ЗМПУ and МКрасч
 * angles, and the total and flown distances. As in the sibling forms, Solve writes one result line
 * in place of every item and removes Solve. Back either rebuilds the inputs from the same items or
 * goes to the main menu.
 */
package Navigation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PpmLbuForm extends Form implements CommandListener {
    
  private NavigationMidlet midlet;
  //  Форма для расчета выхода на ППМ по ЛБУ.
  //----------------------------------------------------------------------
  private ChoiceGroup sideGroup = new ChoiceGroup("",Choice.EXCLUSIVE,
                new String[] {"Мы слева от ЛЗП","Мы справа от ЛЗП"},null);
  private TextField lbuField = new TextField("ЛБУ(км)","",3,TextField.ANY);
  private TextField zmpuField = new TextField("ЗМПУ","",3,TextField.NUMERIC);
  private TextField mkCalcField = new TextField("МКрасч(факт)","",3,TextField.NUMERIC);
  private TextField totalDistanceField = new TextField("Sобщ (t общ)","",4,TextField.NUMERIC);
  private TextField flownDistanceField = new TextField("Sпр (t пр)","",4,TextField.NUMERIC);
  private String resultText;
  private FixedDecimal angleTerm, dpValue, buValue, pkValue;
  /**
   * fieldIndex is only a loop counter for clearing the form; it is reset at the start of each
   * loop, so its leftover value is never read.
   */
  private int fieldIndex;
  //----------------------------------------------------------------------
    
  private void initForm() {
        // Метод добавления в Форму полей ввода и команд.
        append(sideGroup);
        append(lbuField);
        append(zmpuField);
        append(mkCalcField);
        append(totalDistanceField);
        append(flownDistanceField);
        addCommand(midlet.SolveCommand);
        addCommand(midlet.BackCommand);
        addCommand(midlet.ExitCommand);
        setCommandListener(this);
  }
    
  public PpmLbuForm(NavigationMidlet midlet){
        super("на ППМ, ЛБУ, данные",null);
        this.midlet = midlet;
        initForm();
        midlet.display.setCurrent(this);
  }
  
  public final void commandAction(Command c, Displayable s) {
        // Обработчик событий.
    
// обработчик события нажатия на кнопку "Выход"      
        if (c == midlet.ExitCommand) 
        {
            midlet.destroyApp(false);
        }

// обработчик события нажатия на кнопку "Назад"
        if (c == midlet.BackCommand) 
        {
            if("Решение".equals(getTitle()))
            {
                setTitle("на ППМ, ЛБУ, данные");//восстанавливаем прежний заголовок
                for(fieldIndex = size()-1;fieldIndex>=0;fieldIndex--)//удаляем содержимое формы
                delete(fieldIndex);
                initForm();//инициализируем форму      
            }
            else
            {
                midlet.display.setCurrent(midlet.meMain);//переходим на главное меню
            }
        }
        
// обработчик события нажатия на кнопку "Решить"
        if (c == midlet.SolveCommand) 
        {
            setTitle("Решение");//изменяем заголовок
            removeCommand(midlet.SolveCommand);//убираем кнопку "Решить"
            try
            {  
//--------------------------------------------------------
                if(sideGroup.getSelectedIndex()==0)//находимся слева от ЛЗП
                {
                    //слева от ЛЗП ЛБУ берется со знаком минус
                    buValue = FixedDecimal.toDegrees(FixedDecimal.atan(FixedDecimal.parse(lbuField.getString(),10).multiply(-1).divide(FixedDecimal.parse(flownDistanceField.getString(),10))));
                    resultText = "БУ="+ FixedDecimal.round(buValue,10).toString() + "°, ";
                    dpValue = FixedDecimal.toDegrees(FixedDecimal.atan(FixedDecimal.parse(lbuField.getString(),10).multiply(-1).divide(FixedDecimal.parse(totalDistanceField.getString(),10).subtract(FixedDecimal.parse(flownDistanceField.getString(),10)))));
                }
                else
                {
                    // БУ is atan(ЛБУ / Sпр) in degrees and ДП is atan(ЛБУ / (Sобщ - Sпр)); for
                    // ЛБУ=5, Sпр=5 and Sобщ=10 both are 45° here and -45° on the left.
                    buValue = FixedDecimal.toDegrees(FixedDecimal.atan(FixedDecimal.parse(lbuField.getString(),10).divide(FixedDecimal.parse(flownDistanceField.getString(),10))));
                    resultText = "БУ="+ FixedDecimal.round(buValue,10).toString() + "°, ";
                    dpValue = FixedDecimal.toDegrees(FixedDecimal.atan(FixedDecimal.parse(lbuField.getString(),10).divide(FixedDecimal.parse(totalDistanceField.getString(),10).subtract(FixedDecimal.parse(flownDistanceField.getString(),10)))));
                }
                //----------------------
                resultText += "ДП="+ FixedDecimal.round(dpValue,10).toString() + "°, ";
                // ПК is the sum of the two angles, 90° in the example above; buValue and dpValue
                // are rounded only for display, so the unrounded values feed ПК, УСф and МКппм.
                pkValue = buValue.add(dpValue);
                resultText += "ПК="+ FixedDecimal.round(pkValue,10).toString() + "°, ";
                
                //--------------------------------------------------------
                angleTerm = FixedDecimal.parse(zmpuField.getString(),10).subtract(FixedDecimal.parse(mkCalcField.getString(),10)).add(buValue);
                if(angleTerm.lessThan(-180)) angleTerm = angleTerm.add(360);// ограничение
                if(angleTerm.greaterThan(180)) angleTerm = angleTerm.subtract(360);// отклонения
                if(angleTerm.lessThan(0)) resultText += "УСф="+FixedDecimal.round(angleTerm,10).toString();// от 0 - 180
                else resultText += "УСф=+"+FixedDecimal.round(angleTerm,10).toString();// в любую сторону
                resultText += "°, ";
                //----------------------
                angleTerm = FixedDecimal.parse(mkCalcField.getString(),10).subtract(pkValue);
                angleTerm = FixedDecimal.normalizeDegrees(angleTerm);
                resultText += "МКппм=" + FixedDecimal.round(angleTerm,0).toString() + "°";
            }
            catch(Exception e)
            {
                resultText = "Ошибка! Проверьте исходные данные.";
            }
            for(fieldIndex = size()-1;fieldIndex>=0;fieldIndex--)
             delete(fieldIndex);
             append(resultText);    
        }  
  }
}

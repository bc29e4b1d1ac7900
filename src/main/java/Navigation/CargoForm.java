/*
 * Works out where to release a cargo drop from the entered drop height, height losses, forward
 * throw Ao, descent rate, course and average wind. The constructor fills the two wind fields from
 * the midlet's stVetSr and stUSr, which the wind form's Send command sets. It then appends the
 * inputs and makes the form current. Solve parses every field inside one try block and builds a
 * single result string that replaces all items of the form. Back from that result rebuilds the
 * inputs from the same TextField objects, so typed values are kept; Back from the inputs returns
 * to the main menu.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class CargoForm extends Form implements CommandListener {
    
  private NavigationMidlet midlet;
  //  Форма для расчета сброса грузов.
  //----------------------------------------------------------------------
  private TextField startHeightField = new TextField("H дес, м","",4,TextField.NUMERIC);
  private TextField heightLossField = new TextField("dHсв пад+ст+нап","",4,TextField.NUMERIC);
  private TextField distanceField = new TextField("Ao, м","",4,TextField.NUMERIC);
  private TextField descentRateField = new TextField("Vy сниж, м/с","",2,TextField.NUMERIC);
  private TextField zbmpuField = new TextField("ЗБМПУ","",3,TextField.NUMERIC);
  private TextField windDirectionField = new TextField("Ветер сред. нав.","",3,TextField.NUMERIC);
  private TextField uSpeedField = new TextField("U сред, км/ч","",3,TextField.NUMERIC);
  private String resultText; 
  private int windAngle, altitudeDiff;
  /**
   * dropOffset holds first the sideways part of the drift and then the along-track part plus Ao;
   * each is rounded before its sign chooses the wording.
   */
  private FixedDecimal dropOffset, windTerm;
  //----------------------------------------------------------------------
    
  private void initForm() {
        // Метод добавления в Форму полей ввода и команд.
        append(startHeightField);
        append(heightLossField);
        append(distanceField);
        append(descentRateField);
        append(zbmpuField);
        append(windDirectionField); 
        append(uSpeedField);
        // Back from the result rebuilds the form through this method, which is how Solve, removed
        // when solving, comes back.
        addCommand(midlet.SolveCommand);
        addCommand(midlet.BackCommand);
        addCommand(midlet.ExitCommand);
        setCommandListener(this);
  }
 
  public CargoForm(NavigationMidlet midlet){
        super("Грузы, данные",null);
        this.midlet = midlet;
        windDirectionField.setString(midlet.stVetSr);//подставляем рассчитанное ранее
        uSpeedField.setString(midlet.stUSr);//значение среднего ветра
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
            if(getTitle() == "Решение")
            {
                setTitle("Грузы, данные");//восстанавливаем прежний заголовок
                // Deletes from the last index down so that removing an item does not shift the
                // items still to be deleted.
                for(int k = size()-1;k>=0;k--)//удаляем содержимое формы
                delete(k);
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
                altitudeDiff = (Integer.parseInt(startHeightField.getString())-Integer.parseInt(heightLossField.getString()));
                resultText = "Нсниж="+Integer.toString(altitudeDiff)+"м, ";
                //----------------------
                windTerm = (FixedDecimal.parse(uSpeedField.getString(),10)).multiply(altitudeDiff).divide(FixedDecimal.parse(descentRateField.getString(),10)).divide(36).multiply(10);
                windTerm = FixedDecimal.round(windTerm,0);
                resultText = resultText+"Zб="+windTerm.toString()+"м. ";
                //----------------------
                windAngle = (Integer.parseInt(windDirectionField.getString())-Integer.parseInt(zbmpuField.getString()));
                dropOffset = windTerm.multiply(FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(windAngle))));
                dropOffset = FixedDecimal.round(dropOffset,0);
                resultText = resultText +"Бросаем ";
                // A value of exactly zero takes the right-hand wording, and abs drops the sign
                // because the word already carries it.
                if(dropOffset.greaterThan(FixedDecimal.ZERO)) resultText = resultText +"левее ";
                else resultText = resultText +"правее ";
                resultText = resultText +FixedDecimal.abs(dropOffset).toString()+"м, ";
                //----------------------
                dropOffset = windTerm.multiply(FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(windAngle)))).add(FixedDecimal.parse(distanceField.getString(),10));
                dropOffset = FixedDecimal.round(dropOffset,0);
                // A positive along-track sum means release short of the target point; zero or
                // negative means past it.
                if(dropOffset.greaterThan(FixedDecimal.ZERO)) resultText = resultText +"с недолетом ";
                else resultText = resultText +"с перелетом ";
                resultText = resultText +FixedDecimal.abs(dropOffset).toString()+"м от ТП.";
            }
            catch(Exception e)
            {
                resultText = "Ошибка! Проверьте исходные данные.";
            }
            for(int k = size()-1;k>=0;k--)//удаляем содержимое формы
             delete(k);
             append(resultText);
        }
  }
}

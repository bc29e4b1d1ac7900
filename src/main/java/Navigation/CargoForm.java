package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form that computes a cargo drop point from descent height, descent rate, average wind and
 * distance; the same Form instance toggles between the input view and the result view.
 */
public final class CargoForm extends Form implements CommandListener {
    
  private NavigationMidlet midlet;
  //  Форма для расчета сброса грузов.
  //----------------------------------------------------------------------
  private TextField startHeightField = new TextField("H дес, м","",4,2);
  private TextField dropHeightField = new TextField("dHсв пад+ст+нап","",4,2);
  private TextField distanceField = new TextField("Ao, м","",4,2);
  private TextField descentRateField = new TextField("Vy сниж, м/с","",2,2);
  private TextField zbmpuField = new TextField("ЗБМПУ","",3,2);
  private TextField avgWindField = new TextField("Ветер сред. нав.","",3,2);
  private TextField avgSpeedField = new TextField("U сред, км/ч","",3,2);
  private String resultText; 
  private int heightGain, altitudeDiff;
  private FixedDecimal lateralTerm, windTerm;
  //----------------------------------------------------------------------
    
  private void initForm() {
        // Метод добавления в Форму полей ввода и команд.
        append(startHeightField);
        append(dropHeightField);
        append(distanceField);
        append(descentRateField);
        append(zbmpuField);
        append(avgWindField); 
        append(avgSpeedField);
        addCommand(midlet.SolveCommand);
        addCommand(midlet.BackCommand);
        addCommand(midlet.ExitCommand);
        setCommandListener(this);
  }
 
  public CargoForm(NavigationMidlet midlet){
        super("Грузы, данные",null);
        this.midlet = midlet;
        // Prefills the average wind fields from values stored on the midlet by the wind form, so
        // an empty string here means no average was computed yet and parsing will fail on Solve.
        avgWindField.setString(midlet.stVetSr);//подставляем рассчитанное ранее
        avgSpeedField.setString(midlet.stUSr);//значение среднего ветра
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
            // Reference comparison works only because setTitle is given the same string literal,
            // which Java interns; a title built at runtime with equal text would not match.
            if(getTitle() == "Решение")
            {
                setTitle("Грузы, данные");//восстанавливаем прежний заголовок
                // Items are deleted from the last index down so earlier indices stay valid while
                // deleting.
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
            // Solve is removed so a result cannot be recomputed from an empty form; initForm adds
            // it back when Back returns to input.
            removeCommand(midlet.SolveCommand);//убираем кнопку "Решить"
            try
            {   
//--------------------------------------------------------
                altitudeDiff = (Integer.parseInt(startHeightField.getString())-Integer.parseInt(dropHeightField.getString()));
                resultText = "Нсниж="+Integer.toString(altitudeDiff)+"м, ";
                //----------------------
                windTerm = (FixedDecimal.parse(avgSpeedField.getString(),10)).multiply(altitudeDiff).divide(FixedDecimal.parse(descentRateField.getString(),10)).divide(36).multiply(10);
                windTerm = FixedDecimal.round(windTerm,0);
                resultText = resultText+"Zб="+windTerm.toString()+"м. ";
                //----------------------
                heightGain = (Integer.parseInt(avgWindField.getString())-Integer.parseInt(zbmpuField.getString()));
                lateralTerm = windTerm.multiply(FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(heightGain))));
                lateralTerm = FixedDecimal.round(lateralTerm,0);
                resultText = resultText +"Бросаем ";
                // A positive side offset is reported as "left", zero or negative as "right"; only
                // the absolute value is printed.
                if(lateralTerm.greaterThan(FixedDecimal.ZERO)) resultText = resultText +"левее ";
                else resultText = resultText +"правее ";
                resultText = resultText +FixedDecimal.abs(lateralTerm).toString()+"м, ";
                //----------------------
                lateralTerm = windTerm.multiply(FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(heightGain)))).add(FixedDecimal.parse(distanceField.getString(),10));
                lateralTerm = FixedDecimal.round(lateralTerm,0);
                if(lateralTerm.greaterThan(FixedDecimal.ZERO)) resultText = resultText +"с недолетом ";
                else resultText = resultText +"с перелетом ";
                resultText = resultText +FixedDecimal.abs(lateralTerm).toString()+"м от ТП.";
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

/*
 * Computes a safe aerodrome altitude from a fixed 300 m base plus the relative-height and obstacle
 * increments. It corrects that height for the minimum aerodrome temperature and rounds it up to a
 * multiple of 10. The form follows the same cycle as the other input forms: the constructor
 * appends the fields and shows the form, and Solve replaces all items with one result line and
 * removes Solve. Back either rebuilds the inputs from the same TextField objects or returns to the
 * main menu.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NoAerodromeForm extends Form implements CommandListener {
    
  private NavigationMidlet midlet;
  //  Форма для расчета Нбез. аэродрома
  //----------------------------------------------------------------------
  private TextField minThresholdField = new TextField("Н порога мин.","",5,TextField.NUMERIC);
  private TextField deltaRelativeHeightField = new TextField("dНрел. (R<50км)","",5,TextField.NUMERIC);
  private TextField heightDiffField = new TextField("dH препятствий","",5,TextField.NUMERIC);
  private TextField minTempField = new TextField("to аэр. минимальная","",3,TextField.ANY);
  private String resultText;
  private int totalHeight;
  private FixedDecimal noAeroValue;
  //----------------------------------------------------------------------
    
  private void initForm() {
        // Метод добавления в Форму полей ввода и команд.
        append(minThresholdField);
        append(deltaRelativeHeightField);
        append(heightDiffField);
        append(minTempField);
        addCommand(midlet.SolveCommand);
        addCommand(midlet.BackCommand);
        addCommand(midlet.ExitCommand);
        setCommandListener(this);
  }
    
  public NoAerodromeForm(NavigationMidlet midlet){
        super("Нбез. аэродрома, данные",null);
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
            if(getTitle() == "Решение")
            {
                setTitle("Нбез. аэродрома, данные");//восстанавливаем прежний заголовок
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
                resultText = "Нист без=300, ";
                // totalHeight adds the two entered increments to the 300 m base; for dНрел=200 and
                // dH=500 it is 1000.
                totalHeight = 300+Integer.parseInt(deltaRelativeHeightField.getString())+Integer.parseInt(heightDiffField.getString());
                resultText = resultText + "Ниспр=" + Integer.toString(totalHeight);
                //------------------------
                noAeroValue = (FixedDecimal.parse(minTempField.getString(),10)).subtract(15).divide(300).multiply(totalHeight);
                noAeroValue = FixedDecimal.round(noAeroValue,0);
                resultText = resultText + ", dНt=" + noAeroValue.toString();
                //------------------------
                noAeroValue = (new FixedDecimal(totalHeight)).subtract(noAeroValue);
                resultText = resultText + ", Нбез.аэр.=" + noAeroValue.toString();
                //------------------------
                noAeroValue = FixedDecimal.integerPart(noAeroValue.add(9).divide(10)).multiply(10);
                resultText += "м->" + noAeroValue.toString() + "м.";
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

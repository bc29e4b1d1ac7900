package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form that finds wind direction and speed from true airspeed, groundspeed and the heading/track
 * difference, and can average successive results and send them to the main menu.
 */
public final class WindByWForm extends Form implements CommandListener {
    
  private NavigationMidlet midlet;
  //  Форма для расчета бВг, U
  //----------------------------------------------------------------------
  private TextField magneticCourseField = new TextField("МКс-та (ГМК,ГИК)","",3,TextField.NUMERIC);
  private TextField fmpuField = new TextField("ФМПУ,ЗМПУ (по GPS)","",3,TextField.NUMERIC);
  private TextField vField = new TextField("","",5,TextField.NUMERIC);
  private TextField wField = new TextField("","",5,TextField.NUMERIC);
  private String resultText, windDirectionOut, windSpeedOut; 
  private String avgDirection = "", avgSpeed = "";
  private int driftAngle, fmpuValue;
  private FixedDecimal angleTerm, dUTerm, vValue, wTerm, yTerm, xTerm;
  //----------------------------------------------------------------------
    
  private void initForm() {
        // Метод добавления в Форму полей ввода и команд.
        // Обновление текста полей скорость и путевая скорость
    if(midlet.cgV.getSelectedIndex()==0)
    {
        vField.setLabel("V ист км/ч");
        wField.setLabel("W км/ч");
    }
    if(midlet.cgV.getSelectedIndex()==1){
        vField.setLabel("V ист mph");
        wField.setLabel("W mph");
    }
    if(midlet.cgV.getSelectedIndex()==2){
        vField.setLabel("V ист узлы");
        wField.setLabel("W узлы");
    }
        // Restores V and W saved on the midlet so they survive Reset and Back.
        vField.setString(midlet.stV);
        wField.setString(midlet.stW);
        append(magneticCourseField);
        append(fmpuField);
        append(vField);
        append(wField);
        addCommand(midlet.SolveCommand);
        addCommand(midlet.BackCommand);
        addCommand(midlet.ResetCommand);
        addCommand(midlet.ExitCommand);
        setCommandListener(this);
  }
    
  public WindByWForm(NavigationMidlet midlet){
        super("Ветер по W, данные",null);
        this.midlet = midlet;
        // Восстановление введенных ранее данных (скорость и путевая скорость)
        vField.setString(midlet.stV);
        wField.setString(midlet.stW);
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
                setTitle("Ветер по W, данные");//восстанавливаем прежний заголовок
                removeCommand(midlet.SendCommand);//убираем кнопку передачи
                removeCommand(midlet.MidleCommand);//убираем кнопку "В среднее"
                for(int k = size()-1;k>=0;k--)//удаляем содержимое формы
                delete(k);
                initForm();//инициализируем форму      
            }
            else
            {
               // V and W are saved here and on Solve, so Back and Reset keep what was typed.
               midlet.stV = vField.getString(); // запоминаем введенные V и W
               midlet.stW = wField.getString();
               midlet.display.setCurrent(midlet.meMain);//переходим на главное меню
            }
        }
        
// обработчик события нажатия на кнопку передачи в главное меню
        if (c == midlet.SendCommand) 
        {
            // переносим для использования в других формах
            // в основное меню бвг и U
            midlet.stVet = windDirectionOut;
            midlet.stU = windSpeedOut;
            // а также если посчитаны средние - их тоже
            midlet.stVetSr = avgDirection;
            midlet.stUSr = avgSpeed;
            midlet.display.setCurrent(midlet.meMain);
        }
        
// обработчик события нажатия на кнопку "В среднее"
        if (c == midlet.MidleCommand) 
        {
            // An empty avgSpeed is the marker that no average exists yet.
            if(avgSpeed.length()>0)//средние данные уже есть
            {
                // Directions are averaged as unit vectors so 350 and 10 average to 0, not 180.
                xTerm = FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(windDirectionOut,10))).add(FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(avgDirection,10)))).divide(2);
                yTerm = FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(windDirectionOut,10))).add(FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(avgDirection,10)))).divide(2);
                // берём арктангенс от средних синуса и косинуса
                angleTerm = FixedDecimal.normalizeDegrees(FixedDecimal.round(FixedDecimal.toDegrees(FixedDecimal.atan2(yTerm,xTerm)),0));
                 
                avgDirection = angleTerm.toString();
                
                dUTerm = FixedDecimal.parse(avgSpeed,10);
                // Speeds are averaged arithmetically; each press weighs the new value equal to the
                // whole previous average.
                dUTerm = dUTerm.add(FixedDecimal.parse(windSpeedOut,10)).divide(2);
                dUTerm = FixedDecimal.round(dUTerm,0);
                avgSpeed = dUTerm.toString();
                
                resultText = "б_ср="+avgDirection+"°, Uср="+avgSpeed+midlet.stKofU;
            }
            else //если еще нет расчетных данных
            {
                // The first press seeds the average; Average is offered only after a solve that
                // succeeded, so windDirectionOut is that solve's result.
                avgDirection = windDirectionOut;
                avgSpeed = windSpeedOut;
                resultText = "б_ср="+avgDirection+"°, Uср="+avgSpeed+midlet.stKofU;
            }
            append(resultText);//добавляем на форму посчитанные средние данные
            // Removed so one result is averaged in only once.
            removeCommand(midlet.MidleCommand);//убираем кнопку "В среднее"
        }
        
// обработчик события нажатия на кнопку "Сбросить"
        if (c == midlet.ResetCommand) 
        {
            // сбрасываем средние данные
            avgDirection = "";
            avgSpeed = "";
            setTitle("Ветер по W, данные");//изменяем заголовок
            removeCommand(midlet.SendCommand);//убираем кнопку передачи
            removeCommand(midlet.MidleCommand);//убираем кнопку "В среднее"
            for(int k = size()-1;k>=0;k--)//удаляем содержимое формы
            delete(k);
            initForm();//инициализируем форму      
        }
        
// обработчик события нажатия на кнопку "Решить"
        if (c == midlet.SolveCommand) 
        {
            setTitle("Решение");//изменяем заголовок
            removeCommand(midlet.SolveCommand);//убираем кнопку "Решить"
            addCommand(midlet.SendCommand);//добавляем на форму кнопку передачи
            addCommand(midlet.MidleCommand);//добавляем на форму В среднее
            midlet.stV = vField.getString(); // запоминаем введенные V и W
            midlet.stW = wField.getString();
            try
            {  
//--------------------------------------------------------
                fmpuValue = Integer.parseInt(fmpuField.getString());
                driftAngle = fmpuValue - Integer.parseInt(magneticCourseField.getString());
                // Wraps the drift angle into -270..90 then -90..90 so a difference such as 350
                // becomes -10.
                if(driftAngle>90) driftAngle -= 360;//приведение угла
                if(driftAngle<-90) driftAngle += 360;//через 360 градусов
                resultText = "УСф="+Integer.toString(driftAngle);
                //----------------------
                angleTerm = FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(driftAngle)));
                vValue = FixedDecimal.parse(vField.getString(),10);
                // Speeds are converted by midlet.kofV before computing; the result is divided by
                // kofU at the end.
                vValue = vValue.multiply(midlet.kofV);
                wTerm = FixedDecimal.parse(wField.getString(),10);
                wTerm = wTerm.multiply(midlet.kofV);
                dUTerm = FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(driftAngle)));
                dUTerm = dUTerm.multiply(vValue);
                // dU is the along-track wind component: W minus V·cos(drift).
                dUTerm = wTerm.subtract(dUTerm);
                resultText = resultText+"°, dU="+FixedDecimal.round(dUTerm,0).toString();
                //----------------------
                if(FixedDecimal.round(dUTerm.divide(midlet.kofV),100).equalTo(FixedDecimal.ZERO))//если dU равно нулю
                {
                    if(driftAngle!=0) angleTerm = FixedDecimal.toRadians(new FixedDecimal(90L)).multiply(driftAngle).divide(FixedDecimal.abs(new FixedDecimal(driftAngle)));
                    dUTerm = FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(driftAngle)));
                    dUTerm = FixedDecimal.abs(dUTerm.multiply(vValue));
                }
                else //если все в пределах нормы
                {
                    // Wind angle from the cross component V·sin over dU; dividing dU by cos of
                    // that angle gives the full wind speed.
                    angleTerm = FixedDecimal.atan(angleTerm.multiply(vValue).divide(dUTerm));
                    dUTerm = dUTerm.divide(FixedDecimal.cos(angleTerm));
                }
                angleTerm = FixedDecimal.round(FixedDecimal.toDegrees(angleTerm),0);
                //----------------------
                if(dUTerm.lessThan(0))
                angleTerm = FixedDecimal.normalizeDegrees(angleTerm.add(fmpuValue+180));//при dU<0 добавляем 180 градусов
                else
                angleTerm = FixedDecimal.normalizeDegrees(angleTerm.add(fmpuValue));
                // The unit choice decides whether the "to" or the "from" direction (180° opposite)
                // is stored for sending.
                if(midlet.cgVet.getSelectedIndex()==0)
                    windDirectionOut = angleTerm.toString();
                resultText = resultText+"°, бн="+angleTerm.toString();
                angleTerm = FixedDecimal.normalizeDegrees(angleTerm.subtract(180));
                if(midlet.cgVet.getSelectedIndex()==1)
                    windDirectionOut = angleTerm.toString();
                resultText = resultText+"°, бм="+angleTerm.toString();
                //----------------------
                windSpeedOut = FixedDecimal.round(FixedDecimal.abs(dUTerm).divide(midlet.kofU),0).toString();
                resultText = resultText+"°, U="+windSpeedOut+midlet.stKofU;
            }
            catch(Exception e)
            {
                resultText = "Ошибка! Проверьте исходные данные.";
                removeCommand(midlet.SendCommand);
                removeCommand(midlet.MidleCommand);
            }
            for(int k = size()-1;k>=0;k--)//удаляем содержимое формы
             delete(k);
             append(resultText);
        }
  }
}

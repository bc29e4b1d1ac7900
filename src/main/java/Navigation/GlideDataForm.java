/*
 * Collects glide-path inputs and, on Solve, replaces all fields with one text line computed from
 * whichever fields are filled. Length and height alone give the glide angle, and adding airspeed
 * also gives vertical speed. Course, wind direction and wind speed give the wind components; with
 * airspeed they also give drift, glide course and ground speed, and with length and height they
 * give vertical speed and angle. Unit labels and conversion factors come from the midlet's choice
 * groups and kof fields, which are read each time the form is built.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Форма для задачи Глиссада. Исходные данные - длина глиссады, высота входа в глиссаду,
 * приборная скорость на глиссаде, МК посадки, направление ветра, скорость ветра.
 * Результаты - УНГ, боковая и продольная составляющие ветра, УСпос, МК и W на глиссаде, Vy.
 */
public final class GlideDataForm extends Form
implements CommandListener{
  /**
   * Running midlet whose commands, display, unit choice groups, kof conversion factors and stKof
   * unit suffixes are read by both buildForm and commandAction.
   */
  private NavigationMidlet midlet;
  /**
   * Only the glide length accepts any text, so it can hold a fraction, while the other fields are
   * numeric. The same field objects are appended again after Back, which is why their entries
   * survive a solve.
   */
  private TextField glideLengthField=new TextField("",  "", 7, TextField.ANY),
      entryHeightField=new TextField(".", "", 4, TextField.NUMERIC),
      airspeedField=new TextField("", "", 3, TextField.NUMERIC),
      landingCourseField=new TextField("МКпос", "", 3, TextField.NUMERIC),
      windDirectionField=new TextField("", "", 3, TextField.NUMERIC),
      windSpeedField=new TextField("", "", 2, TextField.NUMERIC);
  private String result;
  private int windAngle;
  /**
   * These values are reused. windValue first holds the crosswind and later the glide course, and
   * resultValue holds angles, then ground speed, then vertical speed.
   */
  private FixedDecimal resultValue, tailWindValue, windValue;

  /**
  * Метод buildForm служит для построения формы, добавляет поля ввода и команды
  */
  private void buildForm(){
    if (midlet.cgS.getSelectedIndex()==0) glideLengthField.setLabel("L глиссады км");
    if (midlet.cgS.getSelectedIndex()==1) glideLengthField.setLabel("L глиссады mi");
    if (midlet.cgS.getSelectedIndex()==2) glideLengthField.setLabel("L глиссады nm");
    append(glideLengthField);
    if (midlet.cgН.getSelectedIndex()==0) entryHeightField.setLabel("Н вх. в глиссаду, м");
    if (midlet.cgН.getSelectedIndex()==1) entryHeightField.setLabel("Н вх. в глиссаду, ф");
    append(entryHeightField);
    if (midlet.cgV.getSelectedIndex()==0) airspeedField.setLabel("Vпр глиссады км/ч");
    if (midlet.cgV.getSelectedIndex()==1) airspeedField.setLabel("Vпр глиссады mph");
    if (midlet.cgV.getSelectedIndex()==2) airspeedField.setLabel("Vпр глиссады узлы");
    append(airspeedField);
    append(landingCourseField);
    if (midlet.cgVet.getSelectedIndex()==0) windDirectionField.setLabel("Ветер навигационный");
    else windDirectionField.setLabel("Ветер метео");
    append(windDirectionField);
    if (midlet.cgU.getSelectedIndex()==0) windSpeedField.setLabel("U км/ч");
    if (midlet.cgU.getSelectedIndex()==1) windSpeedField.setLabel("U м/c");
    if (midlet.cgU.getSelectedIndex()==2) windSpeedField.setLabel("U knots");
    append(windSpeedField);
    addCommand(midlet.SolveCommand);
    addCommand(midlet.BackCommand);
    addCommand(midlet.ExitCommand);
    setCommandListener(this);
  }//buildForm

   /**
   * Конструктор GlideDataForm служит для создания формы для задачи Глиссада.
   */
  public GlideDataForm(NavigationMidlet midlet){
    super("Глиссада, данные", null);
    this.midlet=midlet;
    buildForm();
    midlet.display.setCurrent(this);
  }//GlideDataForm

  public final void commandAction(Command c,Displayable s){
    if (c==midlet.ExitCommand) midlet.destroyApp(false);

    // From the result screen, Back clears the text and rebuilds the inputs, which also puts back
    // the SolveCommand removed when solving; otherwise it leaves for the main menu.
    if(c==midlet.BackCommand){
      if (getTitle()=="Решение"){
        setTitle("Глиссада, данные");
        for (int i=(size()-1); i>=0; i--) delete(i);
        buildForm();
      }//if

      else midlet.display.setCurrent(midlet.meMain);
    }//if

    if (c==midlet.SolveCommand){
      setTitle("Решение");
      removeCommand(midlet.SolveCommand);
      for (int i=(size()-1); i>=0; i--) delete(i);
      result="Ошибка! Проверьте исходные данные."; // shown when the filled fields match no case below
      try{
      // With only length and height filled, the glide angle is atan of height over length. Here
      // the length is multiplied by 1000, while later blocks divide the height by 1000 instead,
      // which gives the same ratio.
      if (landingCourseField.getString().length()==0 &&
          windDirectionField.getString().length()==0 &&
          windSpeedField.getString().length()==0 &&
          airspeedField.getString().length()==0){
        resultValue=FixedDecimal.toDegrees(FixedDecimal.atan
           (FixedDecimal.parse(entryHeightField.getString(),10).multiply(midlet.kofH).
             divide(FixedDecimal.parse(glideLengthField.getString(),10).multiply(midlet.kofS).multiply(1000L))));
        // Degrees are split into whole degrees and minutes, the minutes being the fractional part
        // times 60, so 2.5° reads 2°30'.
        result="УНГ="+FixedDecimal.integerPart(resultValue).toString()+"°"+
            FixedDecimal.round(FixedDecimal.fractionalPart(resultValue).multiply(60L),0).toString()+"'";
      }//if
      // When airspeed is added to length and height, the angle text ends in a comma so that the
      // vertical speed (speed times height over length) can follow.
      if (landingCourseField.getString().length()==0 &&
          windDirectionField.getString().length()==0 &&
          windSpeedField.getString().length()==0 &&
          airspeedField.getString().length()>0){
        resultValue=FixedDecimal.toDegrees(FixedDecimal.atan
           (FixedDecimal.parse(entryHeightField.getString(),10).multiply(midlet.kofH).
             divide(FixedDecimal.parse(glideLengthField.getString(),10).multiply(midlet.kofS).multiply(1000L))));
        result="УНГ="+FixedDecimal.integerPart(resultValue).toString()+"°"+
            FixedDecimal.round(FixedDecimal.fractionalPart(resultValue).multiply(60L),0).toString()+"', ";
        resultValue=FixedDecimal.parse(airspeedField.getString(),10).multiply(midlet.kofV).multiply(FixedDecimal.parse(entryHeightField.getString(),10).multiply(midlet.kofH)).
            divide(1000L).divide(FixedDecimal.parse(glideLengthField.getString(),10).multiply(midlet.kofS)).
            divide(new FixedDecimal(36L,-1L));
        result+="Vy="+FixedDecimal.round(resultValue.divide(midlet.kofVy),10).toString()+midlet.stKofVy;
      }//if
      // The wind branch needs course, direction and speed, while the two earlier branches need an
      // empty course, so at most one branch runs. A course given without full wind data matches
      // none and leaves the error text.
      if (landingCourseField.getString().length()>0 &&
          windDirectionField.getString().length()>0 &&
          windSpeedField.getString().length()>0){
        // kofVet is subtracted from the entered direction, and a negative result is raised by 360
        // before the course is taken off. For example, direction 30, kofVet 0 and course 270 give
        // -240, whose sine of 0.866 is the same as for 120.
        windAngle=(Integer.parseInt(windDirectionField.getString())-midlet.kofVet);
        windAngle+=(windAngle<0 ? 360:0);
        windAngle-=Integer.parseInt(landingCourseField.getString());
        // Crosswind is wind speed times sin of the angle, and only its size is shown, converted
        // back to the chosen wind unit.
        windValue=FixedDecimal.parse(windSpeedField.getString(),10).multiply(midlet.kofU).
            multiply(FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(windAngle))));
        result="Uбок="+FixedDecimal.round(FixedDecimal.abs(windValue).divide(midlet.kofU),10).toString()+
            midlet.stKofU+", ";
        tailWindValue=FixedDecimal.parse(windSpeedField.getString(),10).multiply(midlet.kofU).
            multiply(FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(windAngle))));
        // A positive cos component is reported as tailwind and a zero or negative one as headwind,
        // both shown by size.
        if (tailWindValue.greaterThan(FixedDecimal.ZERO))
            result+="Uпопут="+FixedDecimal.round(FixedDecimal.abs(tailWindValue).divide(midlet.kofU),10).toString()+
            midlet.stKofU;
        else result+="Uвстр="+FixedDecimal.round(FixedDecimal.abs(tailWindValue).divide(midlet.kofU),10).toString()+
            midlet.stKofU;
        if (airspeedField.getString().length()>0){
          // The drift angle is crosswind over airspeed, taken directly as radians without arcsin.
          // The glide course is the landing course minus that drift, normalized.
          resultValue=windValue.divide(FixedDecimal.parse(airspeedField.getString(),10).multiply(midlet.kofV));
          result+=", УСпос="+FixedDecimal.round(FixedDecimal.toDegrees(resultValue),10).toString();
          windValue = FixedDecimal.normalizeDegrees(FixedDecimal.round(FixedDecimal.parse(landingCourseField.getString(),10).subtract(FixedDecimal.toDegrees(resultValue)),0));
          result+="°, MKглис="+windValue.toString();
          // Ground speed on the glide is airspeed times cos of the drift plus the along-course
          // wind, which is negative for a headwind.
          resultValue=FixedDecimal.parse(airspeedField.getString(),10).multiply(midlet.kofV).multiply(FixedDecimal.cos(resultValue)).add(tailWindValue);
          result+="°, Wглис="+FixedDecimal.round(resultValue.divide(midlet.kofV),0).toString()+midlet.stKofV;
        }//if
        if (glideLengthField.getString().length()>0 && entryHeightField.getString().length()>0){
          // This step uses the ground speed from the block above, not the airspeed, so the
          // vertical speed accounts for the wind; that ground speed is there only when V is given.
          if (airspeedField.getString().length()>0){
          resultValue=resultValue.multiply(FixedDecimal.parse(entryHeightField.getString(),10).multiply(midlet.kofH).divide(1000L)).
              divide(FixedDecimal.parse(glideLengthField.getString(),10).multiply(midlet.kofS)).divide(36L).multiply(10L);
          result+=", Vy="+FixedDecimal.round(resultValue.divide(midlet.kofVy),10).toString()+midlet.stKofVy;
          }//if
          // The glide angle is computed here even without airspeed, from length and height alone.
          resultValue=FixedDecimal.toDegrees(FixedDecimal.atan(FixedDecimal.parse(entryHeightField.getString(),10).multiply(midlet.kofH).divide(1000L).divide(FixedDecimal.parse(glideLengthField.getString(),10).multiply(midlet.kofS))));
          result+=", УНГ="+FixedDecimal.integerPart(resultValue).toString()+"°"+FixedDecimal.round(FixedDecimal.fractionalPart(resultValue).multiply(60L),0).toString()+"'";
        }//if
      }//if
      }//try
      catch(Exception e){result="Ошибка! Проверьте исходные данные.";}
      // Whether the solve succeeded or failed, this one text line is the whole content of the
      // result screen.
      append(result);
    }//if
    
  }//commandAction

}//GlideDataForm

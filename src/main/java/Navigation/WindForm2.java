/*
 * Derives wind from a timed leg: the course and track angle give the drift angle УСф, the leg
 * distance and time give the ground speed W, and these with the true speed give dU, the wind
 * directions бн and бм, and the wind speed U. Solve adds Send and Midle to the result screen. Send
 * copies the results into the midlet's fields and returns to the main screen. Midle folds the
 * result into a running mean kept in meanDirection and meanU, which survives Back and is cleared
 * only by Reset. Units come from the midlet's choice groups and the factors kofS, kofV and kofU.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class WindForm2
    extends Form
    implements CommandListener
{
    private String resultText;
    /**
     * Set by Solve and read by Send and Midle. vetText holds бн or бм depending on cgVet.
     */
    private String vetText;
    private String uText;
    private NavigationMidlet midlet;
    private int fmpuValue;
    /**
     * Running mean as strings; an empty meanU means no mean has been stored yet.
     */
    private String meanDirection="";
    private String meanU="";
    private FixedDecimal tmpValue;
    private FixedDecimal wValue;
    private FixedDecimal dUValue;
    private FixedDecimal vValue;
    private int driftAngle;

    private TextField
        magneticCourseField=new TextField("МКс-та сред. (по ГМК)","",3, TextField.NUMERIC),
        fmpuField=new TextField("ФМПУ,ЗМПУ","",3, TextField.NUMERIC),
        speedField=new TextField("","",5,TextField.NUMERIC),
        distanceField=new TextField("","",5, TextField.NUMERIC),
        minutesField=new TextField("Время мин.","",3, TextField.NUMERIC),
        secondsField=new TextField("Время сек.","",2, TextField.NUMERIC);

  private void layoutItems() {
      append(magneticCourseField);
      append(fmpuField);
      //Метка поля скорости в зависимости от выбранной единицы измерений
      if (midlet.cgV.getSelectedIndex()==0){
        speedField.setLabel("V ист км/ч");
      }
      if (midlet.cgV.getSelectedIndex()==1){
        speedField.setLabel("V ист mph");
      }
      if (midlet.cgV.getSelectedIndex()==2){
        speedField.setLabel("V ист узлы");
      }
      append(speedField);
      if (midlet.cgS.getSelectedIndex()==0){
        distanceField.setLabel("S этапа км");
      }
      if (midlet.cgS.getSelectedIndex()==1){
        distanceField.setLabel("S этапа mi");
      }
      if (midlet.cgS.getSelectedIndex()==2){
        distanceField.setLabel("S этапа nm");
      }
      append(distanceField);
      append(minutesField);
      append(secondsField);
      addCommand(midlet.SolveCommand);
      addCommand(midlet.BackCommand);
      addCommand(midlet.ResetCommand);
      addCommand(midlet.ExitCommand);
      setCommandListener(this);
    }

    public WindForm2(NavigationMidlet midlet) {
        super("Ветер по t, данные", null);
        this.midlet=midlet;
        // The speed field starts with the midlet's shared speed string.
        speedField.setString(midlet.stV);
        layoutItems();
        (midlet.display).setCurrent(this);
    }


    public final void commandAction(Command command, Displayable disp) {

        int i;
	if (command == midlet.ExitCommand) midlet.destroyApp(false);
        if (command == midlet.BackCommand) {
          if (getTitle() == "Решение") {
            setTitle("Ветер по t, данные");
            // Leaving the result screen drops the result-only commands.
            removeCommand(midlet.SendCommand);
            removeCommand(midlet.MidleCommand);
            for (i=size()-1;i>=0;i--){
              delete(i);
            }
            layoutItems();
          }
          else (midlet.display).setCurrent(midlet.meMain);
        }
        if (command == midlet.SendCommand) {
          // Results are passed as display strings, not numbers.
          midlet.stVet=vetText;
          midlet.stU=uText;
          midlet.stVetSr=meanDirection;
          midlet.stUSr=meanU;
          (midlet.display).setCurrent(midlet.meMain);
        }
        if (command == midlet.MidleCommand) {
          // The direction is averaged as unit vectors. For example, 350° and 10° average their
          // cosines to about 0.985 and their sines to 0, so atan2 gives 0° rather than 180°.
          if (meanU.length()>0){
            tmpValue=FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(vetText,10))).
              add(FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(meanDirection,10)))).
              divide(2L);
            wValue=FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(vetText,10))).
              add(FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(meanDirection,10)))).
              divide(2L);
            // atan2 keeps the quadrant that the signs of the averaged sine and cosine give.
            tmpValue=FixedDecimal.normalizeDegrees(FixedDecimal.round(FixedDecimal.toDegrees(FixedDecimal.atan2(wValue, tmpValue)),0));
            meanDirection=tmpValue.toString();
            // The speed is a plain average of two values, so each new result weighs half against
            // the whole earlier mean.
            tmpValue=FixedDecimal.round(FixedDecimal.parse(meanU,10).add(
              FixedDecimal.parse(uText,10)).divide(2L),0);
            meanU=tmpValue.toString();
            resultText="б_ср="+meanDirection+"°, Uср="+meanU+midlet.stKofU;
          }
          else {
            meanDirection=vetText;
            meanU=uText;
            resultText="б_ср="+meanDirection+"°, Uср="+meanU+midlet.stKofU;
          }
          append(resultText);
          // Removed so that one result is folded in only once; the next Solve adds it back.
          removeCommand(midlet.MidleCommand);
        }
        if (command == midlet.ResetCommand){
          // Only Reset clears the running mean.
          meanDirection="";
          meanU="";
          setTitle("Ветер по t, данные");
          removeCommand(midlet.SendCommand);
          removeCommand(midlet.MidleCommand);
          for (i=size()-1;i>=0;i--){
            delete(i);
          }
          layoutItems();
        }
        if (command == midlet.SolveCommand) {
          setTitle("Решение");
          removeCommand(midlet.SolveCommand);
          // Send and Midle exist only on the result screen.
          addCommand(midlet.SendCommand);
          addCommand(midlet.MidleCommand);
          try{
            fmpuValue=Integer.parseInt(fmpuField.getString());
            // The difference is wrapped by ±360. For example, ФМПУ 10 and course 350 give −340,
            // then +20.
            driftAngle=fmpuValue-Integer.parseInt(magneticCourseField.getString());
            if (driftAngle>90) driftAngle=driftAngle-360;
            if (driftAngle<-90) driftAngle=driftAngle+360;
            resultText="УСф="+Integer.toString(driftAngle);
            // A blank seconds field is written back as "0" before parsing.
            if (secondsField.getString().length()==0) secondsField.setString("0");
            // W is the distance times kofS divided by the time in hours. For example, 30 over 6
            // min 0 s gives 30/0.1 = 300, assuming kofS is 1.
            wValue=FixedDecimal.parse(distanceField.getString(),10).multiply(midlet.kofS).
              divide(FixedDecimal.parse(minutesField.getString(), 10).divide(60L).
                add(FixedDecimal.parse(secondsField.getString(), 10).divide(3600L)));
            resultText+="°, W="+FixedDecimal.round(wValue.divide(midlet.kofV), 0).toString()+", ";
            vValue=FixedDecimal.parse(speedField.getString(),10).multiply(midlet.kofV);
            // dU is W minus the component of V along the track.
            dUValue=wValue.subtract(FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(driftAngle))).multiply(vValue));
            resultText+="dU="+FixedDecimal.round(dUValue.divide(midlet.kofV), 0).toString()+", ";
            tmpValue=FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(driftAngle)));
            // If dU rounds to zero, atan(x/dU) is undefined, so the angle is set to ±90° according
            // to the sign of driftAngle; driftAngle 0 (calm) keeps the angle 0 and U is 0.
            if (FixedDecimal.round(dUValue,100).equalTo(FixedDecimal.ZERO)){
              dUValue=FixedDecimal.abs(tmpValue.multiply(vValue));
              if (driftAngle!=0) tmpValue=FixedDecimal.toRadians(new FixedDecimal(90L)).multiply(driftAngle).divide(FixedDecimal.abs(new FixedDecimal(driftAngle)));
            }
            else{
              // The wind angle off the track is atan(V·sin(drift)/dU), and U is dU/cos of that
              // angle.
              tmpValue=FixedDecimal.atan(tmpValue.multiply(vValue).divide(dUValue));
              dUValue=dUValue.divide(FixedDecimal.cos(tmpValue));
            }
            tmpValue=FixedDecimal.round(FixedDecimal.toDegrees(tmpValue),0);
            // A negative dU puts the wind on the opposite side, so 180° is added to the track
            // angle.
            if (dUValue.lessThan(0L)){
              tmpValue=FixedDecimal.normalizeDegrees(new FixedDecimal(fmpuValue+180).add(tmpValue));
            }
            else{
              tmpValue=FixedDecimal.normalizeDegrees(new FixedDecimal(fmpuValue).add(tmpValue));
            }
            if (midlet.cgVet.getSelectedIndex()==0){
              vetText=tmpValue.toString();
            }
            resultText+="бн="+tmpValue.toString();
            // бм is бн turned by 180°, normalised by normalizeDegrees.
            tmpValue=FixedDecimal.normalizeDegrees(tmpValue.subtract(new FixedDecimal(180L)));
            if (midlet.cgVet.getSelectedIndex()==1){
              vetText=tmpValue.toString();
            }
            resultText+="°, бм="+tmpValue.toString();
            // U is shown as a magnitude in the units set by kofU.
            uText=FixedDecimal.round(FixedDecimal.abs(dUValue).divide(midlet.kofU), 0).toString();
            resultText+="°, U="+uText+midlet.stKofU;
          }
          catch (Exception ex){
            resultText="Ошибка! Проверьте исходные данные.";
            // After a failure, Send and Midle are removed so they cannot act on this solve.
            removeCommand(midlet.SendCommand);
            removeCommand(midlet.MidleCommand);
          }
          for (i=size()-1;i>=0;i--){
            delete(i);
          }
          append(resultText);
        }
    }
}

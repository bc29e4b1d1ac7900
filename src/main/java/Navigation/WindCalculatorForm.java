/*
 * Works out a turn from four whole-degree inputs: magneticCourse, relativeBearing, newTrackAngle
 * and exitAngle. One screen switches between two states: the input state built by buildForm, and a
 * result state that Solve creates by retitling the form, dropping the Solve command and replacing
 * every item with one text line. Back in the result state rebuilds the inputs; Back in the input
 * state returns to the midlet's main screen. Each derived angle is brought into 0..359 with at
 * most one add or subtract of 360, which covers any value from -360 to 719.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class WindCalculatorForm extends Form implements CommandListener {

  private NavigationMidlet midlet;

  /**
   * NUMERIC fields of at most three characters; an empty entry makes Integer.parseInt throw, and
   * Solve reports that as the error text.
   */
  private TextField magneticCourse  = new TextField("\u041c\u041a\u0441\u043b","", 3, TextField.NUMERIC); //МКсл
  private TextField relativeBearing    = new TextField("\u041a\u0423\u0420\u0441\u043b","", 3, TextField.NUMERIC); //КУРсл
  private TextField newTrackAngle = new TextField("\u0417\u041c\u041f\u0423\u043d\u043e\u0432","", 3, TextField.NUMERIC); //ЗМПУнов
  private TextField exitAngle = new TextField("\u0423\u0432\u044b\u0445","", 3, TextField.NUMERIC); //Увых
  
  /**
   * Output line built piece by piece during Solve.
   */
  private String result;
  private int removeIndex;
  /**
   * These are per-Solve scratch values; bearingAngle first holds the derived bearing and is later
   * reused for the exit bearing.
   */
  private int bearingAngle;
  private int exitHeading;
  private int checkAngle;
  
  /**
   * Also called when leaving the result state. The text fields are the same objects, so earlier
   * entries reappear. Re-adding Back and Exit has no effect because a Displayable ignores commands
   * it already has, while Solve, which Solve itself removed, comes back.
   */
  private void buildForm() { 
    append(magneticCourse);
    append(relativeBearing);
    append(newTrackAngle);
    append(exitAngle);
    addCommand(midlet.SolveCommand);
    addCommand(midlet.BackCommand);
    addCommand(midlet.ExitCommand);
    setCommandListener(this);
  }

  public WindCalculatorForm(NavigationMidlet midlet) {
    super("\u043d\u0430/\u043e\u0442 \u0420\u041d\u0422 \u0441 \u041c\u041a\u0437\u0430\u0434, \u0434\u0430\u043d\u043d\u044b\u0435", null); //на/от РНТ с МКзад, данные
    this.midlet = midlet;
    
    buildForm();
    midlet.display.setCurrent(this);
    
  } //end of init

  public final void commandAction(Command command, Displayable displayable) {
    if(command == midlet.ExitCommand) {
      // Exit ends the midlet directly; this form stores nothing.
      midlet.destroyApp(false);
    }
    // The form title tells the two states apart: only Solve sets the result title that is compared
    // below.
    if(command == midlet.BackCommand) {
      // From the result screen go back to the input fields
      if("\u0420\u0435\u0448\u0435\u043d\u0438\u0435".equals(getTitle()))
      {
        setTitle("\u043d\u0430/\u043e\u0442 \u0420\u041d\u0422 \u0441 \u041c\u041a\u0437\u0430\u0434, \u0434\u0430\u043d\u043d\u044b\u0435"); //на/от РНТ с МКзад, данные
        // Items are deleted from the last index down, so each delete leaves the lower indices
        // valid.
        for(removeIndex=size()-1;removeIndex>=0;removeIndex--) delete(removeIndex);
        buildForm();
      }
      else midlet.display.setCurrent(midlet.meMain);
    }
    if(command == midlet.SolveCommand) {
      setTitle("\u0420\u0435\u0448\u0435\u043d\u0438\u0435"); //Решение
      // Solve stays off the screen until Back rebuilds the inputs, even when the calculation
      // fails.
      removeCommand(midlet.SolveCommand);
      try {
        // Bearings from 90 through 269 take this branch; all others use the plain sum branch
        // below.
        if (Integer.parseInt(relativeBearing.getString()) > 89 && Integer.parseInt(relativeBearing.getString()) < 270) {
          
          // КУРсл between 90 and 269: МПС = МКсл + КУРсл - 180
          bearingAngle = Integer.parseInt(magneticCourse.getString())+Integer.parseInt(relativeBearing.getString())-180;
          // Example: course 30 and bearing 120 give 30 + 120 - 180 = -30, which the wrap turns
          // into 330.
          if (bearingAngle < 0) bearingAngle += 360;
          if (bearingAngle > 359) bearingAngle -= 360;
          result = "\u041c\u041f\u0421=" + Integer.toString(bearingAngle) + "\u00b0, ";
          

          // A derived angle above newTrackAngle takes the branch commented as a left turn; an
          // equal or smaller one goes to the right-turn branch.
          if (bearingAngle > Integer.parseInt(newTrackAngle.getString())) {
           // Turn left: МКвых = ЗМПУнов - Увых
            exitHeading = Integer.parseInt(newTrackAngle.getString())-Integer.parseInt(exitAngle.getString());
            // Example: with bearingAngle 330, newTrackAngle 300 and exitAngle 30, exitHeading is
            // 270, checkAngle is 302, the exit bearing is 210 and its check is 212.
            if (exitHeading < 0) exitHeading += 360;
            if (exitHeading > 359) exitHeading -= 360;
            result += "\u0440\u0430\u0437\u0432\u043e\u0440\u043e\u0442-\u0432\u043b\u0435\u0432\u043e, \u041c\u041a\u0432\u044b\u0445=" + Integer.toString(exitHeading) + "\u00b0, ";
            
           // МПСвых = ЗМПУнов + 2
            checkAngle = Integer.parseInt(newTrackAngle.getString())+2;
            if (checkAngle < 0) checkAngle += 360;
            if (checkAngle > 359) checkAngle -= 360;
            // The displayed sum shows the raw entered text, while the value after = is the wrapped
            // one.
            result += "\u041c\u041f\u0421\u0432\u044b\u0445=" + newTrackAngle.getString() + "\u00b0+2\u00b0=" + Integer.toString(checkAngle) + "\u00b0, ";

            
            // КУРвых = 180 + Увых, then + 2
            bearingAngle = 180+Integer.parseInt(exitAngle.getString());
            if (bearingAngle < 0) bearingAngle += 360;
            if (bearingAngle > 359) bearingAngle -= 360;
             // The check angle is wrapped again on its own because adding 2 can step past 359.
             checkAngle = bearingAngle+2;
            if (checkAngle < 0) checkAngle += 360;
            if (checkAngle > 359) checkAngle -= 360;
            result += "\u041a\u0423\u0420\u0432\u044b\u0445=" + Integer.toString(bearingAngle) + "\u00b0+2\u00b0=" + Integer.toString(checkAngle) + "\u00b0";
          }
          else {
           // Turn right: МКвых = ЗМПУнов + Увых
            exitHeading = Integer.parseInt(newTrackAngle.getString())+Integer.parseInt(exitAngle.getString());
            if (exitHeading < 0) exitHeading += 360;
            if (exitHeading > 359) exitHeading -= 360;
            result += "\u0440\u0430\u0437\u0432\u043e\u0440\u043e\u0442-\u0432\u043f\u0440\u0430\u0432\u043e, \u041c\u041a\u0432\u044b\u0445=" + Integer.toString(exitHeading) + "\u00b0, ";
            
           // МПСвых = ЗМПУнов - 2
            checkAngle = Integer.parseInt(newTrackAngle.getString())-2;
            // The same rule mirrored, with 2 subtracted instead: a newTrackAngle of 0 gives -2,
            // which wraps to 358.
            if (checkAngle < 0) checkAngle += 360;
            if (checkAngle > 359) checkAngle -= 360;
            result += "\u041c\u041f\u0421\u0432\u044b\u0445=" + newTrackAngle.getString() + "\u00b0-2\u00b0=" + Integer.toString(checkAngle) + "\u00b0, ";

            // КУРвых = 180 - Увых, then - 2
            bearingAngle = 180-Integer.parseInt(exitAngle.getString());
            if (bearingAngle < 0) bearingAngle += 360;
            if (bearingAngle > 359) bearingAngle -= 360;
             checkAngle = bearingAngle-2;
            if (checkAngle < 0) checkAngle += 360;
            if (checkAngle > 359) checkAngle -= 360;
            result += "\u041a\u0423\u0420\u0432\u044b\u0445=" + Integer.toString(bearingAngle) + "\u00b0-2\u00b0=" + Integer.toString(checkAngle) + "\u00b0";
          }
        }
        else {
          // МПР = МКсл + КУРсл
          bearingAngle = Integer.parseInt(magneticCourse.getString())+Integer.parseInt(relativeBearing.getString());
          // Example: course 350 and bearing 20 sum to 370, which wraps to 10.
          if (bearingAngle < 0) bearingAngle += 360;
          if (bearingAngle > 359) bearingAngle -= 360;
          result = "\u041c\u041f\u0420=" + Integer.toString(bearingAngle) + "\u00b0, ";
          
         // if МПР > ЗМПУнов
          if (bearingAngle > Integer.parseInt(newTrackAngle.getString())) {
           // Turn right: МКвых = МПР + Увых
            exitHeading = bearingAngle+Integer.parseInt(exitAngle.getString());
            if (exitHeading < 0) exitHeading += 360;
            if (exitHeading > 359) exitHeading -= 360;
            result += "\u0440\u0430\u0437\u0432\u043e\u0440\u043e\u0442-\u0432\u043f\u0440\u0430\u0432\u043e, \u041c\u041a\u0432\u044b\u0445=" + Integer.toString(exitHeading) + "\u00b0, ";
            
           // МПРвых = ЗМПУнов + 2
            checkAngle = Integer.parseInt(newTrackAngle.getString())+2;
            if (checkAngle < 0) checkAngle += 360;
            if (checkAngle > 359) checkAngle -= 360;
            result += "\u041c\u041f\u0420\u0432\u044b\u0445=" + newTrackAngle.getString() + "\u00b0+2\u00b0=" + Integer.toString(checkAngle) + "\u00b0, ";

            
            // КУРвых = ЗМПУнов - МКвых, then + 2
            bearingAngle = Integer.parseInt(newTrackAngle.getString())-exitHeading;
            if (bearingAngle < 0) bearingAngle += 360;
            if (bearingAngle > 359) bearingAngle -= 360;
             checkAngle = bearingAngle+2;
            if (checkAngle < 0) checkAngle += 360;
            if (checkAngle > 359) checkAngle -= 360;
            result += "\u041a\u0423\u0420\u0432\u044b\u0445=" + Integer.toString(bearingAngle) + "\u00b0+2\u00b0=" + Integer.toString(checkAngle) + "\u00b0";
          }
          else {
           // Turn left: МКвых = МПР - Увых
            exitHeading = bearingAngle-Integer.parseInt(exitAngle.getString());
            // Example: bearingAngle 10, exitAngle 30 and newTrackAngle 40 give exitHeading -20,
            // wrapped to 340, and checkAngle 38. The exit bearing is then 40 - 340 = -300, wrapped
            // to 60, with a check of 58.
            if (exitHeading < 0) exitHeading += 360;
            if (exitHeading > 359) exitHeading -= 360;
            result += "\u0440\u0430\u0437\u0432\u043e\u0440\u043e\u0442-\u0432\u043b\u0435\u0432\u043e, \u041c\u041a\u0432\u044b\u0445=" + Integer.toString(exitHeading) + "\u00b0, ";
            
           // МПРвых = ЗМПУнов - 2
            checkAngle = Integer.parseInt(newTrackAngle.getString())-2;
            if (checkAngle < 0) checkAngle += 360;
            if (checkAngle > 359) checkAngle -= 360;
            result += "\u041c\u041f\u0420\u0432\u044b\u0445=" + newTrackAngle.getString() + "\u00b0-2\u00b0=" + Integer.toString(checkAngle) + "\u00b0, ";

            // КУРвых = ЗМПУнов - МКвых, then - 2
            bearingAngle = Integer.parseInt(newTrackAngle.getString())-exitHeading;
            if (bearingAngle < 0) bearingAngle += 360;
            if (bearingAngle > 359) bearingAngle -= 360;
             checkAngle = bearingAngle-2;
            if (checkAngle < 0) checkAngle += 360;
            if (checkAngle > 359) checkAngle -= 360;
            result += "\u041a\u0423\u0420\u0432\u044b\u0445=" + Integer.toString(bearingAngle) + "\u00b0-2\u00b0=" + Integer.toString(checkAngle) + "\u00b0";
          }
        }
      }

      catch (Exception e) {
       // Empty or non-numeric input throws from parseInt and lands here; the title and the Solve
       // removal made at the start of Solve stay in place.
       result = "\u041e\u0448\u0438\u0431\u043a\u0430! \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u0441\u0445\u043e\u0434\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435."; //Ошибка! Проверьте исходные данные.
      }
      // Every item, the inputs included, is removed so the result line is the only content;
      // append(String) adds it as a text item.
      for(removeIndex=size()-1;removeIndex>=0;removeIndex--) delete(removeIndex);
      append(result);
    }
    
  } //end of commandAction

}

/*
 * Computes a distance S and a time t from two bearings, the angle between needles and a ground
 * speed W, using the law of sines. The title works as the mode flag: Solve sets it to "Решение",
 * replaces the fields with one result line and drops the Solve command. Back then either rebuilds
 * the input fields or returns to the midlet's main screen. W is prefilled from the midlet's shared
 * stW, but this form does not write it back.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class DprmDistanceForm extends Form implements CommandListener {
  private NavigationMidlet midlet;
  /**
   * The widths allow at most two digits for the angle and three for the bearings. Solve reads
   * these with Integer.parseInt, so an empty field throws and the error message is shown.
   */
  private TextField angleField = new TextField("Угол м/у стрелк.", "", 2, TextField.NUMERIC);
  private TextField mprField = new TextField("МПР ДПРМ", "", 3, TextField.NUMERIC);
  private TextField mkPosField = new TextField("МКпос.", "", 3, TextField.NUMERIC);
  private TextField groundSpeedField = new TextField("W км/ч", "", 4, TextField.NUMERIC);
  private String resultText, tText;
  private int angleDiff, needleAngle;
  private FixedDecimal distance, distanceKm;

  /**
   * Runs from the constructor and from Back on the result screen, after every item has been
   * deleted. It re-adds Solve, which Solve removed.
   */
  private void buildForm() {
    this.append(this.angleField);
    this.append(this.mprField);
    this.append(this.mkPosField);
    this.append(this.groundSpeedField);

    this.addCommand(this.midlet.SolveCommand);
    this.addCommand(this.midlet.BackCommand);
    this.addCommand(this.midlet.ExitCommand);
    this.setCommandListener(this);
  }

  public DprmDistanceForm(NavigationMidlet midlet) {
    super("S до ДПРМ, данные", null);
    this.midlet = midlet;

    this.groundSpeedField.setString(this.midlet.stW);
    
    this.buildForm();

    this.midlet.display.setCurrent(this);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == this.midlet.ExitCommand)
        this.midlet.destroyApp(false);
    if (c == this.midlet.BackCommand) {
        if(this.getTitle() == "Решение") {
            this.setTitle("S до ДПРМ, данные");
            // The loop reuses the needleAngle field as its counter. That is harmless only because
            // Solve parses needleAngle again before using it.
            for(needleAngle = this.size() - 1; needleAngle >= 0; needleAngle--) this.delete(needleAngle);
            this.buildForm();
          }
        else this.midlet.display.setCurrent(this.midlet.meMain);
    }
    if (c == this.midlet.SolveCommand) {
        this.setTitle("Решение");
        this.removeCommand(this.midlet.SolveCommand);

        for(needleAngle = this.size() - 1; needleAngle >= 0; needleAngle--) this.delete(needleAngle);

        try {
            // Folds the difference into 0..180. mkPos 350 and mpr 10 give 340, which folds to 20.
            // mkPos 10 and mpr 350 give -340, which is raised to 20.
            this.angleDiff = Integer.parseInt(this.mkPosField.getString()) - Integer.parseInt(this.mprField.getString());
            if ( this.angleDiff < 0) this.angleDiff += 360;
            if ( this.angleDiff > 180) this.angleDiff = 360 - this.angleDiff;
            this.needleAngle = Integer.parseInt(this.angleField.getString());
            this.angleDiff -= this.needleAngle;

            // S = 3·sin(angleDiff)/sin(needleAngle). With mkPos 100, mpr 60 and a needle angle of
            // 20, angleDiff becomes 20 and S is 3.
            this.distance = FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(this.angleDiff))).multiply(3).divide(FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(this.needleAngle))));
            this.distanceKm = FixedDecimal.round(this.distance, 1000);
            this.resultText = "S=" + this.distanceKm.toString() + "км, ";
            // Time is the unrounded S divided by W, formatted by formatTime. An empty W prints ???
            // instead of going to the error branch.
            if(this.groundSpeedField.getString().length() > 0)
                this.tText = FixedDecimal.formatTime(this.distance.divide(FixedDecimal.parse(this.groundSpeedField.getString(), 10)), 3);
            else
                this.tText = "???";
            this.append(this.resultText + "t=" + this.tText);
        } catch(Exception e) { this.append("Ошибка! Проверьте исходные данные."); }
    }
  }
}

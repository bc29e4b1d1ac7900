/*
 * Computes the convergence angle dA from two longitudes and a mean latitude entered in gg.mm form,
 * and shows it on the same form in place of the inputs. layoutItems builds the input screen. Solve
 * reads and converts the fields, then clears the form and appends the result or an error. Back
 * either rebuilds the inputs or, from the input screen, returns to the midlet's main menu.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ConvergenceAngleForm
    extends Form
    implements CommandListener
{
    private String resultText;
    private NavigationMidlet midlet;
    private int itemIndex;
    /**
     * Inputs after conversion to decimal degrees.
     */
    private FixedDecimal loValue;
    private FixedDecimal ltValue;
    private FixedDecimal latitudeValue;

    /**
     * The fields use TextField.ANY so that the decimal point of gg.mm can be typed.
     */
    private TextField
        loField=new TextField("Ло (гг.мм)","",6,TextField.ANY),
        ltField=new TextField("Лтек. (гг.мм)","",6,TextField.ANY),
        latitudeField=new TextField("Широта ср. (гг.мм)","",6,TextField.ANY);

  private void layoutItems() {
      append(loField);
      append(ltField);
      append(latitudeField);
      addCommand(midlet.SolveCommand);
      addCommand(midlet.BackCommand);
      addCommand(midlet.ExitCommand);
      setCommandListener(this);
    }

    /**
     * Constructing the form also makes it the current screen.
     */
    public ConvergenceAngleForm(NavigationMidlet midlet) {
        super("Угол схождения, данные", null);
        this.midlet=midlet;
        layoutItems();
        (midlet.display).setCurrent(this);
    }
 
    public final void commandAction(Command command, Displayable disp) {

	if (command == midlet.ExitCommand) midlet.destroyApp(false);
        if (command == midlet.BackCommand) {
          // The result screen is recognised by the title literal that Solve sets.
          if (getTitle() == "Решение") {
            setTitle("Угол схождения, данные");
            for (itemIndex=size()-1;itemIndex>=0;itemIndex--){
              delete(itemIndex);
            }
            layoutItems();
          }
          else (midlet.display).setCurrent(midlet.meMain);
        }
        if (command == midlet.SolveCommand) {
          setTitle("Решение");
          removeCommand(midlet.SolveCommand);
          try{
            // gg.mm input: whole degrees plus minutes converted to fractions of a degree
            loValue=FixedDecimal.parse(loField.getString(),10);
            // As an example, 37.30 is read as 37 + 0.30/6*10 = 37.5°.
            loValue=FixedDecimal.integerPart(loValue).add(FixedDecimal.fractionalPart(loValue).divide(6L).multiply(10L));
            ltValue=FixedDecimal.parse(ltField.getString(),10);
            // Same gg.mm conversion for the current longitude, and below for the mean latitude.
            ltValue=FixedDecimal.integerPart(ltValue).add(FixedDecimal.fractionalPart(ltValue).divide(6L).multiply(10L));
            latitudeValue=FixedDecimal.parse(latitudeField.getString(),10);
            latitudeValue=FixedDecimal.integerPart(latitudeValue).add(FixedDecimal.fractionalPart(latitudeValue).divide(6L).multiply(10L));
            // dA = (Lo − Lt)·sin(latitude). For example, Lo 40.00 and Lt 37.30 give 40 − 37.5 =
            // 2.5, and a latitude of 30.00 gives sin 30° = 0.5, so dA = 1.25. The sign follows Lo
            // − Lt.
            resultText="dA="+FixedDecimal.round(loValue.subtract(ltValue).multiply(FixedDecimal.sin(FixedDecimal.toRadians(latitudeValue))), 10).toString();
          }
          catch (Exception ex){
            // A bad field replaces the whole result with this message.
            resultText="Ошибка! Проверьте исходные данные.";
          }
          for (itemIndex=size()-1;itemIndex>=0;itemIndex--){
            delete(itemIndex);
          }
          append(resultText);
        }
    }
}

/*
 * Collects a characteristic time, a true speed and an absolute altitude, and on Solve turns the
 * same form into a result screen showing the values labelled Tпад, A, Δ, γ and Ф. The constructor
 * lays out the inputs and makes the form current at once. commandAction switches between the two
 * layouts by deleting every item and then either rebuilding the inputs through layoutItems or
 * appending the result text. Solve removes its own command, and Back from the result screen
 * restores it.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class BombardmentForm
    extends Form
    implements CommandListener
{
    /**
     * Source of the shared Command objects, the display, the main menu screen and the default
     * speed string stV.
     */
    private NavigationMidlet midlet;
    /**
     * Intermediate results; distanceValue, thetaValue and deltaValue each hold several different
     * quantities in turn during one Solve.
     */
    private FixedDecimal distanceValue;
    private FixedDecimal thetaValue;
    private FixedDecimal deltaValue;
    private FixedDecimal altitudeValue;
    private TextField characteristicTimeField = new TextField("Т характ.", "", 8, TextField.ANY);
    private TextField velocityField = new TextField("V ист км/ч", "", 4, TextField.NUMERIC);
    private TextField altitudeField = new TextField("Н пол абсолют", "", 5, TextField.NUMERIC);
    private String resultText;
    /**
     * Counter for the loops that clear the form from the last item down.
     */
    private int itemIndex;

    /**
     * Appends the three inputs and the commands. It is called again after the result screen is
     * cleared, which puts back the SolveCommand that Solve removed.
     */
    private void layoutItems() {
      append(characteristicTimeField);
      append(velocityField);
      append(altitudeField);
      addCommand(midlet.SolveCommand);
      addCommand(midlet.BackCommand);
      addCommand(midlet.ExitCommand);
      setCommandListener(this);
    }

  public BombardmentForm(NavigationMidlet midlet) {
    super("Бомбометание, данные", null);
    this.midlet = midlet;
    // The speed field starts with the midlet's shared speed string.
    velocityField.setString(midlet.stV);
    layoutItems();
    (midlet.display).setCurrent(this);
  }

    public final void commandAction(Command command, Displayable disp) {
	// Exit does not return, so the later checks still run, but they only match other commands.
	if (command == midlet.ExitCommand) midlet.destroyApp(false);
        if (command == midlet.BackCommand) {
          // The result screen is recognised by the title literal that Solve sets.
          if (getTitle() == "Решение") {
            setTitle("Бомбометание, данные");
            // Deleting from the end keeps the remaining indices valid while items are removed.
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
          try {
            // The first distanceValue is an intermediate from the constant 4000 and GRAVITY; it is
            // overwritten later by the second result.
            distanceValue=FixedDecimal.sqrt(new FixedDecimal (4000L)
                .divide(FixedDecimal.GRAVITY));
            // Correction coefficient: the relative excess of the entered time over the reference
            // value from the previous step, divided by a factor built from the constant altitude
            // 2000 in the same shape as the altitude terms below.
            deltaValue=FixedDecimal.
                parse(characteristicTimeField.getString(),10)
                .subtract(distanceValue).divide(distanceValue)
                .divide(FixedDecimal.exp(new FixedDecimal (-106L, -6L).multiply(2000L)).multiply(2000L).divide(6L)
                 .multiply(FixedDecimal.ONE.add(
                new FixedDecimal(63L, -5L).multiply(400L))));
            altitudeValue=FixedDecimal.
                parse(altitudeField.getString(), 10);
            // Tпад is sqrt(2H/GRAVITY) scaled by 1 plus a term proportional to deltaValue that
            // grows with H. A zero coefficient leaves the plain root.
            thetaValue=FixedDecimal.sqrt(altitudeValue.multiply(2L).divide(FixedDecimal.GRAVITY)).multiply(FixedDecimal.ONE.add(FixedDecimal.exp(new FixedDecimal(-106L, -6L).multiply(altitudeValue)).multiply(altitudeValue).divide(6L).multiply(deltaValue).multiply(FixedDecimal.ONE.add(new FixedDecimal(63L, -5L).multiply(altitudeValue).divide(5L)))));
            // A is the speed divided by the constant FixedDecimal(36L, -1L), times the same root,
            // times 1 minus a similar term. A positive coefficient therefore shortens A.
            distanceValue=FixedDecimal.parse(velocityField.getString(),10).divide(new FixedDecimal(36L, -1L)).multiply(FixedDecimal.sqrt(altitudeValue.multiply(2L).divide(FixedDecimal.GRAVITY)).multiply(FixedDecimal.ONE.subtract(FixedDecimal.exp(new FixedDecimal(-106L, -6L).multiply(altitudeValue)).multiply(altitudeValue).divide(6L).multiply(deltaValue).multiply(FixedDecimal.ONE.add(new FixedDecimal(31L, -5L).multiply(altitudeValue).divide(5L))))));
            resultText="Tпад="+FixedDecimal.round(thetaValue, 100).
                toString()+"c, ";
            resultText+="A="+FixedDecimal.round(distanceValue, 0).
                toString()+"м, ";
            // Δ is the uncorrected product of speed and root minus A, reusing deltaValue.
            deltaValue=FixedDecimal.parse(velocityField.getString(),10).divide(new FixedDecimal(36L, -1L)).multiply(FixedDecimal.sqrt(altitudeValue.multiply(2L).divide(FixedDecimal.GRAVITY))).subtract(distanceValue);
            resultText+="Δ="+FixedDecimal.round(deltaValue, 0).
                toString()+"м, ";
            // γ and Ф are the angles, in degrees, whose tangents are Δ/H and A/H.
            thetaValue=FixedDecimal.toDegrees(FixedDecimal.atan(deltaValue.divide(altitudeValue)));
            resultText+="γ="+ FixedDecimal.round(thetaValue, 1000).
                toString() +"°, ";
            thetaValue=FixedDecimal.toDegrees(FixedDecimal.atan(distanceValue.divide(altitudeValue)));
            resultText+="Ф="+FixedDecimal.round(thetaValue, 1000).
                toString() + "°";
          }
          catch (Exception ex) {
            // Any parse or arithmetic exception replaces the whole result with this message, and
            // partial text is dropped.
            resultText = "Ошибка! Проверьте исходные данные.";
          }
          // The fields are cleared only after they have been read.
          for (itemIndex=size()-1;itemIndex>=0;itemIndex--){
            delete(itemIndex);
          }
          append(resultText);
	}
    }
}

/*
 * Derives a transition height and level from the threshold height, the relative height, the
 * obstacle height, the minimum aerodrome temperature and the aerodrome pressure. It swaps between
 * an input view and a "Решение" result view, and builds the answer as one string that turns into
 * an error message if any step throws.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TransitionForm extends Form implements CommandListener {

  private NavigationMidlet app;
  private TextField minThreshold = new TextField("Н порога мин.", "", 5, TextField.NUMERIC);
  private TextField relativeHeight = new TextField("Нрел. (R=50км)", "", 5, TextField.NUMERIC);
  private TextField obstacleHeight = new TextField("dH препятствий", "", 5, TextField.NUMERIC);
  private TextField tAirMin = new TextField("t\u043e аэр. минимальная", "", 3, TextField.ANY);
  private TextField pAir = new TextField("P аэр", "", 3, TextField.NUMERIC);
  private String resultText;
  private int nIspr;
  private int deltaNrel;
  private FixedDecimal tResult;
  private FixedDecimal transitionLevel;

  private void buildForm () {
    append(minThreshold);
    append(relativeHeight);
    append(obstacleHeight);
    append(tAirMin);
    append(pAir);
    addCommand(app.SolveCommand);
    addCommand(app.BackCommand);
    addCommand(app.ExitCommand);
    setCommandListener(this);
  }

  public TransitionForm (NavigationMidlet app) {
    super("Н перехода, данные", null);
    this.app = app;
    buildForm();
    app.display.setCurrent(this);
  }

  public final void commandAction (Command command, Displayable displayable) {
    if (command == app.ExitCommand) app.destroyApp(false);
    if (command == app.BackCommand) if (this.getTitle() == "Решение") {
      this.setTitle("Н перехода, данные");
      for (int i = size() - 1; i >= 0; i--) delete(i);
      buildForm();
    } else {
      app.display.setCurrent(app.meMain);
    }

    if (command == app.SolveCommand) {
      this.setTitle("Решение");
      removeCommand(app.SolveCommand);
      try {
        resultText = "Нист без=300, ";
        deltaNrel = Integer.parseInt(relativeHeight.getString()) - Integer.parseInt(minThreshold.getString());
        resultText += "dНрел=" + Integer.toString(deltaNrel) + ", ";
        // The corrected height is the fixed 300, plus the relative-minus-threshold difference,
        // plus the obstacle height.
        nIspr = 300 + deltaNrel + Integer.parseInt(obstacleHeight.getString());
        resultText += "Ниспр=" + Integer.toString(nIspr) + ", ";
        // Temperature correction is (t - 15)/300 * nIspr, rounded. For example, t=-15 and
        // nIspr=400 give -0.1*400 = -40, so the height without the correction is 440.
        tResult = FixedDecimal.round(FixedDecimal.parse(tAirMin.getString(), 10).subtract(15).divide(300).multiply(nIspr), 0);
        resultText += "dНt=" + tResult.toString() + ", Нмин без аэр="
          + FixedDecimal.round(new FixedDecimal(nIspr).subtract(tResult), 0).toString() + "м, ";
        // Adding 1 before taking the integer part rounds up to the next hundred, even on an exact
        // hundred: 440 gives 4.4+1, which becomes 5 and then 500, and 400 also gives 500.
        tResult = FixedDecimal.integerPart(new FixedDecimal(nIspr).subtract(tResult).divide(100).add(FixedDecimal.ONE));
        tResult = tResult.multiply(100);
        resultText += "Нпер=" + tResult.toString() + "м, ";
        tResult = tResult.add(300).add(FixedDecimal.parse(minThreshold.getString(), 10));
        // The level starts at 900 and rises by 300 until it is at least the transition height plus
        // 300 plus the threshold. With 500 and a threshold of 100 the sum is 900, so the level
        // stays at 900.
        transitionLevel = new FixedDecimal(900);
        while (tResult.greaterThan(transitionLevel)) transitionLevel = transitionLevel.add(300);
        // Pressure gets threshold/11 added to it. For example, 740 with a threshold of 110 gives
        // 750.
        tResult = FixedDecimal.round(FixedDecimal.parse(pAir.getString(), 10)
          .add(FixedDecimal.parse(minThreshold.getString(), 10).divide(11)), 0);
        resultText += "Pмин прив аэр=" + tResult.toString() + ", ";
        // Each whole step of the divisor between 760 and that pressure raises the level by 300,
        // and a zero or negative count adds nothing.
        tResult = FixedDecimal.integerPart(new FixedDecimal(760).subtract(tResult).divide(new FixedDecimal(271, -1)));
        if (tResult.greaterThan(FixedDecimal.ZERO)) tResult = tResult.multiply(300);
        else tResult = FixedDecimal.ZERO;
        transitionLevel = transitionLevel.add(tResult);
        resultText += "Н эш пер=" + transitionLevel.toString() + "м";
      } catch (Exception e) {
        resultText =
          "Ошибка! Проверьте исходные данные."
        ;
      }
      for (int i = size() - 1; i >= 0; i--) delete(i);
      append(resultText);
    }

  }

}

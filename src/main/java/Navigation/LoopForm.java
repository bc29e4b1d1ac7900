/*
 * Computes a time for each aircraft in a group forming up by a loop, plus a build-up distance,
 * from the starting interval, the group interval and the leader's speed. The form toggles between
 * an input view from buildForm and a result view titled "Решение". Solve writes either the whole
 * answer or an error text as one string item.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LoopForm extends Form implements CommandListener {

  private NavigationMidlet app;
  private TextField aircraftCount = new TextField("Количество самолетов в БП", "", 2, TextField.NUMERIC);
  private TextField startInterval = new TextField("Начальный интервал, мм.cc", "", 6, TextField.ANY);
  private TextField bpInterval = new TextField("Интервал БП, мм.cc", "", 6, TextField.ANY);
  private TextField leaderSpeed = new TextField("Скорость ведущего, км/ч.", "", 4, TextField.NUMERIC);
  private String resultText;
  /**
   * One counter is reused both for the aircraft loop and for deleting form items, so its value
   * only holds meaning inside one of those loops.
   */
  private int loopIndex;
  private int aircraftNum;
  private FixedDecimal loopTime;
  private FixedDecimal startIntervalValue;
  private FixedDecimal bpIntervalValue;

  private void buildForm () {
    append(aircraftCount);
    append(startInterval);
    append(bpInterval);
    append(leaderSpeed);
    addCommand(app.SolveCommand);
    addCommand(app.BackCommand);
    addCommand(app.ExitCommand);
    setCommandListener(this);
  }

  public LoopForm (NavigationMidlet app) {
    super("БП петлей, данные", null);
    this.app = app;
    leaderSpeed.setString(app.stV);
    buildForm();
    app.display.setCurrent(this);
  }

  public final void commandAction (Command command, Displayable displayable) {
    if (command == app.ExitCommand) app.destroyApp(false);
    // Back from the result view clears it and reruns buildForm, which puts Solve back. The fields
    // keep their earlier input.
    if (command == app.BackCommand) if (this.getTitle() == "Решение") {
      this.setTitle("БП петлей, данные");
      loopIndex = size() - 1;
      while (loopIndex >= 0) {
        delete(loopIndex);
        loopIndex--;
      }
      buildForm();
    } else {
      app.display.setCurrent(app.meMain);
    }

    if (command == app.SolveCommand) {
      this.setTitle("Решение");
      removeCommand(app.SolveCommand);
      try {
        resultText = "";
        aircraftNum = Integer.parseInt(aircraftCount.getString());
        // "mm.ss" input: whole minutes plus the seconds part converted to fractions of a minute
        startIntervalValue = FixedDecimal.parse(startInterval.getString(), 10);
        // The mm.ss input is turned into minutes by taking the seconds part /6*10. For example,
        // "1.30" gives 1 + 0.30/6*10 = 1.5.
        startIntervalValue = FixedDecimal.integerPart(startIntervalValue).add(FixedDecimal.fractionalPart(startIntervalValue).divide(6).multiply(10));
        bpIntervalValue = FixedDecimal.parse(bpInterval.getString(), 10);
        bpIntervalValue = FixedDecimal.integerPart(bpIntervalValue).add(FixedDecimal.fractionalPart(bpIntervalValue).divide(6).multiply(10));
        loopIndex = aircraftNum;
        // Counting down makes the printed number aircraftNum - loopIndex + 1 run from 1 to N.
        // Entry k gets (start - group interval) * (N - k), and entry 1, the leader, gets 0.5 more.
        // With N=3, start 1.5 and group 1.0, the times are 1.5, 0.5 and 0.
        while (loopIndex > 0) {
          loopTime = startIntervalValue.multiply(loopIndex - 1)
            .subtract(bpIntervalValue.multiply(loopIndex - 1));
          if (loopIndex == aircraftNum) {
            loopTime = loopTime.add(FixedDecimal.ONE.divide(2));
            resultText +=
              Integer.toString(aircraftNum - loopIndex + 1)
              + "-й ведущий: tвыд=" + FixedDecimal.formatTime(loopTime.divide(60), 3) + "\n";
          } else {
            resultText +=
              Integer.toString(aircraftNum - loopIndex + 1)
              + "-й самолет: tвыд=" + FixedDecimal.formatTime(loopTime.divide(60), 3) + "\n";
          }
          loopIndex--;
        }
        // Recomputes the leader's time, divides it by 60 and multiplies by the speed. For example,
        // 1.5 at 600 gives 1.5/60*600 = 15.
        loopTime = startIntervalValue.multiply(aircraftNum - 1)
          .subtract(bpIntervalValue.multiply(aircraftNum - 1))
          .add(FixedDecimal.ONE.divide(2));
        loopTime = loopTime.divide(60).multiply(FixedDecimal.parse(leaderSpeed.getString(), 10));
        resultText += "Sпостр.БП=" + FixedDecimal.round(loopTime, 1000) + "км.+R";
      } catch (Exception e) {
        resultText =
          "Ошибка! Проверьте исходные данные."
        ;
      }
      loopIndex = size() - 1;
      while (loopIndex >= 0) {
        delete(loopIndex);
        loopIndex--;
      }
      append(resultText);
    }

  }

}

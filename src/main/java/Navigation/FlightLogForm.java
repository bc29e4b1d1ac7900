/*
 * Keeps a running flight-log tally in memory, split into day and night buckets chosen by the radio
 * choice. The form alternates between an input view, built by rebuildForm with the add command,
 * and a result view, built inside commandAction with the data command. The title string tells
 * commandAction which view is showing. Each add parses the entry fields, folds them into the day
 * or night accumulators, prints day, night and combined lines, then blanks the fields. Totals live
 * only in the instance fields, so they last as long as this form object or until reset zeroes
 * them.
 */
package Navigation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FlightLogForm
extends Form
implements CommandListener{

  /**
   * Owner midlet that supplies the shared Back and Exit commands, the display, and the main menu
   * screen that Back returns to from the input view.
   */
  private NavigationMidlet app;
  private ChoiceGroup dayNight = new ChoiceGroup("Время суток", Choice.EXCLUSIVE, new String[] {"День", "Ночь"}, null);
  private TextField generalHours = new TextField("Общий, Часы", "", 5, TextField.NUMERIC);
  private TextField generalMinutes = new TextField("Общий, Минуты", "", 5, TextField.NUMERIC);
  private TextField generalFlights = new TextField("Общий, Полетов", "", 5, TextField.NUMERIC);
  private TextField hoodHours = new TextField("Шторка, Часы", "", 5, TextField.NUMERIC);
  private TextField hoodMinutes = new TextField("Шторка, Минуты", "", 5, TextField.NUMERIC);
  private TextField smuHours = new TextField("СМУ, Часы", "", 5, TextField.NUMERIC);
  private TextField smuMinutes = new TextField("СМУ, Минуты", "", 5, TextField.NUMERIC);
  private TextField cloudHours = new TextField("Облака, Часы", "", 5, TextField.NUMERIC);
  private TextField cloudMinutes = new TextField("Облака, Минуты", "", 5, TextField.NUMERIC);
  private TextField systemApproaches = new TextField("Заходов по сис-ме", "", 5, TextField.NUMERIC);
  private TextField systemLandings = new TextField("Посадок по сис-ме", "", 5, TextField.NUMERIC);
  private TextField umpLandings = new TextField("Посадок при УМП", "", 5, TextField.NUMERIC);
  private TextField takeoffVmp = new TextField("Взлетов при ВМП", "", 5, TextField.NUMERIC);
  /**
   * addEntryCommand and dataCommand are swapped in and out so that only the one fitting the
   * current view is present, while resetCommand stays on both views.
   */
  private Command addEntryCommand = new Command("Прибавить", Command.SCREEN, 0);
  private Command dataCommand = new Command("Данные", Command.SCREEN, 1);
  private Command resetCommand = new Command("Сброс", Command.SCREEN, 4);

  /**
   * Hour totals are FixedDecimal so minutes can be stored as fractions of an hour.
   */
  private FixedDecimal dayGeneral = FixedDecimal.ZERO;
  private FixedDecimal nightGeneral = FixedDecimal.ZERO;
  private FixedDecimal dayHood = FixedDecimal.ZERO;
  private FixedDecimal nightHood = FixedDecimal.ZERO;
  private FixedDecimal daySmu = FixedDecimal.ZERO;
  private FixedDecimal nightSmu = FixedDecimal.ZERO;
  private FixedDecimal dayCloud = FixedDecimal.ZERO;
  private FixedDecimal nightCloud = FixedDecimal.ZERO;
  /**
   * Counts of flights, approaches, landings and takeoffs, summed over all added entries; hour
   * values are kept in the FixedDecimal fields above instead.
   */
  private int dayFlights, nightFlights, dayApproaches, nightApproaches;
  private int daySystemLandings, nightSystemLandings, dayUmp, nightUmp, dayVmp, nightVmp;

  /**
   * Shows the input view. It deletes items from the last index down to 0 so the remaining indices
   * stay valid, sets the title that commandAction checks, and swaps the data command for the add
   * command. The same TextField objects are re-appended, so whatever they hold is shown again.
   */
  private void rebuildForm () {
    for (int i = size() - 1; i >= 0; i--) delete(i);
    setTitle("Летная книжка,Данные");
    removeCommand(dataCommand);
    addCommand(addEntryCommand);
    append(dayNight);
    append(generalFlights);
    append(generalHours);
    append(generalMinutes);
    append(hoodHours);
    append(hoodMinutes);
    append(smuHours);
    append(smuMinutes);
    append(cloudHours);
    append(cloudMinutes);
    append(systemApproaches);
    append(systemLandings);
    append(umpLandings);
    append(takeoffVmp);
  }

  /**
   * Builds the input view, attaches the commands kept on both views and shows the form at once, so
   * creating the form is enough to open the log.
   */
  public FlightLogForm (NavigationMidlet app) {
    super("Летная книжка", null);
    this.app = app;
    rebuildForm();
    addCommand(app.BackCommand);
    addCommand(resetCommand);
    addCommand(app.ExitCommand);
    setCommandListener(this);
    app.display.setCurrent(this);
  }

  /**
   * Dispatches on command identity with separate if statements rather than else-if, so Exit still
   * falls through to the later checks after destroyApp returns.
   */
  public final void commandAction (Command command, Displayable displayable) {
    if (command == app.ExitCommand) app.destroyApp(false);

    // The else pairs with the inner title test. Back on the input view returns to the main menu,
    // while Back on the result view rebuilds the input view instead of leaving the form.
    if (command == app.BackCommand) if (this.getTitle() == "Летная книжка,Данные") app.display.setCurrent(app.meMain);
    else rebuildForm();

    // Leaves the result view for the input view and keeps all accumulated totals.
    if (command == dataCommand) {
      removeCommand(dataCommand);
      rebuildForm();
    }

    // Clears the entry fields and every accumulator, then returns to the input view, so the log
    // starts again from zero.
    if (command == resetCommand) {
      generalHours.setString("");
      generalMinutes.setString("");
      generalFlights.setString("");
      hoodHours.setString("");
      hoodMinutes.setString("");
      smuHours.setString("");
      smuMinutes.setString("");
      cloudHours.setString("");
      cloudMinutes.setString("");
      systemApproaches.setString("");
      systemLandings.setString("");
      umpLandings.setString("");
      takeoffVmp.setString("");
      dayNight.setSelectedIndex(0, true);
      // Chained assignment shares one ZERO object; this works as long as FixedDecimal operations return
      // new values.
      dayGeneral = nightGeneral = dayHood = nightHood = FixedDecimal.ZERO;
      daySmu = nightSmu = dayCloud = nightCloud = FixedDecimal.ZERO;
      dayFlights = nightFlights = dayApproaches = nightApproaches = 0;
      daySystemLandings = nightSystemLandings = dayUmp = nightUmp = dayVmp = nightVmp = 0;
      rebuildForm();
    }

    if (command == addEntryCommand) {

      // With the result title set, a later Back rebuilds the input view rather than leaving the
      // form.
      this.setTitle("Результат");
      removeCommand(addEntryCommand);
      addCommand(dataCommand);
      // The fields leave the screen but still hold the typed values that are read below.
      for (int i = size() - 1; i >= 0; i--) delete(i);

      // A blank field becomes "0" so the parses below don't fail on empty text, and a field left
      // untouched adds nothing.
      if (generalHours.getString().length() == 0) generalHours.setString("0");
      if (generalMinutes.getString().length() == 0) generalMinutes.setString("0");
      if (generalFlights.getString().length() == 0) generalFlights.setString("0");
      if (hoodHours.getString().length() == 0) hoodHours.setString("0");
      if (hoodMinutes.getString().length() == 0) hoodMinutes.setString("0");
      if (smuHours.getString().length() == 0) smuHours.setString("0");
      if (smuMinutes.getString().length() == 0) smuMinutes.setString("0");
      if (cloudHours.getString().length() == 0) cloudHours.setString("0");
      if (cloudMinutes.getString().length() == 0) cloudMinutes.setString("0");
      if (systemApproaches.getString().length() == 0) systemApproaches.setString("0");
      if (systemLandings.getString().length() == 0) systemLandings.setString("0");
      if (umpLandings.getString().length() == 0) umpLandings.setString("0");
      if (takeoffVmp.getString().length() == 0) takeoffVmp.setString("0");

      // Index 0 of the choice is day, so the whole entry goes to the day accumulators; any other
      // selection goes to night.
      if (dayNight.getSelectedIndex() == 0) {
        dayFlights += Integer.parseInt(generalFlights.getString());
        // Hours and minutes combine as hours plus minutes/60 before being added. For example, 1 h
        // 30 min adds 1 + 30/60 = 1.5 to the total.
        dayGeneral = dayGeneral
          .add(FixedDecimal.parse(generalHours.getString(), 10)
          .add(FixedDecimal.parse(generalMinutes.getString(), 10).divide(60)));
        dayHood = dayHood
          .add(FixedDecimal.parse(hoodHours.getString(), 10)
          .add(FixedDecimal.parse(hoodMinutes.getString(), 10).divide(60)));
        daySmu = daySmu
          .add(FixedDecimal.parse(smuHours.getString(), 10)
          .add(FixedDecimal.parse(smuMinutes.getString(), 10).divide(60)));
        dayCloud = dayCloud
          .add(FixedDecimal.parse(cloudHours.getString(), 10)
          .add(FixedDecimal.parse(cloudMinutes.getString(), 10).divide(60)));
        dayApproaches += Integer.parseInt(systemApproaches.getString());
        daySystemLandings += Integer.parseInt(systemLandings.getString());
        dayUmp += Integer.parseInt(umpLandings.getString());
        dayVmp += Integer.parseInt(takeoffVmp.getString());
      } else {
        nightFlights += Integer.parseInt(generalFlights.getString());
        nightGeneral = nightGeneral
          .add(FixedDecimal.parse(generalHours.getString(), 10)
          .add(FixedDecimal.parse(generalMinutes.getString(), 10).divide(60)));
        nightHood = nightHood
          .add(FixedDecimal.parse(hoodHours.getString(), 10)
          .add(FixedDecimal.parse(hoodMinutes.getString(), 10).divide(60)));
        nightSmu = nightSmu
          .add(FixedDecimal.parse(smuHours.getString(), 10)
          .add(FixedDecimal.parse(smuMinutes.getString(), 10).divide(60)));
        nightCloud = nightCloud
          .add(FixedDecimal.parse(cloudHours.getString(), 10)
          .add(FixedDecimal.parse(cloudMinutes.getString(), 10).divide(60)));
        nightApproaches += Integer.parseInt(systemApproaches.getString());
        nightSystemLandings += Integer.parseInt(systemLandings.getString());
        nightUmp += Integer.parseInt(umpLandings.getString());
        nightVmp += Integer.parseInt(takeoffVmp.getString());
      }

      append(
        "День: Полетов=" + Integer.toString(dayFlights) + ", Общий=" + FixedDecimal.formatTime(dayGeneral, 2)
        + ", Шторка=" + FixedDecimal.formatTime(dayHood, 2) + ", СМУ=" + FixedDecimal.formatTime(daySmu, 2)
        + ", Облака=" + FixedDecimal.formatTime(dayCloud, 2) + ", Заходов=" + Integer.toString(dayApproaches)
        + ", Посадок=" + Integer.toString(daySystemLandings) + ", Пос.УМП=" + Integer.toString(dayUmp)
        + ", Взл.ВМП=" + Integer.toString(dayVmp) + "."
      );
      append(
        "Ночь: Полетов=" + Integer.toString(nightFlights) + ", Общий=" + FixedDecimal.formatTime(nightGeneral, 2)
        + ", Шторка=" + FixedDecimal.formatTime(nightHood, 2) + ", СМУ=" + FixedDecimal.formatTime(nightSmu, 2)
        + ", Облака=" + FixedDecimal.formatTime(nightCloud, 2) + ", Заходов=" + Integer.toString(nightApproaches)
        + ", Посадок=" + Integer.toString(nightSystemLandings) + ", Пос.УМП=" + Integer.toString(nightUmp)
        + ", Взл.ВМП=" + Integer.toString(nightVmp)
      );
      // The combined line is summed at display time from the day and night fields and is never
      // stored.
      append(
        "Итого: Полетов=" + Integer.toString(dayFlights + nightFlights) + ", Общий=" + FixedDecimal.formatTime(dayGeneral.add(nightGeneral), 2)
        + ", Шторка=" + FixedDecimal.formatTime(dayHood.add(nightHood), 2) + ", СМУ=" + FixedDecimal.formatTime(daySmu.add(nightSmu), 2)
        + ", Облака=" + FixedDecimal.formatTime(dayCloud.add(nightCloud), 2) + ", Заходов=" + Integer.toString(dayApproaches + nightApproaches)
        + ", Посадок=" + Integer.toString(daySystemLandings + nightSystemLandings) + ", Пос.УМП=" + Integer.toString(dayUmp + nightUmp)
        + ", Взл.ВМП=" + Integer.toString(dayVmp + nightVmp)
      );

      // Blanking the fields and reselecting day leaves the input view empty for the next entry
      // once the user goes back.
      generalHours.setString("");
      generalMinutes.setString("");
      generalFlights.setString("");
      hoodHours.setString("");
      hoodMinutes.setString("");
      smuHours.setString("");
      smuMinutes.setString("");
      cloudHours.setString("");
      cloudMinutes.setString("");
      systemApproaches.setString("");
      systemLandings.setString("");
      umpLandings.setString("");
      takeoffVmp.setString("");
      dayNight.setSelectedIndex(0, true);

    }

  }

}

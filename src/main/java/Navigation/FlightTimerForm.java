/*
 * Keeps four engine and flight timestamps and a result text on one form, and saves them between
 * runs in a record store. The constructor builds the form, restores the saved values through
 * loadRecord and shows itself. After that, commandAction drives everything: the now commands stamp
 * the current time into a date field, and Solve turns the takeoff-to-landing span and the ground
 * engine span into hours in the text item. Back and Exit call saveRecord and then
 * closeRecordStore, in that order, because saving writes through the still-open store. The record
 * is one UTF-8 comma-separated string that saveRecord writes and loadRecord splits.
 */
package Navigation;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public final class FlightTimerForm extends Form implements CommandListener {

  /**
   * Supplies the shared Solve, Back and Exit commands, the display, and the main screen this form
   * returns to.
   */
  private NavigationMidlet midlet;
 
  private DateField engineStart= new DateField(
     "\u0417\u0430\u043f\u0443\u0441\u043a \u0434\u0432-\u043b\u044f",
     DateField.DATE_TIME);
  private DateField takeoff= new DateField(
     "\u0412\u0437\u043b\u0435\u0442",
     DateField.DATE_TIME);
  private DateField landing= new DateField(
     "\u041f\u043e\u0441\u0430\u0434\u043a\u0430",
     DateField.DATE_TIME);
  private DateField engineStop= new DateField(
     "\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0434\u0432-\u043b\u044f",
     DateField.DATE_TIME);
  /**
   * Holds the Solve output; its text is stored as the fifth record field, so it survives restarts
   * too.
   */
  private StringItem flightData= new StringItem(
     "\u0414\u0430\u043d\u043d\u044b\u0435 \u043f\u043e \u043d\u0430\u043b\u0435\u0442\u0443:\n",
     "");
  
  private Command startNowCommand= new Command("\u0417\u0430\u043f\u0443\u0441\u043a \u0441\u0435\u0439\u0447\u0430\u0441", Command.SCREEN, 2);
  private Command takeoffNowCommand= new Command("\u0412\u0437\u043b\u0435\u0442 \u0441\u0435\u0439\u0447\u0430\u0441", Command.SCREEN, 3);
  private Command landingNowCommand= new Command("\u041f\u043e\u0441\u0430\u0434\u043a\u0430 \u0441\u0435\u0439\u0447\u0430\u0441", Command.SCREEN, 4);
  private Command engineStopNowCommand= new Command("\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0441\u0435\u0439\u0447\u0430\u0441", Command.SCREEN, 5);
  private Command resetCommand= new Command("\u0421\u0431\u0440\u043e\u0441", Command.SCREEN, 6);

  /**
   * Opened by loadRecord, then closed and set to null on Back or Exit; saveRecord relies on it
   * still being open.
   */
  private RecordStore recordStore;
  /**
   * Scratch string shared by loading, saving and Solve: it holds the record text in the first two
   * and the output text in Solve.
   */
  private String recordText;
  private int fieldIndex;
  private int commaIndex;
  /**
   * Takeoff-to-landing span in milliseconds, reused for the ground engine time; stays 0 when
   * either flight time is unset.
   */
  private long flightTimeMs;
  private FixedDecimal duration;

  private byte[] recordBytes = null;
  /**
   * One slot per record field: four times in epoch milliseconds, each empty when unset, then the
   * output text.
   */
  private String[] fields = new String[5];

  /** Creates the flight timing form and its commands */
  public FlightTimerForm(NavigationMidlet midlet) {
    super("\u0425\u0440\u043e\u043d\u043e\u043c\u0435\u0442\u0440\u0430\u0436", null);//Хронометраж
    this.midlet= midlet;

    append(engineStart);
    append(takeoff);
    append(landing);
    append(engineStop);
    append(flightData);
    addCommand(this.midlet.SolveCommand);
    addCommand(this.midlet.BackCommand);
    addCommand(this.midlet.ExitCommand);

    addCommand(startNowCommand);
    addCommand(takeoffNowCommand);
    addCommand(landingNowCommand);
    addCommand(engineStopNowCommand);
    addCommand(resetCommand);
    
    setCommandListener(this);
    loadRecord();
    midlet.display.setCurrent(this);
  }//End of constructor

  /** Loads the saved times and text from record 1 of the record store */
  private void loadRecord() {
    try {
      // The true argument creates the store when it is absent; a new store has no record 1, so
      // getRecord throws and the catch keeps every field at its initial empty value.
      recordStore= RecordStore.openRecordStore("Xron", true);
      recordBytes = recordStore.getRecord(1);
      recordText = new String(recordBytes,"UTF-8");

      // Split the comma separated record into its fields
      fieldIndex = 0;
      // Example: the text ",1000,,,notes" splits into "", "1000", "", "" and "notes"; the fifth
      // pass finds no comma and keeps the rest whole.
      while (fieldIndex < 5) {
        commaIndex = recordText.indexOf(",");
        if (commaIndex < 0) {
          fields[fieldIndex] = recordText;
          break;
        } else {
          fields[fieldIndex] = recordText.substring(0, commaIndex);
          recordText = recordText.substring(commaIndex + 1, recordText.length());
        }
        fieldIndex++;
      }
      // After the break, fieldIndex still points at the slot just filled, so this line stores the
      // same remainder there again.
      fields[fieldIndex] = recordText;

      // An empty slot means the time was unset when saved, so the field is cleared rather than
      // parsed; a non-numeric slot throws and ends loading at that point.
      if (fields[0].length() == 0) {
        engineStart.setDate(null);
      } else {
        engineStart.setDate(new Date(Long.parseLong(fields[0])));
      }
      // Each slot is emptied after use, so the array is blank once loading ends.
      fields[0] = "";

      if (fields[1].length() == 0) {
        takeoff.setDate(null);
      } else {
        takeoff.setDate(new Date(Long.parseLong(fields[1])));
      }
      fields[1] = "";

      if (fields[2].length() == 0) {
        landing.setDate(null);
      } else {
        landing.setDate(new Date(Long.parseLong(fields[2])));
      }
      fields[2] = "";

      if (fields[3].length() == 0) {
        engineStop.setDate(null);
      } else {
        engineStop.setDate(new Date(Long.parseLong(fields[3])));
      }
      fields[3] = "";

      flightData.setText(fields[4]);
      fields[4] = "";
    } catch (Exception e) {
      //Nothing
    }
  }//End of method

  /** Save data to recordStore 1 */
  private void saveRecord() {
    // Builds start,takeoff,landing,stop,text with an empty slot for each unset time; with only
    // takeoff at 1000 ms and the text notes, this yields ",1000,,,notes", which loadRecord splits
    // back.
    if (engineStart.getDate() == null) {
      recordText = ",";
    } else {
      recordText = Long.toString(engineStart.getDate().getTime()) + ",";
    }

    if (takeoff.getDate() == null) {
      recordText += ",";
    } else {
      recordText += Long.toString(takeoff.getDate().getTime()) + ",";
    }

    if (landing.getDate() == null) {
      recordText += ",";
    } else {
      recordText += Long.toString(landing.getDate().getTime()) + ",";
    }

    if (engineStop.getDate() == null) {
      recordText += ",";
    } else {
      recordText += Long.toString(engineStop.getDate().getTime()) + ",";
    }

    recordText += flightData.getText();

    try {
      recordBytes = recordText.getBytes("UTF-8");
      // A store with no records gets its first record added, which the record store numbers 1;
      // otherwise record 1 is overwritten. Any failure is swallowed, so Back and Exit still go
      // ahead.
      if (recordStore.getNumRecords()<=0) {
        recordStore.addRecord(recordBytes, 0, recordBytes.length);
      } else {
        recordStore.setRecord(1, recordBytes, 0, recordBytes.length);
      }
    } catch (Exception e) {
      //nothing
    }
  } //end of method saveRecord

  /** Close the record store */
  private void closeRecordStore() {
    // The null check plus the reset to null make a second close do nothing.
    if (recordStore != null) {
      try {
        recordStore.closeRecordStore();
        recordStore = null;
      } catch (Exception e) {
        //Do nothing
      }
    }
  } //end of method

  /**
   * Time stamps and Reset only change what is on screen; nothing is written to storage until Back
   * or Exit.
   */
  public final void commandAction(Command command, Displayable displayable) {
 // Exit button pressed:
    if (command == midlet.ExitCommand) {
      // Saving must come before closing, because saveRecord writes through the open store.
      saveRecord();
      closeRecordStore();
      midlet.destroyApp(false);
    }
 // Back button pressed:
    if (command == midlet.BackCommand) {
      saveRecord();
      closeRecordStore();
      midlet.display.setCurrent(this.midlet.meMain);
    }

    // Reset clears the times and text on screen; the stored record keeps the old values until the
    // next save.
    if (command == resetCommand) {
      engineStart.setDate(null);
      takeoff.setDate(null);
      landing.setDate(null);
      engineStop.setDate(null);
      flightData.setText("");
    }

    // Calendar.getInstance().getTime() gives the current moment, so each command stamps its own
    // field with now.
    if (command == startNowCommand) engineStart.setDate(Calendar.getInstance().getTime());
    if (command == takeoffNowCommand) takeoff.setDate(Calendar.getInstance().getTime());
    if (command == landingNowCommand) landing.setDate(Calendar.getInstance().getTime());
    if (command == engineStopNowCommand) engineStop.setDate(Calendar.getInstance().getTime());

 // Solve button pressed:
    if (command == midlet.SolveCommand) {
      try {
       // Calculate "Flight time"
        recordText = "\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u043b\u0435\u0442\u0430 = ";
        flightTimeMs = 0L;
        if (takeoff.getDate() != null && landing.getDate() != null) {
          // Example: takeoff at 10:00 and landing at 11:30 give 5,400,000 ms, which divided by
          // 3,600,000 ms per hour is 1.5 hours.
          flightTimeMs = landing.getDate().getTime() - takeoff.getDate().getTime();
          // milliseconds to hours
          duration= new FixedDecimal(flightTimeMs).divide(3600000L);
          recordText += FixedDecimal.formatTime(duration,2);
        } else {
          recordText += "\u043d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445."; //нет данных.
        }
        recordText += "\n\u0420\u0414 \u043d\u0430 \u0437\u0435\u043c\u043b\u0435 = "; //\nРД на земле =
        if (engineStart.getDate() != null && engineStop.getDate() != null) {
          // engine running time minus flight time
          flightTimeMs = engineStop.getDate().getTime() - engineStart.getDate().getTime() - flightTimeMs;
          duration= new FixedDecimal(flightTimeMs).divide(3600000L);
          recordText += FixedDecimal.formatTime(duration,2);
        } else {
          recordText += "\u043d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445."; //нет данных.
        }
      } catch (Exception e) {
        // Any exception in either calculation replaces the whole output with the error message.
        recordText = "\u041e\u0448\u0438\u0431\u043a\u0430! \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u0441\u0445\u043e\u0434\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435."; //Ошибка! Проверьте исходные данные.
      }
      // This output also becomes the fifth record field at the next save.
      flightData.setText(recordText);
    }
  } //end of method commandAction

} //end of class FlightTimerForm

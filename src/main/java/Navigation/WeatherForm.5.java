package Navigation;
import java.io.UnsupportedEncodingException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Форма загрузки и расшифровки сводок METAR/TAF и закладок аэропортов.
 */

public final class WeatherForm extends Form implements CommandListener {

  private Navigation infoForm;

  private List stationList = new List("", List.IMPLICIT); // список закладок
  private TextField icaoField = new TextField("Код ИКАО", "", 4, TextField.ANY);
  private TextField descriptionField = new TextField("Описание", "",
      18, TextField.ANY);
  private TextField icaoField2 = new TextField("Код ИКАО", "", 4, TextField.ANY);
  private RecordStore pageStore;

  private Command loadMetarCommand = new Command("Загрузить METAR", Command.SCREEN, 1);
  private Command loadCommand = new Command("Загрузить METAR и расшифровать", Command.SCREEN, 1);
  private Command loadTafCommand = new Command("Загрузить TAF", Command.SCREEN, 2);
  private Command loadCommand2 = new Command("Загрузить TAF и расшифровать", Command.SCREEN, 2);
  private Command decodeCommand1 = new Command("Расшифровать [1]", Command.SCREEN, 3);
  private Command decodeCommand2 = new Command("Расшифровать [2]", Command.SCREEN, 3);
  private Command decodeCommand3 = new Command("Расшифровать [3]", Command.SCREEN, 3);
  private Command bookmarksCommand = new Command("Закладки", Command.SCREEN, 4);
  private Command clearCommand = new Command("Очистить", Command.SCREEN, 5);
  private Command deleteCommand = new Command("Удалить", Command.SCREEN, 6);
  private Command editCommand = new Command("Изменить", Command.SCREEN, 7);

  private int index;
  private String text = "";
  private byte[] recordBytes = null;
  private String[] parts = new String[2];
  private String[] entries = new String[5];

  //***************************************************************
  // Тип RegexMatcher требуется
  // для поиска группы давления в сводке METAR.
  //***************************************************************
  private unnamed.RegexMatcher matcher;
  

  /**
   * Every command is tested in turn against each branch, so a single command can run only the
   * branch whose command object it is identical to.
   */
  public final void commandAction(Command command, Displayable displayable) {
    if (command == infoForm.ExitCommand) { // выход
      saveRecord();
      closeDataStore();
      infoForm.destroyApp(false);
    }
    if (command == infoForm.BackCommand) { // возврат
      // The form title serves as the screen state. Back goes from the data screen to the main
      // menu, from the bookmark list or decoded view to the data screen, and from a bookmark
      // editor back to the list.
      if (this.getTitle().equals("Погода TAF-METAR, данные")) {
        // The open bookmark is saved and its store closed before leaving, so no store stays open
        // while the main menu is shown.
        saveRecord();
        closeDataStore();
        infoForm.display.setCurrent(infoForm.meMain);
      } else if (this.getTitle().equals("Закладки") || this.getTitle().equals("Расшифровка сводки")) {
        this.setTitle("Погода TAF-METAR, данные");
        // Items are deleted from the last to the first so the indices not yet visited stay valid
        // as the form shrinks.
        for (index = this.size() - 1; index >= 0; index--)
          this.delete(index);
        buildForm();
        infoForm.display.setCurrent(this);
      } else {
        this.setTitle("Закладки");
        for (index = this.size() - 1; index >= 0; index--)
          this.delete(index);
        buildForm();
        infoForm.display.setCurrent(stationList);
      }
    }
    if (command == clearCommand) {
      // This empties all five history slots before the form is rebuilt, so the rebuilt form shows
      // blank lines instead of old reports.
      for (index = 0; index < 5; index++) {
        entries[index] = "";
      }
      for (index = size() - 1; index >= 0; index--) {
        delete(index);
      }
      buildForm();
      infoForm.display.setCurrent(this);
    }
    if (command == bookmarksCommand) {
      this.setTitle("Закладки");
      infoForm.display.setCurrent(stationList);
    }
    if (command == editCommand) { // Переключаемся в режим редактирования.
      for (index = size() - 1; index >= 0; index--) {
        delete(index);
      }
      // Bookmark titles and store names are 1-based, while the list index is 0-based. For example,
      // list index 0 gives "Закладка-1" and store "w1".
      this.setTitle("Закладка-" + Integer.toString(stationList.getSelectedIndex() + 1));
      removeCommand(loadMetarCommand);
      removeCommand(loadTafCommand);
      removeCommand(decodeCommand1);
      removeCommand(decodeCommand2);
      removeCommand(decodeCommand3);
      removeCommand(bookmarksCommand);
      removeCommand(clearCommand);
      addCommand(infoForm.SaveCommand);
      addCommand(deleteCommand);
      append(descriptionField);
      append(icaoField2);
      // Any previously opened store is closed before this one is opened, so only one bookmark
      // store is held open at a time.
      closePageStore();
      try { // Открываем поток.
        // Each bookmark lives in its own record store "w<n>". The store is created on demand, so
        // opening an empty slot is not an error.
        pageStore = RecordStore.openRecordStore("w" + Integer.toString(stationList.getSelectedIndex() + 1), true);
        try { // Пытаемся получить первую запись.
          // Record 1 is the only record used. A missing record leaves recordBytes holding whatever
          // it held before.
          recordBytes = pageStore.getRecord(1);
        } catch (InvalidRecordIDException e) {}
          // The list text "Пусто" marks an empty slot. Only a non-empty slot is split into its
          // fields.
          if (!stationList.getString(stationList.getSelectedIndex()).equals("Пусто")) { // проверяем запись в списке
            // на пустоту
            text = new String(recordBytes, "UTF-8");
            // A record has the form "description,icao" and is split at the first comma. For
            // example, "Home,UUEE" gives description "Home" and code "UUEE". Any further commas
            // stay in the code part.
            index = text.indexOf(",");
            parts[0] = text.substring(0, index);
            parts[1] = text.substring(index + 1, text.length());
            descriptionField.setString(parts[0]);
            parts[0] = "";
            icaoField2.setString(parts[1]);
            parts[1] = "";
          } else {
            descriptionField.setString("");
            icaoField2.setString("");
          }
        } catch (Exception e) {
      }
      infoForm.display.setCurrent(this);
    }
    if (command == infoForm.SaveCommand) {
      // Сохраняем запись в хранилище.
      this.setTitle("Закладки");
      // The stored layout must stay "description,icao" because both readers split it at the first
      // comma.
      text = descriptionField.getString() + "," + icaoField2.getString();
      try {
        recordBytes = text.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
      }
      try {
        // An empty store gets its first record, which becomes ID 1. Otherwise record 1 is
        // overwritten, so a store never grows past one record.
        if (pageStore.getNumRecords() <= 0) {
          pageStore.addRecord(recordBytes, 0, recordBytes.length);
        } else {
          pageStore.setRecord(1, recordBytes, 0, recordBytes.length);
        }
      } catch (Exception e) {}
      // The list shows the description, not the ICAO code. An empty description therefore shows as
      // an empty entry rather than "Пусто".
      stationList.set(stationList.getSelectedIndex(), descriptionField.getString(), null);
      descriptionField.setString("");
      icaoField2.setString("");
      infoForm.display.setCurrent(stationList);
    }
    if (command == deleteCommand) {
      this.setTitle("Закладки");
      if (pageStore != null) {
        try {
          // A record store cannot be deleted while it is open, so it is closed first. The field is
          // nulled so later code does not use the closed handle.
          pageStore.closeRecordStore();
          pageStore = null;
          RecordStore.deleteRecordStore("w" + Integer.toString(stationList.getSelectedIndex() + 1));
        } catch (Exception e) {}
      }
      // Resetting the list text to "Пусто" is what marks the slot as free for SELECT and edit.
      stationList.set(stationList.getSelectedIndex(), "Пусто", null);
      descriptionField.setString("");
      icaoField2.setString("");
      infoForm.display.setCurrent(stationList);
    }
    // An empty bookmark is not opened at all, and the user stays on the list.
    if (command == List.SELECT_COMMAND) { // Пустую закладку не открываем.
      if (!stationList.getString(stationList.getSelectedIndex()).equals("Пусто")) {
        this.setTitle("Погода TAF-METAR, данные");
        for (index = this.size() - 1; index >= 0; index--)
          this.delete(index);
        buildForm(); // Строим форму.

        closePageStore();
        try { // Открываем поток.
          pageStore = RecordStore
              .openRecordStore("w" + Integer.toString(stationList.getSelectedIndex() + 1), true);
          try { // Пытаемся получить первую запись.
            recordBytes = pageStore.getRecord(1);
          } catch (InvalidRecordIDException e) {}
          // Here a null check guards the split. Bytes left over from an earlier bookmark would
          // still pass this check.
          if (recordBytes != null) {
            text = new String(recordBytes, "UTF-8");
            index = text.indexOf(",");
            // The same "description,icao" split as in edit, but the code goes into the load field
            // so it can be fetched at once.
            parts[0] = text.substring(0, index);
            parts[1] = text.substring(index + 1, text.length());
            descriptionField.setString(parts[0]);
            parts[0] = "";
            icaoField.setString(parts[1]);
            parts[1] = "";
          }
        } catch (Exception e) {}
        infoForm.display.setCurrent(this);
      }
    } // - SELECT-COMMAND
    if (command == loadMetarCommand) {
      try {
        // Формируем строку URL.
        icaoField
            .setString(icaoField.getString().toUpperCase());
        text = fetchUrl("http://weather.noaa.gov/pub/data/observations/metar/stations/"
            + icaoField.getString() + ".TXT");
        // A "Not Found" page replaces the text with a message. Otherwise everything before the
        // station code, such as the date line of the file, is dropped and a "METAR-" prefix is
        // added.
        if (text.indexOf("Not Found") > 0) {
          text = "Аэропорт " + icaoField.getString() 
              + " не найден.  Проверьте исходные данные.";
        } else {
          text = "METAR-" + text
              .substring(text.indexOf(icaoField.getString()), text
                  .length());
        }
        // Trailing newlines and spaces are stripped so that each history line ends cleanly before
        // "\n" is appended.
        while (text.endsWith("\n") || text.endsWith(" ")) {
          text = text.substring(0, text.length() - 1);
        }
      } catch (Exception e) {
        // Any failure in the fetch or parse is reported as a missing connection.
        text = "Ошибка! Отсутствует соединение с интернетом.";
      }
      for (index = size() - 1; index >= 0; index--)
        delete(index);
      // The history is a five-slot queue with the newest report in slot 0. Slots shift down one
      // place and the oldest, in slot 4, is dropped.
      for (index = 3; index >= 0; index--) {
        entries[index + 1] = entries[index];
      }
      // A non-empty description is prefixed as "description-report" and then cleared, so it labels
      // only this one report.
      if (descriptionField.getString().length() == 0) {
        entries[0] = text;
      } else {
        entries[0] = descriptionField.getString() + "-" + text;
      }
      descriptionField.setString("");
      append(icaoField);
      for (index = 0; index < 5; index++) {
        append(entries[index] + "\n");
      }
    }
    if (command == loadTafCommand) { // Загрузка сводки TAF
      // Формируем строку URL и пытаемся установить соединение
      // с сервером http://weather.noaa.gov/
      try {
        icaoField
            .setString(icaoField.getString().toUpperCase());
        text = fetchUrl("http://weather.noaa.gov/pub/data/forecasts/taf/stations/"
            + icaoField.getString() + ".TXT");
        if (text.indexOf("Not Found") > 0) {
          text = "Аэропорт " + icaoField.getString()
              + " не найден.  Проверьте исходные данные.";
        } else {
          text = "TAF-" + text
              .substring(text.indexOf(icaoField.getString()), text
                  .length());
        }
        while (text.endsWith("\n") || text.endsWith(" ")) {
          text = text.substring(0, text.length() - 1);
        }
      } catch (Exception e) {
        text = "Ошибка! Отсутствует соединение с интернетом.";
      }
      for (index = size() - 1; index >= 0; index--)
        delete(index);
      for (index = 3; index >= 0; index--) {
        entries[index + 1] = entries[index];
      }
      if (descriptionField.getString().length() == 0) {
        entries[0] = text;
      } else {
        entries[0] = descriptionField.getString() + "-" + text;
      }
      descriptionField.setString("");
      append(icaoField);
      for (index = 0; index < 5; index++) {
        append(entries[index] + "\n");
      }
    }
    if (command == decodeCommand1) {
      for (index = size() - 1; index >= 0; index--)
        delete(index);
      this.setTitle("Расшифровка сводки");
      removeCommand(loadMetarCommand);
      removeCommand(loadTafCommand);
      removeCommand(decodeCommand1);
      removeCommand(decodeCommand2);
      removeCommand(decodeCommand3);
      // Выполняем расшифровку сводки METAR/TAF.
      append(entries[0] + "\n");
      if (entries[0].startsWith("MET")) {
        // Здесь мы строим отклик на переменную METAR.

        matcher = new unnamed.RegexMatcher(" [QA]\\d{4} ");
        matcher.match(entries[0]);
        int matchStart = matcher.groupStart(0);

        // Offset 6 skips "METAR-". For example, "METAR-UUEE 121230Z ... Q1013 NOSIG" gives "UUEE
        // 121230Z ..." up to the pressure group for parseReport.
        parseReport(entries[0].substring(6, matchStart));
        // Starting one character before the match keeps a separator in front. The appended space
        // ensures the last group is also followed by a space.
        decodeReport(entries[0].substring(matchStart - 1) + " ");
      }
      if (entries[0].startsWith("TAF")) {
        // Здесь мы строим отклик на переменную TAF.
        decodeReport2(entries[0].substring(4));
      }
      // Error messages and labelled entries start with neither prefix, so they end up here.
      if (!entries[0].startsWith("MET") && !entries[0].startsWith("TAF")) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать 1
    if (command == decodeCommand2) {
      for (index = size() - 1; index >= 0; index--)
        delete(index);
      this.setTitle("Расшифровка сводки");
      removeCommand(loadMetarCommand);
      removeCommand(loadTafCommand);
      removeCommand(decodeCommand1);
      removeCommand(decodeCommand2);
      removeCommand(decodeCommand3);
      // Выполняем расшифровку сводки METAR/TAF.
      append(entries[1] + "\n");
      if (entries[1].startsWith("MET")) {
        // Здесь мы строим отклик на переменную METAR.

        matcher = new unnamed.RegexMatcher(" [QA]\\d{4} ");
        matcher.match(entries[1]);
        int matchStart = matcher.groupStart(0);

        parseReport(entries[1].substring(6, matchStart));
        decodeReport(entries[1].substring(matchStart - 1) + " ");
      }
      if (entries[1].startsWith("TAF")) {
        // Здесь мы строим отклик на переменную TAF.
        decodeReport2(entries[1].substring(4));
      }
      if (!entries[1].startsWith("MET") && !entries[1].startsWith("TAF")) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать 2
    if (command == decodeCommand3) {
      for (index = size() - 1; index >= 0; index--)
        delete(index);
      this.setTitle("Расшифровка сводки");
      removeCommand(loadMetarCommand);
      removeCommand(loadTafCommand);
      removeCommand(decodeCommand1);
      removeCommand(decodeCommand2);
      removeCommand(decodeCommand3);
      // Выполняем расшифровку сводки METAR/TAF.
      append(entries[2] + "\n");
      if (entries[2].startsWith("MET")) {
        // Здесь мы строим отклик на переменную METAR.
        
        matcher = new unnamed.RegexMatcher(" [QA]\\d{4} ");
        matcher.match(entries[2]);
        int matchStart = matcher.groupStart(0);
        
        parseReport(entries[2].substring(6, matchStart));
        decodeReport(entries[2].substring(matchStart - 1) + " ");
      }
      if (entries[2].startsWith("TAF")) {
        // Здесь мы строим отклик на переменную TAF.
        decodeReport2(entries[2].substring(4));
      }
      if (!entries[2].startsWith("MET") && !entries[2].startsWith("TAF")) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать 3

    // Обеспечиваем прямую загрузку и расшифровку сводки.

    if (command == loadCommand) { // Загрузка и расшифровка сводки METAR.
      // The load commands are removed as well, so the decoded view offers only the commands that
      // remain.
      removeCommand(loadMetarCommand);
      removeCommand(loadCommand);
      removeCommand(loadTafCommand);
      removeCommand(loadCommand2);
      removeCommand(decodeCommand1);
      removeCommand(decodeCommand2);
      removeCommand(decodeCommand3);
      try {
        // Формируем строку URL.
        icaoField
            .setString(icaoField.getString().toUpperCase());
        text = fetchUrl("http://weather.noaa.gov/pub/data/observations/metar/stations/"
            + icaoField.getString() + ".TXT");
        if (text.indexOf("Not Found") > 0) {
          text = "Аэропорт " + icaoField.getString()
              + " не найден.  Проверьте исходные данные.";
        } else {
          text = "METAR-" + text
              .substring(text.indexOf(icaoField.getString()), text
                  .length());
        }
        while (text.endsWith("\n") || text.endsWith(" ")) {
          text = text.substring(0, text.length() - 1);
        }
      } catch (Exception e) {
        text = "Ошибка! Отсутствует соединение с интернетом.";
      }
      // Here the report is queued in the history before it is decoded, exactly as a plain load
      // does, so it can be decoded again later.
      for (index = 3; index >= 0; index--) {
        entries[index + 1] = entries[index];
      }
      if (descriptionField.getString().length() == 0) {
        entries[0] = text;
      } else {
        entries[0] = descriptionField.getString() + "-" + text;
      }
      descriptionField.setString("");
      for (index = size() - 1; index >= 0; index--)
        delete(index);
      this.setTitle("Расшифровка сводки");
      // Выполняем расшифровку сводки METAR/TAF.
      append(entries[0] + "\n");
      // Only the METAR branch is checked here, because this command fetches METAR only. A TAF
      // prefix cannot come from this fetch.
      if (entries[0].startsWith("MET")) {
        // Здесь мы строим отклик на переменную METAR.
        
        matcher = new unnamed.RegexMatcher(" [QA]\\d{4} ");
        matcher.match(entries[0]);
        int matchStart = matcher.groupStart(0);
        
        parseReport(entries[0].substring(6, matchStart));
        decodeReport(entries[0].substring(matchStart - 1) + " ");
      }
      if (!entries[0].startsWith("MET") && !entries[0].startsWith("TAF")) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать и загрузить 1
    if (command == loadCommand2) { // Загрузка и расшиыровка сводки TAF
      removeCommand(loadMetarCommand);
      removeCommand(loadCommand);
      removeCommand(loadTafCommand);
      removeCommand(loadCommand2);
      removeCommand(decodeCommand1);
      removeCommand(decodeCommand2);
      removeCommand(decodeCommand3);
      // Формируем строку URL.
      try {
        icaoField
            .setString(icaoField.getString().toUpperCase());
        text = fetchUrl("http://weather.noaa.gov/pub/data/forecasts/taf/stations/"
            + icaoField.getString() + ".TXT");
        if (text.indexOf("Not Found") > 0) {
          text = "Аэропорт " + icaoField.getString()
              + " не найден.  Проверьте исходные данные.";
        } else {
          text = "TAF-" + text
              .substring(text.indexOf(icaoField.getString()), text
                  .length());
        }
        while (text.endsWith("\n") || text.endsWith(" ")) {
          text = text.substring(0, text.length() - 1);
        }
      } catch (Exception e) {
        text = "Ошибка! Отсутствует соединение с интернетом.";
      }
      for (index = 3; index >= 0; index--) {
        entries[index + 1] = entries[index];
      }
      if (descriptionField.getString().length() == 0) {
        entries[0] = text;
      } else {
        entries[0] = descriptionField.getString() + "-" + text;
      }
      descriptionField.setString("");
      for (index = size() - 1; index >= 0; index--)
        delete(index);
      this.setTitle("Расшифровка сводки");
      // Выполняем расшифровку сводки METAR/TAF.
      append(entries[0] + "\n");
      // Only the TAF branch is checked, because this command fetches TAF only.
      if (entries[0].startsWith("TAF")) {
        // Здесь мы строим отклик на переменную TAF.
        decodeReport2(entries[0].substring(4));
      }
      if (!entries[0].startsWith("MET") && !entries[0].startsWith("TAF")) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать и загрузить 2

  } // - commandAction

} // - WeatherForm

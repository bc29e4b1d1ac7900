/*
 * Keeps a five-slot history of downloaded METAR and TAF texts in entries, newest first, and shows
 * it under the ICAO field. It also turns a chosen entry into readable Russian lines on the same
 * form. commandAction handles every command for both the form and the bookmark list. The form's
 * title records which screen mode is active, and the Back command branches on it. Bookmarks live
 * in the record stores "w1" to "w21", each holding one "description,icao" record; the ICAO code
 * and newest entry persist in store "Pog". parseReport, decodeReport and decodeSection share the
 * scratch fields index, text, parts and matcher, so a nested parseReport call overwrites them.
 */
package Navigation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import unnamed.RegexMatcher;

/**
 * Форма загрузки и расшифровки сводок METAR/TAF и закладок аэропортов.
 * форма отображения погоды (последней метеосводки от выбранной станции)
 * A Form that is its own CommandListener, so command handling stays inside this class.
 */
public final class WeatherForm extends Form implements CommandListener {

  /**
   * Source of the shared Back, Exit and Save commands, the display, the main screen meMain and
   * destroyApp.
   */
  private NavigationMidlet midlet;

  /**
   * Holds 21 rows; row i stands for record store "w" + (i + 1). The text "Пусто" marks an empty
   * row, and the edit and select branches test for exactly that string.
   */
  private List stationList = new List("", List.IMPLICIT); // список закладок
  /**
   * Limited to four characters; its text is upper-cased before it goes into the download URL and
   * is then searched for in the response.
   */
  private TextField icaoField = new TextField("Код ИКАО", "", 4, TextField.ANY);
  /**
   * Shared by the bookmark editor and the download branches. A non-empty value becomes the label
   * in front of the next fetched entry, after which it is cleared.
   */
  private TextField descriptionField = new TextField("Описание", "",
      18, TextField.ANY);
  /**
   * Appears only on the bookmark edit screen; the main screen uses icaoField instead.
   */
  private TextField bookmarkIcaoField = new TextField("Код ИКАО", "", 4, TextField.ANY);
  /**
   * At most one bookmark store is open at a time, because every open is preceded by
   * closeBookmarkStore.
   */
  private RecordStore bookmarkStore;

  /**
   * The third argument is the command priority; lower values mark more important commands, so
   * loading ranks ahead of decoding, bookmarks, clearing, deleting and editing.
   */
  private Command loadMetarCommand = new Command("Загрузить METAR", Command.SCREEN, 1);
  private Command loadDecodeMetarCommand = new Command("Загрузить METAR и расшифровать", Command.SCREEN, 1);
  private Command loadTafCommand = new Command("Загрузить TAF", Command.SCREEN, 2);
  private Command loadDecodeTafCommand = new Command("Загрузить TAF и расшифровать", Command.SCREEN, 2);
  private Command decodeCommand1 = new Command("Расшифровать [1]", Command.SCREEN, 3);
  private Command decodeCommand2 = new Command("Расшифровать [2]", Command.SCREEN, 3);
  private Command decodeCommand3 = new Command("Расшифровать [3]", Command.SCREEN, 3);
  private Command bookmarksCommand = new Command("Закладки", Command.SCREEN, 4);
  private Command clearCommand = new Command("Очистить", Command.SCREEN, 5);
  private Command deleteCommand = new Command("Удалить", Command.SCREEN, 6);
  private Command editCommand = new Command("Изменить", Command.SCREEN, 7);

  /**
   * Scratch state shared across commandAction. index serves both as a loop counter and as a comma
   * position. parts holds the two halves of a split record, and entries is the five-slot history
   * with slot 0 newest.
   */
  private int index;
  private String text = "";
  private byte[] recordBytes = null;
  private String[] parts = new String[2];
  private String[] entries = new String[5];

  // Где делится METAR для parseReport и decodeReport: после группы давления, иначе перед
  // NOSIG/TEMPO/BECMG/INTER/RMK, иначе в конце сводки.
  private static final String METAR_SPLIT = " [QA]\\d{4} | (?=NOSIG|TEMPO|BECMG|INTER|RMK )|$";
  /**
   * Reassigned by every pattern step in parseReport and decodeSection, so its groups are valid
   * only until the next assignment.
   */
  private RegexMatcher matcher;
  
    /**
     * The "Pog" store is opened by the constructor and stays open until Back on the main screen or
     * Exit closes it.
     */
    private RecordStore recordStore;
    private int pos;
    /**
     * Runs from 1 to 21 in the constructor so that it matches the numeric suffix of the store
     * names.
     */
    private int bookmarkNumber;
    private String recordText = "";
    private byte[] recordData = null;
    private String[] recordParts = new String[2];
	//промежуточное значение вычислений (влажность, давление)
	private FixedDecimal interimValue;
	/**
	 * Second integer scratch value in parseReport and decodeSection, used for gust speed,
	 * visibility metres, dew point and the end hour of a period.
	 */
	private int index2;
	/**
	 * Used only inside decodeReport, for runway numbers, parsed depths and friction codes, the end
	 * of a change group and a "remarks header printed" flag.
	 */
	private int value, nextindex, counter;
	private String sentencePart = "";
	private String[] sentenceStr = new String[2];
	/**
	 * match2 walks the change keywords and match3 finds the next one. parseReport never touches
	 * either, so they survive the nested parseReport call in the loop.
	 */
	private RegexMatcher match1, match2, match3;
	/**
	 * Recreated for each line in decodeTaf and used to split that line at PROB30/PROB40 groups.
	 */
	private RegexMatcher probMatch;

    /**
     * Lays out the ICAO field and the five history lines, then puts the main-screen command set
     * back. Calling it after the edit or decode screens restores the load and decode commands
     * those screens removed. addCommand has no effect for a command already present, so repeated
     * calls add no duplicates.
     */
    private void buildForm() {
        this.append(this.icaoField);
        // The constructor sets all five entries to "" before the first call; otherwise each line
        // would show the text "null".
        for (this.pos = 0; this.pos < 5; ++this.pos) {
            this.append(this.entries[this.pos] + "\n");
        }
        this.stationList.addCommand(this.editCommand);
        this.stationList.addCommand(this.midlet.BackCommand);
        this.stationList.addCommand(this.midlet.ExitCommand);
        this.stationList.addCommand(List.SELECT_COMMAND);
        // The same listener serves the list and the form; commandAction tells them apart only by
        // which Command object arrives.
        this.stationList.setCommandListener(this);
        // Save and Delete belong to the bookmark edit screen, so they are removed whenever the
        // main layout is rebuilt.
        this.removeCommand(this.midlet.SaveCommand);
        this.removeCommand(this.deleteCommand);
        this.addCommand(this.loadMetarCommand);
        this.addCommand(this.loadDecodeMetarCommand);
        this.addCommand(this.loadTafCommand);
        this.addCommand(this.loadDecodeTafCommand);
        this.addCommand(this.decodeCommand1);
        this.addCommand(this.decodeCommand2);
        this.addCommand(this.decodeCommand3);
        this.addCommand(this.clearCommand);
        this.addCommand(this.bookmarksCommand);
        this.addCommand(this.midlet.BackCommand);
        this.addCommand(this.midlet.ExitCommand);
        this.setCommandListener(this);
    }

    /**
     * Fills the bookmark list from the stores, restores the last ICAO code and newest entry from
     * "Pog", builds the main layout and shows it.
     */
    public WeatherForm(NavigationMidlet app) {
        super("Погода TAF-METAR, данные", null);
        this.midlet = app;

        this.stationList.setTitle("Меню закладок");
        // The 21 placeholder rows must exist first so that set(bookmarkNumber - 1, ...) below
        // always has a valid index.
        for (this.pos = 0; this.pos < 21; ++this.pos) {
            this.stationList.append("Пусто", null);
        }
        this.bookmarkNumber = 1;
        while (this.bookmarkNumber < 22) {
            // Closes the store left open by the previous iteration before opening the next one.
            this.closeBookmarkStore();
            try {
                // Opening with false makes a missing store throw; the outer catch then leaves that
                // row as "Пусто".
                this.bookmarkStore = RecordStore.openRecordStore("w" + Integer.toString(this.bookmarkNumber), false);

                if (this.bookmarkStore != null) {
                    // Cleared first, so a missing record 1 leaves this row as "Пусто" instead of
                    // repeating the previous store's bookmark.
                    this.recordData = null;
                    try {this.recordData = this.bookmarkStore.getRecord(1);}
                        catch (InvalidRecordIDException ex) {}
                    this.recordText = new String(this.recordData, "UTF-8");
                    // The description ends at the last comma, as the code has none.
                    // A record without a comma gives -1 here, and substring then throws, leaving
                    // the row unchanged.
                    this.pos = this.recordText.lastIndexOf(",");
                    this.recordParts[0] = this.recordText.substring(0, this.pos);
                    // Stores are numbered from 1 and list rows from 0, so store "wN" fills row N -
                    // 1.
                    this.stationList.set(this.bookmarkNumber - 1, this.recordParts[0], null);
                    this.recordParts[0] = "";
                }
            } catch (Exception ex) { }
            ++this.bookmarkNumber;
        }
        // The last store opened by the loop is closed as well.
        this.closeBookmarkStore();
        // The history must be non-null before buildForm concatenates it, even if reading "Pog"
        // fails.
        for (this.pos = 0; this.pos < 5; ++this.pos) {
            this.entries[this.pos] = "";
        }
        try {
            // Passing true creates "Pog" on first run. Its record 1 is then absent, recordData
            // stays null, and the String constructor throws, so the outer catch leaves the ICAO
            // field empty.
            this.recordStore = RecordStore.openRecordStore("Pog", true);
            this.recordData = null;
            try {this.recordData = this.recordStore.getRecord(1);}
                catch (InvalidRecordIDException ex) {}
            this.recordText = new String(this.recordData, "UTF-8");
            // Splits at the first comma because an ICAO code has none. For example,
            // "UUEE,METAR-UUEE 121230Z ..." gives code "UUEE" and the rest as entries[0].
            this.pos = this.recordText.indexOf(",");
            this.recordParts[0] = this.recordText.substring(0, this.pos);
            // Everything after the first comma goes to entries[0], so the stored description
            // may itself contain commas.
            this.recordParts[1] = this.recordText.substring(this.pos + 1, this.recordText.length());
            this.icaoField.setString(this.recordParts[0]);
            this.recordParts[0] = "";
            this.entries[0] = this.recordParts[1];
            this.recordParts[1] = "";
        } catch (Exception ex) { }
        this.buildForm();
        this.midlet.display.setCurrent(this);
    }

    /**
     * Persists only the ICAO code and the newest entry, in the form "code,entry" that the
     * constructor splits at its first comma; the four older entries are not kept. Record 1 is
     * overwritten once it exists, and the first save adds it.
     */
    private void saveRecord() {
        this.recordText = this.icaoField.getString() + "," + this.entries[0];
        try {
            this.recordData = this.recordText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        try {
            // In a fresh store addRecord gives the record id 1, the id every later read and
            // setRecord uses.
            if (this.recordStore.getNumRecords() <= 0) {
                this.recordStore.addRecord(this.recordData, 0, this.recordData.length);
            } else {
                this.recordStore.setRecord(1, this.recordData, 0, this.recordData.length);
            }
        } catch (Exception ex) { }
    }

    // Закрываем RecordStore погоды
    private void closeDataStore() {
        // The field is cleared only after a successful close, so a close that throws leaves the
        // reference in place.
        if (this.recordStore != null) {
            try { this.recordStore.closeRecordStore();
                 this.recordStore = null;
            } catch (Exception ex) { }
        }
    }

    // Закрываем RecordStore закладки
    private void closeBookmarkStore() {
        if (this.bookmarkStore != null) {
            try { this.bookmarkStore.closeRecordStore();
                 this.bookmarkStore = null;
            } catch (Exception ex) { }
        }
    }

    // Загрузка страницы
    private String fetchUrl(final String url) {
        try {
            InputStream inputStream = null;
            HttpConnection httpConnection = null;
            String s = "";
            try {
                // Connector.open returns a generic Connection; a non-HTTP URL fails this cast and
                // is reported as IllegalArgumentException.
                httpConnection = (HttpConnection)Connector.open(url);
                // A 404 answer gives "404 Not Found", which the callers turn into their "не найден"
                // text: the error page body may not be readable (MicroEmulator throws). Other codes
                // are read as data.
                this.pos = httpConnection.getResponseCode();
                if (this.pos == HttpConnection.HTTP_NOT_FOUND) return "404 Not Found";
                inputStream = httpConnection.openInputStream();
                // The body is decoded as UTF-8 one character at a time, and each character is
                // appended to s until read returns -1 at end of stream.
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                int read;
                while ((read = inputStreamReader.read()) != -1) {
                    s += (char)read;
                }
            }
            catch (ClassCastException ex) {
                throw new IllegalArgumentException("Not an HTTP URL");
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
            }
            return s;
        } catch (Throwable undeclared) {
            // sneakyThrow never returns; the throw in front only gives the catch block the ending
            // Java requires.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Rethrows a {@link Throwable} without requiring a checked-exception
     * declaration. The cast to the type parameter {@code T} is unchecked,
     * so the original throwable is thrown unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

  /**
   * Each branch compares the incoming command by reference with one Command object, and the
   * branches are separate ifs, so the checks run in sequence.
   */
  public final void commandAction(Command command, Displayable displayable) {
    // The ICAO code and newest entry are saved before "Pog" is closed and the application ends.
    if (command == midlet.ExitCommand) { // выход
      saveRecord();
      closeDataStore();
      midlet.destroyApp(false);
    }
    if (command == midlet.BackCommand) { // возврат
      // The title tells which screen is showing. The main data title returns to the main menu
      // after saving. "Закладки" or the decode title rebuilds the main form. Anything else, the
      // "Закладка-N" edit title, goes back to the bookmark list.
      if (this.getTitle().equals("Погода TAF-METAR, данные")) {
        saveRecord();
        closeDataStore();
        midlet.display.setCurrent(midlet.meMain);
      } else if (this.getTitle().equals("Закладки") || this.getTitle().equals("Расшифровка сводки")) {
        this.setTitle("Погода TAF-METAR, данные");
        // Items are deleted from the last index down, so every index used stays valid while the
        // form shrinks.
        for (index = this.size() - 1; index >= 0; index--)
          this.delete(index);
        buildForm();
        midlet.display.setCurrent(this);
      } else {
        // The title is set to "Закладки" so that the next Back from the list takes the middle
        // branch and returns to the main form.
        this.setTitle("Закладки");
        for (index = this.size() - 1; index >= 0; index--)
          this.delete(index);
        buildForm();
        midlet.display.setCurrent(stationList);
      }
    }
    // Clears only the displayed history; "Pog" keeps the old newest entry until the next
    // saveRecord.
    if (command == clearCommand) {
      for (index = 0; index < 5; index++) {
        entries[index] = "";
      }
      for (index = size() - 1; index >= 0; index--) {
        delete(index);
      }
      buildForm();
      midlet.display.setCurrent(this);
    }
    if (command == bookmarksCommand) {
      // The form's title, not the list's, is changed here; this is what makes Back on the list
      // return to the main form.
      this.setTitle("Закладки");
      midlet.display.setCurrent(stationList);
    }
    // The selected row's position plus one is both the number in the title and the suffix of the
    // store that is opened. Opening with true creates the store if needed, so Save has somewhere
    // to write.
    if (command == editCommand) { // Переключаемся в режим редактирования.
      for (index = size() - 1; index >= 0; index--) {
        delete(index);
      }
      this.setTitle("Закладка-" + Integer.toString(stationList.getSelectedIndex() + 1));
      removeCommand(loadMetarCommand);
      removeCommand(loadTafCommand);
      removeCommand(decodeCommand1);
      removeCommand(decodeCommand2);
      removeCommand(decodeCommand3);
      removeCommand(bookmarksCommand);
      removeCommand(clearCommand);
      addCommand(midlet.SaveCommand);
      addCommand(deleteCommand);
      append(descriptionField);
      append(bookmarkIcaoField);
      closeBookmarkStore();
      try { // Открываем поток.
        // This store stays open for Save or Delete, which both use bookmarkStore without reopening
        // it.
        bookmarkStore = RecordStore.openRecordStore("w" + Integer.toString(stationList.getSelectedIndex() + 1), true);
        try { // Пытаемся получить первую запись.
          recordBytes = bookmarkStore.getRecord(1);
        } catch (InvalidRecordIDException e) {}
          // Whether the row holds a bookmark is decided by its list text, not by whether getRecord
          // succeeded.
          if (!stationList.getString(stationList.getSelectedIndex()).equals("Пусто")) { // проверяем запись в списке
            // на пустоту
            text = new String(recordBytes, "UTF-8");
            // A record has the form "description,icao" and is split at the last comma. For
            // example, "Home,UUEE" gives description "Home" and code "UUEE". Any further commas
            // stay in the description part.
            index = text.lastIndexOf(",");
            parts[0] = text.substring(0, index);
            parts[1] = text.substring(index + 1, text.length());
            descriptionField.setString(parts[0]);
            parts[0] = "";
            bookmarkIcaoField.setString(parts[1]);
            parts[1] = "";
          } else {
            descriptionField.setString("");
            bookmarkIcaoField.setString("");
          }
        } catch (Exception e) {
      }
      midlet.display.setCurrent(this);
    }
    // Precondition: the edit branch has already opened bookmarkStore for the selected row, because
    // Save writes into that open store.
    if (command == midlet.SaveCommand) {
      // Сохраняем запись в хранилище.
      this.setTitle("Закладки");
      // The stored layout must stay "description,icao" because both readers split it at the last
      // comma.
      text = descriptionField.getString() + "," + bookmarkIcaoField.getString();
      try {
        recordBytes = text.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
      }
      try {
        if (bookmarkStore.getNumRecords() <= 0) {
          bookmarkStore.addRecord(recordBytes, 0, recordBytes.length);
        } else {
          bookmarkStore.setRecord(1, recordBytes, 0, recordBytes.length);
        }
        // Set only once the record is written, so a failed save leaves the row as it was.
        // The list shows the description, not the ICAO code. An empty description therefore shows as
        // an empty entry rather than "Пусто".
        stationList.set(stationList.getSelectedIndex(), descriptionField.getString(), null);
      } catch (Exception e) {}
      // Both fields are cleared; otherwise the stale description would label the next downloaded
      // entry.
      descriptionField.setString("");
      bookmarkIcaoField.setString("");
      midlet.display.setCurrent(stationList);
    }
    // The store is closed before deleteRecordStore because RMS refuses to delete an open store.
    if (command == deleteCommand) {
      this.setTitle("Закладки");
      if (bookmarkStore != null) {
        try {
          bookmarkStore.closeRecordStore();
          bookmarkStore = null;
          RecordStore.deleteRecordStore("w" + Integer.toString(stationList.getSelectedIndex() + 1));
        } catch (Exception e) {}
      }
      // The row is reset to "Пусто" whether or not the deletion succeeded.
      stationList.set(stationList.getSelectedIndex(), "Пусто", null);
      descriptionField.setString("");
      bookmarkIcaoField.setString("");
      midlet.display.setCurrent(stationList);
    }
    // Choosing a bookmark copies its code into the ICAO field and its description into
    // descriptionField. The next download is therefore labelled with that description, for example
    // "Home-METAR-UUEE ...".
    if (command == List.SELECT_COMMAND) { // Пустую закладку не открываем.
      if (!stationList.getString(stationList.getSelectedIndex()).equals("Пусто")) {
        this.setTitle("Погода TAF-METAR, данные");
        for (index = this.size() - 1; index >= 0; index--)
          this.delete(index);
        buildForm(); // Строим форму.

        // bookmarkStore is left open after this branch; the next edit or select closes it before
        // opening another.
        closeBookmarkStore();
        try { // Открываем поток.
          bookmarkStore = RecordStore
              .openRecordStore("w" + Integer.toString(stationList.getSelectedIndex() + 1), true);
          recordBytes = null;
          try { // Пытаемся получить первую запись.
            recordBytes = bookmarkStore.getRecord(1);
          } catch (InvalidRecordIDException e) {}
          // Here a null check guards the split, so a missing record loads nothing.
          if (recordBytes != null) {
            text = new String(recordBytes, "UTF-8");
            index = text.lastIndexOf(",");
            parts[0] = text.substring(0, index);
            parts[1] = text.substring(index + 1, text.length());
            descriptionField.setString(parts[0]);
            parts[0] = "";
            icaoField.setString(parts[1]);
            parts[1] = "";
          }
        } catch (Exception e) {}
        midlet.display.setCurrent(this);
      }
    } // - SELECT-COMMAND
    // Downloads the current METAR and pushes it onto the history. A 404 answer becomes "не
    // найден", since "Not Found" sits at position 4 of "404 Not Found". Otherwise the text from
    // the first occurrence of the code onward is kept, dropping the lines before it. If the code
    // does not occur, substring throws and the catch sets the connection-error text.
    if (command == loadMetarCommand) {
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
        // Trailing newlines and spaces are stripped so the stored entry ends with its last group;
        // the decode steps add the spaces they need.
        while (text.endsWith("\n") || text.endsWith(" ")) {
          text = text.substring(0, text.length() - 1);
        }
      } catch (Exception e) {
        text = "Ошибка! Отсутствует соединение с интернетом.";
      }
      for (index = size() - 1; index >= 0; index--)
        delete(index);
      // Shifts the history one slot towards the end, starting from slot 3 so no entry is
      // overwritten before it is copied. For example, [A,B,C,D,E] becomes [A,A,B,C,D], then slot 0
      // receives the new text and E is gone.
      for (index = 3; index >= 0; index--) {
        entries[index + 1] = entries[index];
      }
      if (descriptionField.getString().length() == 0) {
        entries[0] = text;
      } else {
        // A label such as "Home-" is harmless to decoding, which locates "METAR-" or "TAF-" with
        // indexOf.
        entries[0] = descriptionField.getString() + "-" + text;
      }
      descriptionField.setString("");
      // The form items are rebuilt by hand instead of through buildForm, so the command set stays
      // as it is.
      append(icaoField);
      for (index = 0; index < 5; index++) {
        append(entries[index] + "\n");
      }
    }
    // Same steps as the METAR branch, but from the forecast path and with the "TAF-" prefix. A TAF
    // can span several lines, and the line breaks are kept because decodeTaf splits on them.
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
    // Decodes the newest entry onto a cleared form titled "Расшифровка сводки". Back with that
    // title calls buildForm, which puts the removed commands back.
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
      if (entries[0].indexOf("METAR-") >= 0) {
        // Здесь мы строим отклик на переменную METAR.

        matcher = new RegexMatcher(METAR_SPLIT);
        matcher.find(entries[0] + " ");
        int matchStart = matcher.end(0);

        // The report is searched with a space appended, so a pressure group at its very end is found
        // too; a report without one is split before its trend or RMK, or else at its end. "METAR-"
        // and any label before it are skipped. For example, "Дом-METAR-UUEE 121230Z ...
        // Q1013 NOSIG" gives "UUEE 121230Z ... Q1013 " up to the end of the pressure group for parseReport.
        parseReport((entries[0] + " ").substring(entries[0].indexOf("METAR-") + 6, matchStart));
        // Starting one character before the match end keeps its closing space in front. The appended space
        // ensures the last group is also followed by a space.
        decodeReport((entries[0] + " ").substring(matchStart - 1) + " ");
      }
      if (entries[0].indexOf("TAF-") >= 0) {
        // Здесь мы строим отклик на переменную TAF.
        decodeTaf(entries[0].substring(entries[0].indexOf("TAF-") + 4));
      }
      // Error and not-found texts carry neither prefix, so they end up here.
      if (entries[0].indexOf("METAR-") < 0 && entries[0].indexOf("TAF-") < 0) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать 1
    // Same flow as the first decode command, applied to the second-newest entry, entries[1].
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
      if (entries[1].indexOf("METAR-") >= 0) {
        // Здесь мы строим отклик на переменную METAR.

        matcher = new RegexMatcher(METAR_SPLIT);
        matcher.find(entries[1] + " ");
        int matchStart = matcher.end(0);

        parseReport((entries[1] + " ").substring(entries[1].indexOf("METAR-") + 6, matchStart));
        decodeReport((entries[1] + " ").substring(matchStart - 1) + " ");
      }
      if (entries[1].indexOf("TAF-") >= 0) {
        // Здесь мы строим отклик на переменную TAF.
        decodeTaf(entries[1].substring(entries[1].indexOf("TAF-") + 4));
      }
      if (entries[1].indexOf("METAR-") < 0 && entries[1].indexOf("TAF-") < 0) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать 2
    // Same flow as the first decode command, applied to the third-newest entry, entries[2].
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
      if (entries[2].indexOf("METAR-") >= 0) {
        // Здесь мы строим отклик на переменную METAR.
        
        matcher = new RegexMatcher(METAR_SPLIT);
        matcher.find(entries[2] + " ");
        int matchStart = matcher.end(0);
        
        parseReport((entries[2] + " ").substring(entries[2].indexOf("METAR-") + 6, matchStart));
        decodeReport((entries[2] + " ").substring(matchStart - 1) + " ");
      }
      if (entries[2].indexOf("TAF-") >= 0) {
        // Здесь мы строим отклик на переменную TAF.
        decodeTaf(entries[2].substring(entries[2].indexOf("TAF-") + 4));
      }
      if (entries[2].indexOf("METAR-") < 0 && entries[2].indexOf("TAF-") < 0) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать 3

    // Обеспечиваем прямую загрузку и расшифровку сводки.

    if (command == loadDecodeMetarCommand) { // Загрузка и расшифровка сводки METAR.
      removeCommand(loadMetarCommand);
      removeCommand(loadDecodeMetarCommand);
      removeCommand(loadTafCommand);
      removeCommand(loadDecodeTafCommand);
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
      // The history is updated before the form is cleared, so the decoded entry is also kept for
      // later decodes.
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
      if (entries[0].indexOf("METAR-") >= 0) {
        // Здесь мы строим отклик на переменную METAR.
        
        matcher = new RegexMatcher(METAR_SPLIT);
        matcher.find(entries[0] + " ");
        int matchStart = matcher.end(0);
        
        parseReport((entries[0] + " ").substring(entries[0].indexOf("METAR-") + 6, matchStart));
        decodeReport((entries[0] + " ").substring(matchStart - 1) + " ");
      }
      if (entries[0].indexOf("METAR-") < 0 && entries[0].indexOf("TAF-") < 0) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать и загрузить 1
    // Combines the TAF download with an immediate decode through decodeTaf, with the same history
    // update and command removal as the METAR variant.
    if (command == loadDecodeTafCommand) { // Загрузка и расшиыровка сводки TAF
      removeCommand(loadMetarCommand);
      removeCommand(loadDecodeMetarCommand);
      removeCommand(loadTafCommand);
      removeCommand(loadDecodeTafCommand);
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
      if (entries[0].indexOf("TAF-") >= 0) {
        // Здесь мы строим отклик на переменную TAF.
        decodeTaf(entries[0].substring(entries[0].indexOf("TAF-") + 4));
      }
      if (entries[0].indexOf("METAR-") < 0 && entries[0].indexOf("TAF-") < 0) {
        append("Сводка METAR/TAF не распознана.");
      }
    } // - Расшифровать и загрузить 2

  } // - commandAction

	/**
	 * Appends one line per recognised group of a METAR body or a forecast section. Every pattern
	 * is framed by spaces, so m must start and end with a space. Loops restart at index - 1, which
	 * is the space that closed the previous match, so adjacent groups such as " 9999 4000NE " are
	 * both found.
	 */
	private void parseReport(String m) {
		matcher = new RegexMatcher (" (\\d{2})(\\d{2})(\\d{2})Z ");
		if (matcher.find(m)) {
			text = "";
			//является ли метеосводка автоматической/исправленной?
			if ( m.indexOf("AUTO") > 0 ) text = "(автоматическая)";
			// The COR check comes second, so a report marked both AUTO and COR is shown as
			// corrected.
			if ( m.indexOf("COR") > 0 ) text = "(исправленная)";
			//обработка времени
			index = Integer.parseInt(matcher.group(2)) + (TimeZone.getDefault().getRawOffset()/3600000);
			if (index > 23) index = index - 24;
			if (index < 0) index = index + 24;
			append("Сводка "+text+" за "+matcher.group(1)+"-е число, время: UTC-"+matcher.group(2)+":"+matcher.group(3)+", местное-"+(index<10?"0":"")+Integer.toString(index)+":"+matcher.group(3)+".\n");
		}
		//обработка данных о ветре
		matcher = new RegexMatcher (" (VRB|\\d{3}|\\/{3})(\\d{2}|\\/{2})G?(\\d?\\d?)(MPS|KMH|KT) ");
		if (matcher.find(m)) {
			//единицы измерения
  			if (matcher.group(4).indexOf("MPS") >= 0) text = "м/с";
  			if (matcher.group(4).indexOf("KMH") >= 0) text = "км/ч";
 			if (matcher.group(4).indexOf("KT") >= 0) text = "knots";
 			//скорость ветра и порывы
 			index = 0;
 			// A speed of "//" leaves index at 0, so the calm text is chosen first and then
 			// replaced or extended by the unknown-value checks below.
 			if (matcher.group(2).indexOf("//")<0) index = Integer.parseInt(matcher.group(2));
				index2 = -1;
				if (matcher.group(3).length() > 0) index2 = Integer.parseInt(matcher.group(3));
			//формирование строки вывода
 			parts[0] = matcher.group(1)+"° - "+Integer.toString(index)+text+".";
 			if (matcher.group(1).indexOf("VRB") >= 0)
 				parts[0] = "переменный, "+Integer.toString(index)+text+".";
 			// Later assignments win: a zero speed overrides the VRB text, and a "///" direction
 			// overrides both. For "/////MPS" the result is "направление неопределено," followed by
 			// "скорость неопределена.".
 			if (index == 0)
 				 parts[0] = "Штиль.";
			if (matcher.group(1).indexOf("///") >= 0)
 				parts[0] = "направление неопределено,";
 			if (matcher.group(2).indexOf("//") >= 0) parts[0] = parts[0] + "скорость неопределена.";
 			if (index2 != -1) {
 				parts[0] = parts[0] + " Порывы до "+Integer.toString(index2)+text+".";
 			}
 			append ("Ветер: "+parts[0]+"\n");
		}
		//ветер меняется с одного направления на другое
		matcher = new RegexMatcher (" (\\d{2}0)V(\\d{2}0) ");
		if (matcher.find(m)) append("Наблюдалось изменение направления ветра от "+matcher.group(1)+"° до "+matcher.group(2)+"°.\n");
		//горизонтальная дальность видимости
		matcher = new RegexMatcher (" ([PM]?)(\\d{4})([NEWS]?[EDW]?V?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			index2 = Integer.parseInt(matcher.group(2));
			parts[0] = "";
			text = "";
			if (matcher.group(3).indexOf("N") >= 0) text = "на север ";
			if (matcher.group(3).indexOf("E") >= 0) text = "на восток ";
			if (matcher.group(3).indexOf("S") >= 0) text = "на юг ";
			if (matcher.group(3).indexOf("W") >= 0) text = "на запад ";
			if (matcher.group(3).indexOf("NE") >= 0) text = "на северо-восток ";
			if (matcher.group(3).indexOf("NW") >= 0) text = "на северо-запад ";
			if (matcher.group(3).indexOf("SE") >= 0) text = "на юго-восток ";
			if (matcher.group(3).indexOf("SW") >= 0) text = "на юго-запад ";
			if (matcher.group(3).indexOf("NDV") >= 0) text = "во все стороны ";
			if (matcher.group(1).indexOf("P") >= 0) parts[0] = "(max аппаратуры измерения)";
			if (matcher.group(1).indexOf("M") >= 0) parts[0] = "(min аппаратуры измерения)";
			text = text + Integer.toString(index2) + "м." + parts[0];
			if (index2 == 9999) text = "во все стороны более 10км.";
			
			append("Видимость: "+text+"\n");
			index = matcher.end(0);
		}
		//возможно видимость в километрах
		matcher = new RegexMatcher (" (\\d?\\d)KM ");
		if (matcher.find(m))	{
			append("Видимость: "+matcher.group(1)+"км.\n");
		}
		//или в милях
		matcher = new RegexMatcher (" ([MP]?)([12]?\\s?\\d?[\\/\\d]?\\d)SM ");
		if (matcher.find(m))	{
			text = "";
			if (matcher.group(1).indexOf("P") >= 0) text = "(max аппаратуры измерения)";
			if (matcher.group(1).indexOf("M") >= 0) text = "(min аппаратуры измерения)";
			append("Видимость: "+matcher.group(2)+" миль. "+text+"\n");
		}
		//указание CAVOK: хорошая видимость, нет низкой облачности и опасных явлений
 		if (m.indexOf("CAVOK") > 0) append("Видимость 10км и более, нет облаков ниже 1500м, нет опасных явлений.\n");
		//обработка данных о видимости на ВПП
		matcher = new RegexMatcher (" R(\\d\\d)([RLC]?[RL]?)\\/([PM]?)(\\d{4})([UDN]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[1] = parts[0] = "";
			text = "";
			index2 = Integer.parseInt(matcher.group(4));
			if (matcher.group(2).indexOf("R") >= 0) text = "правая ";
			if (matcher.group(2).indexOf("L") >= 0) text = "левая ";
			if (matcher.group(2).indexOf("C") >= 0) text = "центральная ";
			// RR and LL are tested after the single letters so that they override "правая" and
			// "левая".
			if (matcher.group(2).indexOf("RR") >= 0) text = "правее правой ";
			if (matcher.group(2).indexOf("LL") >= 0) text = "левее левой ";
			if (matcher.group(5).indexOf("N") >= 0) parts[0] = "не изменилась";
			if (matcher.group(5).indexOf("U") >= 0) parts[0] = "улучшилась";
			if (matcher.group(5).indexOf("D") >= 0) parts[0] = "ухудшилась";
			if (matcher.group(3).indexOf("P") >= 0) parts[1] = "(max аппаратуры измерения),";
			if (matcher.group(3).indexOf("M") >= 0) parts[1] = "(min аппаратуры измерения),";
			append ("Видимость на ВПП"+matcher.group(1)+" "+text+Integer.toString(index2)+"м, "+parts[1]+parts[0]+".\n");
			index = matcher.end(0);
		}
		// Same decoding as the metre form, for values given in feet with an optional slash before
		// the trend letter.
		matcher = new RegexMatcher (" R(\\d\\d)([RLC]?[RL]?)\\/([PM]?)(\\d{4})FT\\/?([UDN]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[1] = parts[0] = "";
			text = "";
			index2 = Integer.parseInt(matcher.group(4));
			if (matcher.group(2).indexOf("R") >= 0) text = "правая ";
			if (matcher.group(2).indexOf("L") >= 0) text = "левая ";
			if (matcher.group(2).indexOf("C") >= 0) text = "центральная ";
			if (matcher.group(2).indexOf("RR") >= 0) text = "правее правой ";
			if (matcher.group(2).indexOf("LL") >= 0) text = "левее левой ";
			if (matcher.group(5).indexOf("N") >= 0) parts[0] = "не изменилась";
			if (matcher.group(5).indexOf("U") >= 0) parts[0] = "улучшилась";
			if (matcher.group(5).indexOf("D") >= 0) parts[0] = "ухудшилась";
			if (matcher.group(3).indexOf("P") >= 0) parts[1] = "(max аппаратуры измерения),";
			if (matcher.group(3).indexOf("M") >= 0) parts[1] = "(min аппаратуры измерения),";
			append ("Видимость на ВПП"+matcher.group(1)+" "+text+Integer.toString(index2)+"ф, "+parts[1]+parts[0]+".\n");
			index = matcher.end(0);
		}
		// Variable range in metres, for example "R24/0600V1000" gives "переменчивая от 600м, до
		// 1000м".
		matcher = new RegexMatcher (" R(\\d\\d)([RLC]?[RL]?)\\/(\\d{4})V(\\d{4})([UDN]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[0] = "";
			text = "";
			if (matcher.group(2).indexOf("R") >= 0) text = "правая";
			if (matcher.group(2).indexOf("L") >= 0) text = "левая";
			if (matcher.group(2).indexOf("C") >= 0) text = "центральная";
			if (matcher.group(2).indexOf("RR") >= 0) text = "правее правой";
			if (matcher.group(2).indexOf("LL") >= 0) text = "левее левой";
			if (matcher.group(5).indexOf("N") >= 0) parts[0] = ",не изменилась";
			if (matcher.group(5).indexOf("U") >= 0) parts[0] = ",улучшилась";
			if (matcher.group(5).indexOf("D") >= 0) parts[0] = ",ухудшилась";
			index2 = Integer.parseInt(matcher.group(3));
			text = "Видимость на ВПП"+matcher.group(1)+" "+text+", переменчивая от "+Integer.toString(index2)+"м, до ";
			index2 = Integer.parseInt(matcher.group(4));
			append (text+Integer.toString(index2)+"м"+parts[0]+".\n");
			index = matcher.end(0);
		}
		// Variable range in feet, same layout as the metre form.
		matcher = new RegexMatcher (" R(\\d\\d)([RLC]?[RL]?)\\/(\\d{4})V(\\d{4})FT\\/?([UDN]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[0] = "";
			text = "";
			if (matcher.group(2).indexOf("R") >= 0) text = "правая";
			if (matcher.group(2).indexOf("L") >= 0) text = "левая";
			if (matcher.group(2).indexOf("C") >= 0) text = "центральная";
			if (matcher.group(2).indexOf("RR") >= 0) text = "правее правой";
			if (matcher.group(2).indexOf("LL") >= 0) text = "левее левой";
			if (matcher.group(5).indexOf("N") >= 0) parts[0] = ",не изменилась";
			if (matcher.group(5).indexOf("U") >= 0) parts[0] = ",улучшилась";
			if (matcher.group(5).indexOf("D") >= 0) parts[0] = ",ухудшилась";
			index2 = Integer.parseInt(matcher.group(3));
			text = "Видимость на ВПП"+matcher.group(1)+" "+text+", переменчивая от "+Integer.toString(index2)+"ф, до ";
			index2 = Integer.parseInt(matcher.group(4));
			append (text+Integer.toString(index2)+"ф"+parts[0]+".\n");
			index = matcher.end(0);
		}
		//явления
		text = "";
		// decodeWeather works only on its own locals, so the matcher and index used by this method
		// stay untouched.
		text = decodeWeather(m);
		if (text.length() > 0) append ("Явления: "+text+"\n");
		//облачность 1й формат
		text = "";
		// Height is in hundreds of feet, shown as ×30 metres. For example, "BKN020CB" adds "7-9
		// баллов на 600м, кучево-дождевая. ". The TCU test runs after the CU test, since "TCU"
		// also contains "CU".
		matcher = new RegexMatcher (" (FEW|SCT|BKN|OVC|\\/\\/\\/)(\\d{3}|\\/{3})([TC\\/]?[BCU\\/]?[U\\/]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[0] = parts[1] = "";
			if (matcher.group(1).indexOf("FEW") >= 0) parts[0] = "1-3 балла";
			if (matcher.group(1).indexOf("SCT") >= 0) parts[0] = "4-6 балла";
			if (matcher.group(1).indexOf("BKN") >= 0) parts[0] = "7-9 баллов";
			if (matcher.group(1).indexOf("OVC") >= 0) parts[0] = "10 баллов";
			// "///" as the amount contains a slash, so it replaces any amount text chosen above.
			if (matcher.group(1).indexOf("/") >= 0) parts[0] = "Количество баллов не определено,";
			if (matcher.group(3).indexOf("CU") >= 0) parts[1] = ", кучевая";
			if (matcher.group(3).indexOf("CB") >= 0) parts[1] = ", кучево-дождевая";
			if (matcher.group(3).indexOf("TCU") >= 0) parts[1] = ", мощно-кучевая";
			if (matcher.group(3).indexOf("/") >= 0) parts[1] = ", вид не определен";
			
			text = text + parts[0];
			if (matcher.group(2).indexOf("/") >= 0)
				parts[0] = " НГО не определена";
			else
				parts[0] = " на " + Integer.toString(Integer.parseInt(matcher.group(2))*30)+"м";

			text = text + parts[0] + parts[1] + ". ";
			index=matcher.end(0);
		}
		
		//облачность 2й формат
		if ( (m.indexOf(" SKC ") > 0) || (m.indexOf(" NCD ") > 0) )
			text = text + "Небо ясное.";
		if ( m.indexOf(" CLR ") > 0)
			text = text + "Облаков ниже 3000м нет.";
		if ( (m.indexOf(" NSC ") > 0) || (m.indexOf(" NSD ") > 0) )
			text = text + "Кучевой облачности нет, облаков ниже 1500м нет.";
		
		//если была информация об облачности, выводим
		if (text.length() > 0) {
			text = "Облачность: "+text;
			append(text+"\n");
		}
 			
		//обработка вертикальной видимости 
		matcher = new RegexMatcher (" VV([\\d\\/][\\d\\/][\\d\\/]) ");
		if (matcher.find(m))	{
			text = "Вертикальная видимость: ";
			if (matcher.group(1).indexOf("/") >= 0) text = text + "не определена.";
			else text = text + Integer.toString(Integer.parseInt(matcher.group(1))*30)+"м.";
			append (text+"\n");
		}
		//обработка формата (*"M" означает минус) tt/Tdtd - температура воздуха и точка росы
		matcher = new RegexMatcher (" (M?)(\\d{2})\\/(M?)(\\d{2}) ");
		if (matcher.find(m)) {
			text = "Температура: ";
			index = Integer.parseInt(matcher.group(2));
			if (matcher.group(1).indexOf("M") >= 0) index = -index;
			index2 = Integer.parseInt(matcher.group(4));
			if (matcher.group(3).indexOf("M") >= 0) index2 = -index2;
			// This is the Magnus form of relative humidity: exp(17.269*Td/(Td+237.3)) /
			// exp(17.269*T/(T+237.3)). For T=20 and Td=10 it gives about 2.010 / 3.828 = 0.525,
			// shown as 53%.
			interimValue = FixedDecimal.exp( new FixedDecimal(index2).multiply(17269L).divide(1000L).divide(
							new FixedDecimal(index2).add(new FixedDecimal(2373L).divide(10L)) ) ).divide( FixedDecimal.exp( new FixedDecimal(index).multiply(17269L).divide(1000L).divide(
							new FixedDecimal(index).add(new FixedDecimal(2373L).divide(10L)) ) )
							);
			append (text+(index>0?"+":"")+Integer.toString(index)+"°C, точка росы "+(index2>0?"+":"")+Integer.toString(index2)+
								"°C. Относительная влажность: "+FixedDecimal.round(interimValue.multiply(100), 0).toString()+"%.\n");
		}
		//обработка формата QNH - Pmin приведенное к уровню моря по международной атмосфере
		matcher = new RegexMatcher (" ([QA])(\\d{4}) ");
		if (matcher.find(m))	{
			text = "Давление (QNH - Pmin пр. к УМ): ";
			index = Integer.parseInt(matcher.group(2));
			interimValue = new FixedDecimal(index);
			//в гПа
			if (matcher.group(1).indexOf("Q") >= 0) {
				text = text + Integer.toString(index)+"гПа, ";
				interimValue = interimValue.multiply(75).divide(100);
				text = text + FixedDecimal.round(interimValue, 0).toString()+"мм.рт.ст, ";
				interimValue = interimValue.divide(254).multiply(10);
				text = text + FixedDecimal.round(interimValue, 100).toString()+"inHg";
			}
			//в дюймах (далее - преобразуем в "гПа ммрт.ст")
			if (matcher.group(1).indexOf("A") >= 0) {
				interimValue = interimValue.divide(100);
				text = text + FixedDecimal.round(interimValue, 100).toString()+"inHg, ";
				interimValue = interimValue.multiply(254).divide(10);
				text = text + FixedDecimal.round(interimValue, 0).toString()+"мм.рт.ст, ";
				interimValue = interimValue.divide(75).multiply(100);
				text = text + FixedDecimal.round(interimValue, 0).toString()+"гПа";
			}
			append (text+".\n");
		}
	}

	//явления текущей погоды: группы (интенсивность, характеристика, явления) по порядку в сводке, "" если их нет;
	//только свои переменные: matcher, index, text вызывающих не трогаем
	private String decodeWeather(String m) {
		// Each code takes three characters " XX", so the index of " " + code divided by 3 is its
		// position in names. For example, " RA" is at 3, and 3 / 3 = 1 gives "дождь"; both lists
		// hold 22 entries in the same order.
		String codes = " DZ RA SN SG IC PL GR GS UP BR FG FU VA DU SA HZ PY PO SQ FC SS DS", all = "", s;
		String[] names = {"морось", "дождь", "снег", "снежные зерна", "ледяные иглы", "ледяная крупа", "град", "мелкий град",
				"неизвестные осадки", "дымка", "туман", "дым", "вулканический пепел", "пыль", "песок", "мгла", "водяная пыль",
				"пыльные вихри", "шквал", "смерч", "песчаная буря", "пыльная буря"};
		// Groups are sign, VC, one descriptor and any run of two-letter phenomenon codes; every
		// part is optional, so the pattern can also match groups that carry nothing.
		RegexMatcher w = new RegexMatcher (" ([\\+\\-]?)((?:VC)?)((?:MI|BC|PR|DR|BL|SH|TS|FZ)?)((?:DZ|RA|SN|SG|IC|PL|GR|GS|UP|BR|FG|FU|VA|DU|SA|HZ|PY|PO|SQ|FC|SS|DS)*) ");
		int from = 1;
		//как и в parseReport, поиск продолжается с пробела, закрывшего предыдущую группу
		while (w.find(m, from-1)) {
			// from is advanced before the skip below, so a group with no descriptor and no
			// phenomenon still moves the search forward.
			from = w.end(0);
			if (w.group(3).length() + w.group(4).length() == 0) continue;
			s = "";
			if (w.group(1).indexOf("-") >= 0) s = "слаб. ";
			if (w.group(1).indexOf("+") >= 0) s = "сильн. ";
			if (w.group(3).indexOf("MI") >= 0) s = s + "поземный ";
			if (w.group(3).indexOf("BC") >= 0) s = s + "местами ";
			if (w.group(3).indexOf("PR") >= 0) s = s + "частичный ";
			if (w.group(3).indexOf("FZ") >= 0) s = s + "переохл. ";
			if (w.group(3).indexOf("DR") >= 0) s = s + "поземок: ";
			if (w.group(3).indexOf("BL") >= 0) s = s + "низовая метель: ";
			// With TS, a following phenomenon is joined by a comma; "+TSRA" gives "сильн. гроза,
			// дождь".
			if (w.group(3).indexOf("TS") >= 0) s = s + "гроза" + (w.group(4).length() > 0 ? ", " : "");
			if (w.group(3).indexOf("SH") >= 0) s = s + (w.group(4).length() > 0 ? "ливневый " : "ливень");
			for (int i = 0; i < w.group(4).length(); i = i + 2)
				s = s + (i > 0 ? ", " : "") + names[codes.indexOf(" " + w.group(4).substring(i, i + 2)) / 3];
			if (w.group(2).length() > 0) s = s + " в окрестностях";
			all = all + (all.length() > 0 ? ", " : "") + s;
		}
		return all;
	}

	/**
	 * Appends decoded lines to this form in a fixed order: current weather, then each change
	 * group, then remarks. The fields value, nextindex, counter, sentencePart and sentenceStr
	 * are shared scratch space, and each section resets what it reads.
	 */
	private void decodeReport(String s) {
	    	match1 = new RegexMatcher(" NOSIG|TEMPO|BECMG|INTER ");
		match1.find(s);
		int groupStart = match1.start(0);
		int remarksIndex = s.indexOf(" RMK ");
		if (remarksIndex<0) { remarksIndex = s.length(); }
		if (groupStart<0) { groupStart = remarksIndex; }
		 
		///////////////////////текущий_прогноз_начало_разбора//////////////////////////////////////////////////////////////
		// Текущая погода: часть сводки до первой группы изменений, с пробелами по краям
		String currentPart = new StringBuffer().append(" ").append(s.substring(0, groupStart)).append(" ").toString(); 

		// Сдвиг ветра
		match1 = new RegexMatcher(" WS\\s?([ALDPGTKOF]{0,4})\\s?R?W?Y?(\\d{0,2})([RLC]{0,2}) ");
		if (match1.find(currentPart)) {
			sentenceStr[0] = "";
			sentencePart = "";
			if (match1.group(1).indexOf("ALL")>=0) { sentencePart = " на всех ВПП"; }
			if (match1.group(1).indexOf("LDG")>=0) { sentencePart = " при посадке"; }
			if (match1.group(1).indexOf("TKOF")>=0) { sentencePart = " на взлете";  } 
			if (match1.group(3).indexOf("R")>=0) { sentenceStr[0] = " правая"; }
			if (match1.group(3).indexOf("L")>=0) { sentenceStr[0] = " левая"; }
			if (match1.group(3).indexOf("C")>=0) { sentenceStr[0] = " центральная"; }
			if (match1.group(3).indexOf("RR")>=0) { sentenceStr[0] = " правее правой"; }
			if (match1.group(3).indexOf("LL")>=0) { sentenceStr[0] = " левее левой"; }
			sentenceStr[1] = match1.group(2);
			if (sentenceStr[1].length()>0) { sentenceStr[1] = new StringBuffer().append(" на ВПП").append(sentenceStr[1]).toString(); }
			append(new StringBuffer().append("Сдвиг ветра").append(sentencePart).append(sentenceStr[1]).append(sentenceStr[0]).append(".").append("\n").toString());
		}

		// Погода за предыдущий час
		match1 = new RegexMatcher(" RE([\\+\\-]?[A-Z]{2,10} )");
		if (match1.find(currentPart)) {
			sentencePart = "";
			sentencePart = decodeWeather(new StringBuffer().append("  ").append(match1.group(1)).toString());
			if (sentencePart.length()>0) { append(new StringBuffer().append("Было в предыдущий час: ").append(sentencePart).append("\n").toString()); }
		}

		// Сообщение о работах по рассеиванию тумана
		if (s.indexOf("DENEB")>=0) { append("Проводятся работы по рассеиванию тумана.\n"); }
		///////////////////////текущий_прогноз_конец_разбора//////////////////////////////////////////////////////////////
		String forecastPart = s.substring(groupStart, remarksIndex);
		
		// Разбор групп с изменением погоды
		match2 = new RegexMatcher(" NOSIG|TEMPO|BECMG|INTER");
		match3 = new RegexMatcher(" NOSIG|TEMPO|BECMG|INTER");
		counter = 1;
		// For each keyword, the text after it up to the next keyword (or the end) becomes one
		// group. That group is given a heading and then decoded by parseReport.
		while (match2.find(forecastPart, counter-1)) 
		{
		counter = match2.end(0);
		sentenceStr[0] = "";
		if (match2.group(0).indexOf("NOSIG")>=0) { sentenceStr[0] = "В ближайшие 2 часа значительных изменений погоды не ожидается."; }
		if (match2.group(0).indexOf("TEMPO")>=0) { sentenceStr[0] = "Ожидается временами "; }
		if (match2.group(0).indexOf("BECMG")>=0) { sentenceStr[0] = "Ожидается устойчиво "; }
		if (match2.group(0).indexOf("INTER")>=0) { sentenceStr[0] = "Кратковременно "; }
		// Временной интервал
		sentencePart = forecastPart.substring(counter);
		if (match3.find(sentencePart)) { nextindex = match3.start(0); }
		else {nextindex = sentencePart.length();}
		sentencePart = new StringBuffer().append(" ").append(sentencePart.substring(0, nextindex)).append(" ").toString(); 
		// Only the first FM, AT or TL time in the group is used. With a +3 offset, "FM1230" adds
		// "c 12:30-UTC, 15:30-местного:".
		match1 = new RegexMatcher("([FMATL]{2})(\\d{2})(\\d{2}) "); // FMHHMM, TLHHMM, ATHHMM - время начала, время конца временной группы, время изменения (UTC)
		if (match1.find(sentencePart)) {
			if (match1.group(1).indexOf("FM")>=0) { sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append("c ").toString(); }
			if (match1.group(1).indexOf("AT")>=0) { sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append("в ").toString(); }
			if (match1.group(1).indexOf("TL")>=0) { sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append("до ").toString(); }
			nextindex = Integer.parseInt(match1.group(2))+(TimeZone.getDefault().getRawOffset()/3600000);
			if (nextindex>23) {nextindex = nextindex-24;}
			if (nextindex<0) {nextindex = nextindex+24;}
			sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append(match1.group(2)).append(":").append(match1.group(3)).append("-UTC, ").append(nextindex<10 ? "0" : "").append(Integer.toString(nextindex)).append(":").append(match1.group(3)).append("-местного:").toString(); 
		}
		// Only the hour digits of each day-hour pair are kept. With +3, "1214/1216" adds "c
		// 14:00-UTC, 17:00-местного по 16:00-UTC, 19:00-местного:".
		match1 = new RegexMatcher("\\d{2}(\\d{2})\\/\\d{2}(\\d{2}) "); // DDHH1/DDHH2 - время начала временной группы UTC и время конца временной группы UTC.
		if (match1.find(sentencePart)) {
			value = Integer.parseInt(match1.group(1))+(TimeZone.getDefault().getRawOffset()/3600000);
			nextindex = Integer.parseInt(match1.group(2))+(TimeZone.getDefault().getRawOffset()/3600000);
			if (value>23) {value = value-24;}
			if (value<0) {value = value+24;}
			if (nextindex>23) {nextindex = nextindex-24;}
			if (nextindex<0) {nextindex = nextindex+24;}		   
			sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append("c ").append(match1.group(1)).append(":00-UTC, ").append(value<10 ? "0" : "").append(Integer.toString(value)).append(":00-местного ").append("по ").append(match1.group(2)).append(":00-UTC, ").append(nextindex<10 ? "0" : "").append(Integer.toString(nextindex)).append(":00-местного:").toString(); 
		}
		append(new StringBuffer().append(sentenceStr[0]).append("\n").toString());
		// parseReport changes matcher, index, text and parts, but not counter, match2 or match3,
		// so the loop continues correctly after it returns.
		parseReport(sentencePart);
		}

		// Признак того, что заголовок примечаний уже выведен
		counter = 0;

		// Коэффициент сцепления
	      match1 = new RegexMatcher(" SC(0\\.?\\d{1,2})");
	      // "SC045" becomes "0." + parseInt("045") = "0.45"; a value already containing a dot,
	      // such as "SC0.45", is shown as written.
	      if (match1.find(s)) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
	            if (match1.group(1).indexOf(".")>0) {sentencePart = match1.group(1);} else { sentencePart = new StringBuffer().append("0.").append(Integer.toString(Integer.parseInt(match1.group(1)))).toString(); } 
	            append (new StringBuffer().append("Коэффициент сцепления на ВПП = ").append(sentencePart).append("\n").toString());
	      }
		// Состояние ВПП
		// The closing space keeps a period such as 1214/1216 from being read as a runway state;
		// SNOCLO ends in LO, not in two digits.
		match1 = new RegexMatcher(" R?(\\d{2})([RCL]{0,2})\\/?([\\dCS\\/])([LN\\d\\/])([RDSOC\\d\\/]{2})([\\d\\/]{2}|LO) ");
		nextindex = 1;
		while (match1.find(s, nextindex-1)) { 
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
			sentenceStr[1] = "";
			sentenceStr[0] = "";
			sentencePart = "";
			value = Integer.parseInt(match1.group(1));
			// Designators from 37 upward mean a right runway numbered value - 50, so 74 becomes
			// runway 24 right. 88 means all runways and 99 a repeated report.
			if (value < 37) { sentenceStr[1] = new StringBuffer().append("На ВПП").append(value<10 ? "0" : "").append(Integer.toString(value)).toString(); }
			else { sentenceStr[1] = new StringBuffer().append("На ВПП").append((value-50)<10 ? "0" : "").append(Integer.toString(value-50)).append(" правая").toString(); }
			if (value == 88) { sentenceStr[1] = "На всех ВПП "; }
			if (value == 99) { sentenceStr[1] = "Информация по ВПП повторяется "; }
			if (match1.group(2).indexOf("R")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" правая ").toString(); }
			if (match1.group(2).indexOf("L")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" левая ").toString(); }
			if (match1.group(2).indexOf("C")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" центральная ").toString(); }
			if (match1.group(2).indexOf("RR")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" правее правой ").toString(); }
			if (match1.group(2).indexOf("LL")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" левее левой ").toString(); }
			if (match1.group(3).indexOf("0")>=0) { sentencePart = ", сухо, "; }
			if (match1.group(3).indexOf("1")>=0) { sentencePart = ", влажно, "; }
			if (match1.group(3).indexOf("2")>=0) { sentencePart = ", мокро (местами вода), "; }
			if (match1.group(3).indexOf("3")>=0) { sentencePart = ", иней (изморозь), "; }
			if (match1.group(3).indexOf("4")>=0) { sentencePart = ", сухой снег, "; }
			if (match1.group(3).indexOf("5")>=0) { sentencePart = ", мокрый снег, "; }
			if (match1.group(3).indexOf("6")>=0) { sentencePart = ", слякоть, "; }
			if (match1.group(3).indexOf("7")>=0) { sentencePart = ", лед, "; }
			if (match1.group(3).indexOf("8")>=0) { sentencePart = ", уплотненый (укатанный) снег, "; }
			if (match1.group(3).indexOf("9")>=0) { sentencePart = ", замерзшая (неровная) поверхность, "; }
			if (match1.group(3).indexOf("/")>=0) { sentencePart = ", условия покрытия не указаны, "; }
			if (match1.group(4).indexOf("1")>=0) { sentencePart = new StringBuffer().append(sentencePart).append("на 10% ВПП и менее, ").toString(); }
			if (match1.group(4).indexOf("2")>=0) { sentencePart = new StringBuffer().append(sentencePart).append("на 11%-25% ВПП, ").toString(); }
			if (match1.group(4).indexOf("3")>=0) { sentencePart = new StringBuffer().append(sentencePart).append("на 26%-50% ВПП, ").toString(); }
			if (match1.group(4).indexOf("9")>=0) { sentencePart = new StringBuffer().append(sentencePart).append("на 51%-100% ВПП,  ").toString(); }
			// For a dry surface, the missing-coverage note is left out.
			if (match1.group(4).indexOf("/")>=0) { if (sentencePart.indexOf("сухо")<0) { sentencePart = new StringBuffer().append(sentencePart).append("степень покрытия - нет данных, ").toString(); } }
			value = -1;
			sentenceStr[0] = "";
			// A depth of "//", or any C in the group (as in CLRD or CLSD), skips the number and
			// uses the negligible-depth text.
			if ((match1.group(0).indexOf("C")<0) && (match1.group(5).indexOf("/")<0)) { value = Integer.parseInt(match1.group(5)); }
			else { sentenceStr[0] = "толщина покрытия незначительна (не измерена), "; }
			if (value>0) { sentenceStr[0] = new StringBuffer().append("толщиной покрытия ").append(Integer.toString(value)).append("мм, ").toString(); }
			if (value == 0) { sentenceStr[0] = "толщиной покрытия менее 1мм, "; }
			// Values 92 to 98 are coded depths in 5 cm steps from 10 cm, and override the plain
			// millimetre text; 99 marks clearing.
			if (value == 92) { sentenceStr[0] = "толщиной покрытия 10см, "; }
			if (value == 93) { sentenceStr[0] = "толщиной покрытия 15см, "; }
			if (value == 94) { sentenceStr[0] = "толщиной покрытия 20см, "; }
			if (value == 95) { sentenceStr[0] = "толщиной покрытия 25см, "; }
			if (value == 96) { sentenceStr[0] = "толщиной покрытия 30см, "; }
			if (value == 97) { sentenceStr[0] = "толщиной покрытия 35см, "; }
			if (value == 98) { sentenceStr[0] = "толщиной покрытия 40см, "; }
			if (value == 99) { sentenceStr[0] = "очистка"; }
			// Depth is appended only when the surface is not dry.
			if (sentencePart.indexOf("сухо")<0) { sentencePart = new StringBuffer().append(sentencePart).append(sentenceStr[0]).toString(); }
			value = -1;
			sentenceStr[0] = "";
			// Friction digits are read only when the group is not SNOCLO and not slashes; 91 to 95
			// are coded braking levels that override the plain "0.NN" text.
			if ((match1.group(0).indexOf("CLO")<0) && (match1.group(6).indexOf("/")<0)) { value = Integer.parseInt(match1.group(6)); }
			else { sentenceStr[0] = "к. сц не определен или ВПП не работает"; }
			if (value>0) { sentenceStr[0] = new StringBuffer().append("к.сц. = 0.").append(Integer.toString(value)).append(".").toString(); }
			if (value == 91) { sentenceStr[0] = "эффективность торможения плохая (к.сц. = 0.25 и менее)."; }
			if (value == 92) { sentenceStr[0] = "эффективность торможения плохая-средняя (к.сц. = 0.26-0.29)."; }
			if (value == 93) { sentenceStr[0] = "эффективность торможения средняя (к.сц. = 0.30-0.35)."; }
			if (value == 94) { sentenceStr[0] = "эффективность торможения средняя-хорошая (к.сц. = 0.36-0.39)."; }
			if (value == 95) { sentenceStr[0] = "эффективность торможения хорошая (к.сц. = 0.40 и более)."; }
			sentencePart = new StringBuffer().append(sentenceStr[1]).append(sentencePart).append(sentenceStr[0]).toString(); 
			// The checks below replace the assembled sentence in order, so the most specific
			// closure text (CLSD, SNOCLO, all runways) wins.
			if (sentencePart.indexOf("очистка")>=0) { sentencePart = new StringBuffer().append(sentenceStr[1]).append(", производится очистка или иные работы (ВПП не работает).").toString(); }
			if (match1.group(0).indexOf("CLRD")>=0) { sentencePart = new StringBuffer().append(sentenceStr[1]).append(", чисто, ").append(sentenceStr[0]).toString(); }
			if ((match1.group(0).indexOf("CLSD")>=0) || (match1.group(0).indexOf("//////")>=0)) { sentencePart = new StringBuffer().append(sentenceStr[1]).append(", закрыта (не работает).").toString(); }
			if (sentencePart.indexOf("всех ВПП")>=0) { if ((match1.group(0).indexOf("CLSD")>=0) || (match1.group(0).indexOf("//////")>=0)) { sentencePart = "Все ВПП закрыты (аэродром не работает)."; } }
			if (match1.group(0).indexOf("SNOCLO")>=0) { sentencePart = new StringBuffer().append(sentenceStr[1]).append(", закрыта по снегу (не работает).").toString(); }
			if ((sentencePart.indexOf("всех ВПП")>=0) && (match1.group(0).indexOf("SNOCLO")>=0)) { sentencePart = "Все ВПП закрыты по снегу (аэродром не работает)."; }
			append(new StringBuffer().append(sentencePart).append("\n").toString());
			nextindex = match1.end(0);
		}

		// Точная высота нижней границы облачности
		match1 = new RegexMatcher(" QBB(\\d{3})");
		if (match1.find(s)) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
			append(new StringBuffer().append("Точная высота нижней границы облачности: ").append(match1.group(1)).append("м.\n").toString());
		}
		// Давление (QFE)
		match1 = new RegexMatcher(" QFE(\\d{3})\\/?(\\d{0,4})");
		if (match1.find(s)) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
            	sentenceStr[0] = "";
			sentencePart = "";
            	sentencePart = new StringBuffer().append("Давление (QFE - P порога ВПП): ").append(match1.group(1)).append("мм рт.ст").toString();
            	if (match1.group(2).length()>0) { sentenceStr[0] = new StringBuffer().append(", ").append(Integer.toString(Integer.parseInt(match1.group(2)))).append("гПа").toString(); }
            	append (new StringBuffer().append(sentencePart).append(sentenceStr[0]).append(".\n").toString());
		}
		// OBST
		if (s.indexOf("OBST OBSC")>=0) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
			append("Искуственные препятствия в районе аэродрома закрыты облаками.\n");
		}

		// MT
		if (s.indexOf("MT OBSC")>=0) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
			append("Горы в районе аэродрома закрыты облаками.\n");
		}

	}

	/**
	 * Разбивает прогноз на секции по строкам и по группам PROB30/PROB40
	 * и расшифровывает каждую секцию.
	 */
	private void decodeTaf(String tafText)
	{
		if (tafText.indexOf("RMK") >= 0)
			tafText=tafText.substring(0,tafText.indexOf("RMK"));
		// The added newline lets the last line be handled inside the loop like the others.
		String report=tafText+"\n";
		int cutPosition=0;
		String rest="", probPrefix="";
		while(report.indexOf("\n",cutPosition)>0)
		{
			int lineEnd=report.indexOf("\n",cutPosition);
			String currentSection=report.substring(cutPosition,lineEnd);
			while(currentSection.endsWith("\n") || currentSection.endsWith(" "))
				currentSection=currentSection.substring(0,currentSection.length()-1);
			String lastSection=currentSection;
			int probMatchBegin = 0;
			// Example line "TEMPO 1214/1218 3000 BR PROB40 TEMPO 1216/1218 0800 FG": the first
			// piece ends with "PROB40 ", and the remainder is decoded as "PROB40 TEMPO 1216/1218
			// ...", so it is labelled with 40%.
			probMatch = new RegexMatcher(" PROB[34]0 ");
			while (probMatch.find(currentSection, probMatchBegin))
			{
				String newSection=currentSection.substring(probMatchBegin, probMatch.end(0));
				// Section starts 7 characters before the previous PROB match end, that is at its
				// "PROBx0 " text, so the probability stays attached to the groups after it.
				if(probMatchBegin>7)
					newSection=currentSection.substring(probMatchBegin-7, probMatch.end(0));
				newSection = probPrefix+newSection;
				decodeSection(newSection);
				probPrefix="";
				// The position must be above 3, so a PROB prefix that was itself added at position
				// 0 is not carried again. Only a PROB word at the end of the piece moves forward.
				if (newSection.indexOf("PROB30")>3)
					probPrefix = "PROB30 ";
				if (newSection.indexOf("PROB40")>3)
					probPrefix = "PROB40 ";
				// The next search begins at this match end, so each PROB group is found once and
				// the loop ends.
				probMatchBegin = probMatch.end(0);
				lastSection = currentSection.substring(probMatch.end(0));
			}
			lastSection = probPrefix+lastSection;
			decodeSection(lastSection);
			probPrefix="";
			if (lastSection.indexOf("PROB30")>3)
				probPrefix = "PROB30 ";
			if (lastSection.indexOf("PROB40")>3)
				probPrefix = "PROB40 ";

			cutPosition=lineEnd+1;
			// After the last line, cutPosition is the report length and rest is empty.
			rest=report.substring(cutPosition);
		}
		String tail=probPrefix+rest;
		// The tail is decoded only when it holds more than six characters.
		if (tail.length()>6)
			decodeSection(tail);
	}

	/**
	 * Расшифровывает секцию с погодными условиями
	 * и добавляет результат на форму.
	 */
	private void decodeSection(String forecast)
	{
		matcher = new RegexMatcher(" (\\d{2})(\\d{2})(\\d{2})Z ");
		if (matcher.find(forecast))
		{
			//Наложим локальное время
			index = Integer.parseInt(matcher.group(2)) + TimeZone.getDefault().getRawOffset()/3600000;
			if (index>23)
				index-= 24;
			if (index<0)
				index+= 24;
			append("Сводка за "+matcher.group(1)+"-е число, время: UTC-"+matcher.group(2)+":"+matcher.group(3)+", местное-"+(index<10?"0":"")+Integer.toString(index)+":"+matcher.group(3)+".\n");
			// Later patterns are searched only after the timestamp, so parseReport does not print it again.
			forecast = forecast.substring(matcher.end(0));
		}

		text="Ожидается ";																		//Перво-наперво поймем, какая секция перемены
		// These are substring tests on the whole section, so a section containing several keywords
		// lists each kind in the heading.
		if (forecast.indexOf("BECMG")>=0)
			text+="устойчиво ";
		if (forecast.indexOf("TEMPO")>=0)
			text+="временами ";
		if (forecast.indexOf("INTER")>=0)
			text+="краткосрочно ";

		// Only a leading PROB word counts, which is why decodeTaf moves a trailing PROB group to
		// the front of the next section.
		if (forecast.trim().startsWith("PROB30"))
			text+="с вероятностью 30% ";
		if (forecast.trim().startsWith("PROB40"))
			text+="с вероятностью 40% ";

		// With +3, "FM121500" adds "с 12-го числа, 15:00-UTC, (18:00)".
		matcher = new RegexMatcher("FM(\\d{2})(\\d{2})(\\d{2}) ");
		if(matcher.find(forecast))
		{
			index = Integer.parseInt(matcher.group(2)) + TimeZone.getDefault().getRawOffset()/3600000;
			if (index>23)
				index-= 24;
			if (index<0)
				index+= 24;
			text+="с "+matcher.group(1)+"-го числа, "+matcher.group(2)+":"+matcher.group(3)+"-UTC, ("+(index<10?"0":"")+Integer.toString(index)+":"+matcher.group(3)+")";
		}
		// With +3, "1212/1318" adds "с 12-го числа 12:00-UTC, (15:00) по 13-е число 18:00-UTC,
		// (21:00):". Only hours are converted, and the days are shown as given.
		matcher = new RegexMatcher("(\\d{2})(\\d{2})\\/(\\d{2})(\\d{2}) ");
		if(matcher.find(forecast))
		{
			index = Integer.parseInt(matcher.group(2)) + TimeZone.getDefault().getRawOffset()/3600000;
			if (index>23)
				index-= 24;
			if (index<0)
				index+= 24;
			index2 = Integer.parseInt(matcher.group(4)) + TimeZone.getDefault().getRawOffset()/3600000;
			if (index2>23)
				index2-= 24;
			if (index2<0)
				index2+= 24;
			text+="с "+matcher.group(1)+"-го числа "+matcher.group(2)+":00-UTC, ("+(index<10?"0":"")+Integer.toString(index)+":00) по "+matcher.group(3)+"-е число "+matcher.group(4)+":00-UTC, ("+(index2<10?"0":"")+Integer.toString(index2)+":00):";
		}

		append(text+"\n");
		// The appended space ensures the last group is followed by one, as every pattern in
		// parseReport requires.
		parseReport(forecast+" ");
	}

} // - WeatherForm

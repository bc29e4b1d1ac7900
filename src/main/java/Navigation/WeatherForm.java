package Navigation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import unnamed.WeatherData;

public final class WeatherForm extends Form implements CommandListener {

    private Navigation app;
    private List listLinks = new List("", 3);
    private TextField tfFind = new TextField("Код ИКАО", "", 4, 0);
    private TextField tfWditle = new TextField("Описание", "", 18, 0);
    private TextField tfNewFind = new TextField("Код ИКАО", "", 4, 0);
    private Command loadMetar = new Command("Загрузить METAR", 1, 1);
    private Command loadDecodeMetar = new Command("Загрузить METAR и расшифровать", 1, 1);
    private Command loadTaf = new Command("Загрузить TAF", 1, 2);
    private Command loadDecodeTaf = new Command("Загрузить TAF и расшифровать", 1, 2);
    private Command showMetarDecoded = new Command("Расшифровать [1]", 1, 3);
    private Command showTafDecoded = new Command("Расшифровать [2]", 1, 3);
    private Command showMechTafDecoded = new Command("Расшифровать [3]", 1, 3);
    private Command listsCommand = new Command("Закладки", 1, 4);
    private Command clearCommand = new Command("Очистить", 1, 5);
    private Command delList = new Command("Удалить", 1, 6);
    private Command editList = new Command("Изменить", 1, 7);
    private RecordStore recordStore;
    private RecordStore oneStore;
    private int pos;
    private int pos1;
    private int int1;
    private Decimal fetchWesult;
    private String fetch = "";
    private byte[] recordData = null;
    private String[] mass = new String[2];
    private String[] massWetdle = new String[5];
    private WeatherData weatherDaysDecoder;
    private WeatherData weatherMetarDecoder;
    private WeatherData weatherTafDecoder;

    private void buildForm() {
        this.append(this.tfFind);
        for (this.pos = 0; this.pos < 5; ++this.pos) {
            this.append(this.massWetdle[this.pos] + "\n");
        }
        this.listLinks.addCommand(this.editList);
        this.listLinks.addCommand(this.app.BackCommand);
        this.listLinks.addCommand(this.app.ExitCommand);
        this.listLinks.addCommand(List.SELECT_COMMAND);
        this.listLinks.setCommandListener(this);
        this.removeCommand(this.app.SaveCommand);
        this.removeCommand(this.delList);
        this.addCommand(this.loadMetar);
        this.addCommand(this.loadDecodeMetar);
        this.addCommand(this.loadTaf);
        this.addCommand(this.loadDecodeTaf);
        this.addCommand(this.showMetarDecoded);
        this.addCommand(this.showTafDecoded);
        this.addCommand(this.showMechTafDecoded);
        this.addCommand(this.clearCommand);
        this.addCommand(this.listsCommand);
        this.addCommand(this.app.BackCommand);
        this.addCommand(this.app.ExitCommand);
        this.setCommandListener(this);
    }

    public WeatherForm(Navigation app) {
        super("Погода TAF-METAR, данные", null);
        this.app = app;

        this.listLinks.setTitle("Меню закладок");
        for (this.pos = 0; this.pos < 21; ++this.pos) {
            this.listLinks.append("Пусто", null);
        }
        // Bookmark stores are named "w1" through "w21"; store "wN" fills list row N-1, so rows
        // keep their slot even when a store is missing.
        this.pos1 = 1;
        while (this.pos1 < 22) {
            // Closes the previous bookmark store before opening the next, so at most one is open
            // at a time.
            this.closePageStore();
            try {
                // Opening with false throws when the store does not exist, and the catch below
                // then leaves that row as "Пусто".
                this.oneStore = RecordStore.openRecordStore("w" + Integer.toString(this.pos1), false);

                if (this.oneStore != null) {
                    // A missing record 1 leaves recordData holding the previous store's bytes, so
                    // this row can repeat the prior bookmark's code.
                    try {this.recordData = this.oneStore.getRecord(1);}
                        catch (InvalidRecordIDException ex) {}
                    this.fetch = new String(this.recordData, "UTF-8");
                    // A record without a comma gives -1 here, and substring then throws, leaving
                    // the row unchanged.
                    this.pos = this.fetch.indexOf(",");
                    this.mass[0] = this.fetch.substring(0, this.pos);
                    this.listLinks.set(this.pos1 - 1, this.mass[0], null);
                    this.mass[0] = "";
                }
            } catch (Exception ex) { }
            ++this.pos1;
        }
        // Cleared before the "Pog" load, since buildForm appends each entry and a null would show
        // as "null".
        for (this.pos = 0; this.pos < 5; ++this.pos) {
            this.massWetdle[this.pos] = "";
        }
        try {
            // Opened with true so the store exists after first run; saveRecord relies on it being
            // open.
            this.recordStore = RecordStore.openRecordStore("Pog", true);
            try {this.recordData = this.recordStore.getRecord(1);}
                catch (InvalidRecordIDException ex) {}
            this.fetch = new String(this.recordData, "UTF-8");
            this.pos = this.fetch.indexOf(",");
            this.mass[0] = this.fetch.substring(0, this.pos);
            // Everything after the first comma goes to massWetdle[0], so the stored description
            // may itself contain commas.
            this.mass[1] = this.fetch.substring(this.pos + 1, this.fetch.length());
            this.tfFind.setString(this.mass[0]);
            this.mass[0] = "";
            this.massWetdle[0] = this.mass[1];
            this.mass[1] = "";
        } catch (Exception ex) { }
        this.buildForm();
        this.app.display.setCurrent(this);
    }

    private void saveRecord() {
        // Written as "code,description", the same layout the constructor splits on the first
        // comma.
        this.fetch = this.tfFind.getString() + "," + this.massWetdle[0];
        try {
            this.recordData = this.fetch.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        try {
            // Only record 1 is ever used: it is added on the first save and overwritten after
            // that.
            if (this.recordStore.getNumRecords() <= 0) {
                this.recordStore.addRecord(this.recordData, 0, this.recordData.length);
            } else {
                this.recordStore.setRecord(1, this.recordData, 0, this.recordData.length);
            }
        } catch (Exception ex) { }
    }

    // Закрываем RecordStore погоды
    private void closeDataStore() {
        if (this.recordStore != null) {
            // The field is set to null only when closing succeeds, so a failed close keeps the
            // reference.
            try { this.recordStore.closeRecordStore();
                 this.recordStore = null;
            } catch (Exception ex) { }
        }
    }

    // Закрываем RecordStore закладки
    private void closePageStore() {
        if (this.oneStore != null) {
            try { this.oneStore.closeRecordStore();
                 this.oneStore = null;
            } catch (Exception ex) { }
        }
    }

    // Загрузка страницы
    private String fetchUrl(final String string) {
        try {
            InputStream inputStream = null;
            HttpConnection httpConnection = null;
            String s = "";
            try {
                httpConnection = (HttpConnection)Connector.open(string);
                // The response code is stored but not checked, so an error page body is read like
                // normal data.
                this.pos = httpConnection.getResponseCode();
                inputStream = httpConnection.openInputStream();
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                int read;
                // Reads one char at a time and joins with +=, so a long reply makes many string
                // copies.
                while ((read = inputStreamReader.read()) != -1) {
                    s += (char)read;
                }
            }
            catch (ClassCastException ex) {
                // Connector returned something other than an HttpConnection, so the URL scheme is
                // not HTTP.
                throw new IllegalArgumentException("Not an HTTP URL");
            } finally {
                // Stream and connection are closed whether reading succeeded or failed.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
            }
            return s;
        } catch (Throwable undeclared) {
            // Checked exceptions from opening or reading are rethrown without a throws clause, so
            // callers must catch them themselves.
            throw rethrow$(undeclared);
        }
    }

}

/*
 * Turns a date, a position, a time zone and an optional heading into the times of dawn, sunrise,
 * sunset and darkness, the day length, and the interval when the sun's azimuth lies within 15
 * degrees either side of that heading. Solve samples sunAltitude or sunAzimuth hour by hour to
 * find the first sign change or azimuth crossing, then steps back one unit and rescans by minutes
 * and then by seconds, appending each result to the form. One form instance is rebuilt in place as
 * the input, result and bookmark editor screens, and its title records which screen is showing so
 * Back knows where to go. Input settings persist as one comma-joined UTF-8 record in the store
 * "Sun", and 21 bookmarks each live in their own store, "z1" to "z21". The scratch fields index,
 * subIndex, text, parts and data are shared by all these steps.
 */
package Navigation;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Serves as the CommandListener for both the form and the bookmark list, so every command from
 * either screen reaches commandAction. That method tells the commands apart by their Command
 * object and, for Back, by the form title.
 */
public final class SunDataForm extends Form implements CommandListener {

    //Navigation application
    private NavigationMidlet app;

    //User interface
    private List menuList = new List("", List.IMPLICIT);
    /**
     * Filled with today's day, month and year by the constructor. Solve passes their text to
     * FixedDecimal.parse, so an unparsable value ends the run in Solve's error line instead of
     * giving results.
     */
    private TextField dayField = new TextField("День", "", 2, TextField.NUMERIC);
    private TextField monthField = new TextField("Месяц", "", 2, TextField.NUMERIC);
    private TextField yearField = new TextField("Год", "", 4, TextField.NUMERIC);
    /**
     * Coordinates are typed as degrees.minutes with a sign, for example -33.52, and are read by
     * GeodeticMath.parseAngle.
     */
    private TextField latitudeField = new TextField("Широта,сш+,юш-,гг.мм", "", 8, TextField.ANY);
    /**
     * Longitude is signed east-positive, just as latitude is north-positive. The azimuth and
     * altitude methods add it directly to Greenwich sidereal time to get local sidereal time.
     */
    private TextField longitudeField = new TextField("Долгота,вд+,зд-,гг.мм", "", 8, TextField.ANY);
    /**
     * Typed as hours.minutes, for example 5.30. Solve turns it into decimal hours before use, and
     * a blank field counts as zero.
     */
    private TextField timeZoneField = new TextField("Часовой пояс,чч.мм", "", 5, TextField.ANY);
    /**
     * Heading in whole degrees for the ИКПОС step. It is read with Integer.parseInt, and a blank
     * field skips that step entirely.
     */
    private TextField angleField = new TextField("ИКпос", "", 3, TextField.NUMERIC);
    //Menu element screen
    private TextField entryDescription = new TextField("Описание", "", 18, TextField.ANY);
    /**
     * Editor fields for one bookmark. Save joins description, latitude, longitude, time zone and
     * angle with commas in that order. The edit and select paths read parts[0] to parts[4] back in
     * the same order.
     */
    private TextField entryLatitude = new TextField("Широта, сш+, юш-", "", 8, TextField.ANY);
    private TextField entryLongitude = new TextField("Долгота, вд+, зд-", "", 8, TextField.ANY);
    private TextField entryTimeZone = new TextField("Часовой пояс", "", 5, TextField.ANY);
    private TextField entryAngle = new TextField("ИКпос", "", 3, TextField.NUMERIC);
    //App options
    private Command bookmarksCommand = new Command("Закладки", Command.SCREEN, 2);
    /**
     * Delete and Save sit on the form only while a bookmark is being edited. buildScreen removes
     * them again when the input screen is rebuilt.
     */
    private Command deleteCommand = new Command("Удалить", Command.SCREEN, 3);
    private Command editCommand = new Command("Изменить", Command.SCREEN, 4);
    
    //Current date
    private Calendar calendar = Calendar.getInstance();
   
    //Application settings store
    private RecordStore sunStore;
    /**
     * Holds the one bookmark store that edit or select last opened, so Save and Delete act on the
     * slot of the row still selected in menuList. closeEntryStore runs before each reopen, so only
     * one such store is held at a time.
     */
    private RecordStore entryStore;

    /**
     * Scratch integers shared by every method. At different times index is a loop counter, a comma
     * position, a sign code and a heading in degrees. subIndex is a split counter and a sign code,
     * and slot walks the stored bookmarks.
     */
    private int index;
    private int subIndex;
    private int slot;
    //Found time of the current search
    private int hour;
    private int minute;
    /**
     * Besides holding the found second, second is first used by Solve to carry the hour at which
     * the dawn and sunrise scans start.
     */
    private int second;
    //Day length between sunrise and sunset
    private int dayHours;
    private int dayMinutes;
    private int daySeconds;
    /**
     * text, parts and data carry a record between its bytes, its joined string and its split
     * fields. text also collects the ИКПОС result before it is appended.
     */
    private String text;
    /**
     * Five slots fit a bookmark record, and settings use the first four. Most readers reset a slot
     * to an empty string once it has been copied into a field.
     */
    private String[] parts = new String[5];
    private byte[] data = null;
    //Offset added to the sun altitude before the zero crossing search
    private FixedDecimal altitudeOffset;

    //Build common elements of screen
    private void buildScreen() {
        //User interface
        append(dayField);
        append(monthField);
        append(yearField);
        append(latitudeField);
        append(longitudeField);
        append(timeZoneField);
        append(angleField);
        //Bookmarks menu
        menuList.addCommand(editCommand);
        // This runs on every rebuild, but MIDP's addCommand has no effect for a command the screen
        // already holds, so the list keeps one copy of each.
        menuList.addCommand(app.BackCommand);
        menuList.addCommand(app.ExitCommand);
        menuList.addCommand(List.SELECT_COMMAND);
        menuList.setCommandListener(this);
        //App options
        removeCommand(app.SaveCommand);
        removeCommand(deleteCommand);
        // Solve removes Solve and Bookmarks from the form, so they are added back on each rebuild.
        addCommand(app.SolveCommand);
        addCommand(bookmarksCommand);
        addCommand(app.BackCommand);
        addCommand(app.ExitCommand);
        // The same listener is set on the form and, above, on menuList, so list and form commands
        // share commandAction.
        setCommandListener(this);
    }

    //Create screen
    public SunDataForm(NavigationMidlet app) {
        // The title is the screen state that Back reads. The input screen must keep exactly this
        // string.
        super("Солнце, данные", null);
        this.app = app;
        buildScreen();
        //Fill 21 empty entries
        menuList.setTitle("Меню закладок");
        // Row i stands for store "z" + (i + 1), so rows 0 to 20 map to z1 to z21, the range the
        // load loop below walks.
        for (index = 0; index < 21; index++) {
            menuList.append("Пусто", null);
        }
        //Load stored records
        for (slot = 1; slot < 22; slot++) {
            // Closes the store left open by the previous pass before the next slot is opened.
            // After the loop the last slot that opened stays held in entryStore.
            closeEntryStore();
            try {
                // With createIfNecessary false, a slot that was never saved or was deleted throws
                // RecordStoreNotFoundException. The outer catch swallows it and that row keeps
                // "Пусто".
                entryStore = RecordStore.openRecordStore("z" + Integer.toString(slot), false);
                if (entryStore != null) {
                    data = null;
                    try {
                        // Only record 1 is ever used. If it is missing, data is null and the row
                        // keeps "Пусто".
                        data = entryStore.getRecord(1);
                    } catch (InvalidRecordIDException e) {}
                    //Convert bytes to string
                    text = new String(data, "UTF-8");
                    //Separate string on entries
                    for (subIndex = 0; subIndex < 4; subIndex++) {
                        // Cuts text at each comma in turn. For "Home,55.45,37.37,3,90" the four
                        // passes give Home, 55.45, 37.37 and 3, leave "90" in text, and exit with
                        // subIndex 4.
                        index = text.indexOf(",");
                        if (index < 0) {
                            parts[subIndex] = text;
                            break;
                        }
                        parts[subIndex] = text.substring(0, index);
                        text = text.substring(index + 1, text.length());
                    }
                    // Stores the remainder. After a full loop this is the fifth part, and after a
                    // break it rewrites the slot just set with the same text.
                    parts[subIndex] = text;
                    //Change menu title from 1st entry
                    menuList.set(slot - 1, parts[0], null);
                    parts[0] = "";
                }
            } catch (Exception e) {}
        }
        //Set current date
        dayField.setString(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        // Calendar.MONTH counts from 0, so 1 is added to show January as 1.
        monthField.setString(Integer.toString(calendar.get(Calendar.MONTH) + 1));
        yearField.setString(Integer.toString(calendar.get(Calendar.YEAR)));
        //Load settings from store
        loadSettings();
        // Construction ends by putting the form on the display with the saved settings already in
        // its fields.
        app.display.setCurrent(this);
    }

    //Load settings from store record
    private void loadSettings() {
        try {
            //Open store
            sunStore = RecordStore.openRecordStore("Sun", true);
            data = null;
            try {
                data = sunStore.getRecord(1);
            } catch (InvalidRecordIDException e) {}
            //Convert bytes to string
            text = new String(data, "UTF-8");
            //Separate string on 4 entries
            for (subIndex = 0; subIndex < 4; subIndex++) {
                // Splits into four values. For "55.45,37.37,3,90" the first three passes cut at
                // commas and the fourth finds none, so parts[3] gets "90" and the loop breaks with
                // subIndex 3.
                index = text.indexOf(",");
                if (index < 0) {
                    parts[subIndex] = text;
                    break;
                }
                parts[subIndex] = text.substring(0, index);
                text = text.substring(index + 1, text.length());
            }
            parts[subIndex] = text;
            //Load UI text fields
            latitudeField.setString(parts[0]);
            parts[0] = "";
            longitudeField.setString(parts[1]);
            parts[1] = "";
            timeZoneField.setString(parts[2]);
            parts[2] = "";
            angleField.setString(parts[3]);
            parts[3] = "";
        } catch (Exception e) {}
    }

    //Save settings to store
    private void saveSettings() {
        //Build string
        text = latitudeField.getString() + "," + longitudeField.getString() + "," + timeZoneField.getString() + "," + angleField.getString();
        // The field order here is latitude, longitude, time zone, angle. loadSettings reads the
        // values back by position in that same order.
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException error) {
            error.printStackTrace();
        }
        try {
            // A store with no records gets its first record, which RMS numbers 1. Either branch
            // therefore leaves the settings in record 1, where loadSettings looks.
            if (sunStore.getNumRecords() <= 0) {
                //Add new and only store record
                sunStore.addRecord(data, 0, data.length);
            } else {
                //Replace first and only store record
                sunStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {}
    }
    
    //Close sun setting store
    private void closeSunStore() {
        // Setting the field to null after closing turns a second call into a no-op. If
        // closeRecordStore throws, the field keeps its old value.
        if (sunStore != null) {
            try {
                sunStore.closeRecordStore();
                sunStore = null;
            } catch (Exception e) {}
        }
    }

    //Close entry store
    private void closeEntryStore() {
        // The constructor, edit and select call this before opening another bookmark slot. Delete
        // closes the store itself before deleting it.
        if (entryStore != null) {
            try {
                entryStore.closeRecordStore();
                entryStore = null;
            } catch (Exception e) {}
        }
    }

    //Decimal UT hours from local time and time zone
    private static FixedDecimal correctedTime(FixedDecimal hour, FixedDecimal minute, FixedDecimal second, FixedDecimal timeZone) {
        // Subtracts the zone from the hour and adds minutes and seconds as fractions of an hour.
        // For 14:30:00 in zone 3 it gives 14 - 3 + 0.5 = 11.5 hours.
        return hour.subtract(timeZone).add(minute.divide(60L)).add(second.divide(3600L));
    }

    //Calculate sun azimuth
    private FixedDecimal sunAzimuth(FixedDecimal longitude, FixedDecimal latitude, FixedDecimal year, FixedDecimal month, FixedDecimal day, FixedDecimal hour, FixedDecimal minute, FixedDecimal second, FixedDecimal timeZone) {
        // The Julian date comes from GeodeticMath with the UT hours folded in. jc below treats this
        // value as days counted from the epoch of the series.
        FixedDecimal daysSinceJ2000 = GeodeticMath.daysSinceJ2000(year, month, day, correctedTime(hour, minute, second, timeZone));
        // Julian Century
        FixedDecimal jc = daysSinceJ2000.divide(36525L);
        // The cubic term of the sidereal-time series is computed here and subtracted when gmst is
        // formed below.
        FixedDecimal gmstCubicTerm = jc.multiply(jc).multiply(jc).divide(38710000L);
        // Mean anomaly in degrees
        FixedDecimal ma = FixedDecimal.parse("357.5291", 10).add(FixedDecimal.parse("35999.0503", 10).multiply(jc)).subtract(FixedDecimal.parse("0.0001559", 10).multiply(jc).multiply(jc)).subtract(FixedDecimal.parse("0.00000045", 10).multiply(jc).multiply(jc).multiply(jc));
        // Dividing by 360, keeping the fraction and multiplying back wraps the angle into one
        // turn. For 3960.5 degrees this gives 11.00139 turns and leaves 0.5 degrees.
        ma = FixedDecimal.fractionalPart(ma.divide(360L)).multiply(360L);
        // Mean longitude in degrees
        FixedDecimal ml = FixedDecimal.parse("280.46645", 10).add(FixedDecimal.parse("36000.76983", 10).multiply(jc)).add(FixedDecimal.parse("0.0003032", 10).multiply(jc).multiply(jc));
        // Same wrap for the mean longitude, which grows by about 36000 degrees per century of jc.
        ml = FixedDecimal.fractionalPart(ml.divide(360L)).multiply(360L);
        // Sun eq of center
        FixedDecimal sunEqCtr = FixedDecimal.parse("1.9146", 10).subtract(FixedDecimal.parse("0.004817", 10).multiply(jc)).subtract(FixedDecimal.parse("0.000014", 10).multiply(jc).multiply(jc)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(ma))).add(FixedDecimal.parse("0.019993", 10).subtract(FixedDecimal.parse("0.000101", 10).multiply(jc)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(ma.multiply(2L))))).add(FixedDecimal.parse("0.00029", 10).multiply(FixedDecimal.sin(FixedDecimal.toRadians(ma.multiply(3L)))));
        // Get the sun's true longitude
        FixedDecimal trueLong = ml.add(sunEqCtr);
        // Obliquity of the ecliptic
        FixedDecimal oblique = FixedDecimal.parse("23.43999", 10).subtract(FixedDecimal.parse("0.013", 10).multiply(jc));
        // Sun declination
        FixedDecimal sunDec = FixedDecimal.toDegrees(FixedDecimal.asin(FixedDecimal.sin(FixedDecimal.toRadians(trueLong)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(oblique)))));

        // Right ascension of sun
        FixedDecimal sra = FixedDecimal.fractionalPart(FixedDecimal.toDegrees(FixedDecimal.atan2(FixedDecimal.cos(FixedDecimal.toRadians(oblique)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(trueLong))), FixedDecimal.cos(FixedDecimal.toRadians(trueLong)))).add(360L).divide(360L)).multiply(360L);
        // GMST (degrees)
        FixedDecimal gmst = FixedDecimal.parse("280.46061837", 10).add(FixedDecimal.parse("360.98564736629", 10).multiply(daysSinceJ2000)).add(FixedDecimal.parse("0.000387933", 10).multiply(jc).multiply(jc)).subtract(gmstCubicTerm);
        // Normalize GMST, then local sidereal time
        gmst = FixedDecimal.fractionalPart(gmst.add(360L).divide(360L)).multiply(360L);
        // Longitude is added with its sign, so an east-positive longitude puts local sidereal time
        // ahead of Greenwich. The hour angle is not wrapped because only its sine and cosine are
        // used.
        FixedDecimal lst = gmst.add(longitude);
        // Hour angle
        FixedDecimal ha = lst.subtract(sra);

        // Azimuth is atan2 of -sin(ha) and cos(lat)tan(dec) - sin(lat)cos(ha), wrapped into 0..360
        // by adding 360 first. At latitude 55 with dec 0 and ha 0 the arguments are 0 and -0.819,
        // giving 180. With ha -90 they are 1 and 0, giving 90, so the angle runs from north
        // through east.
        return FixedDecimal.fractionalPart(FixedDecimal.toDegrees(FixedDecimal.atan2(FixedDecimal.sin(FixedDecimal.toRadians(ha)).multiply(-1L), FixedDecimal.cos(FixedDecimal.toRadians(latitude)).multiply(FixedDecimal.tan(FixedDecimal.toRadians(sunDec))).subtract(FixedDecimal.sin(FixedDecimal.toRadians(latitude)).multiply(FixedDecimal.cos(FixedDecimal.toRadians(ha)))))).add(360L).divide(360L)).multiply(360L);
    }

    //Calculate sun altitude
    private FixedDecimal sunAltitude(FixedDecimal longitude, FixedDecimal latitude, FixedDecimal year, FixedDecimal month, FixedDecimal day, FixedDecimal hour, FixedDecimal minute, FixedDecimal second, FixedDecimal timeZone) {
        // Repeats sunAzimuth's chain step by step up to the hour angle, and only the final formula
        // differs. A change to any coefficient has to be made in both methods to keep azimuth and
        // altitude consistent.
        FixedDecimal daysSinceJ2000 = GeodeticMath.daysSinceJ2000(year, month, day, correctedTime(hour, minute, second, timeZone));
        // Julian Century
        FixedDecimal jc = daysSinceJ2000.divide(36525L);
        FixedDecimal gmstCubicTerm = jc.multiply(jc).multiply(jc).divide(38710000L);
        // Mean anomaly in degrees
        FixedDecimal ma = FixedDecimal.parse("357.5291", 10).add(FixedDecimal.parse("35999.0503", 10).multiply(jc)).subtract(FixedDecimal.parse("0.0001559", 10).multiply(jc).multiply(jc)).subtract(FixedDecimal.parse("0.00000045", 10).multiply(jc).multiply(jc).multiply(jc));
        ma = FixedDecimal.fractionalPart(ma.divide(360L)).multiply(360L);
        // Mean longitude in degrees
        FixedDecimal ml = FixedDecimal.parse("280.46645", 10).add(FixedDecimal.parse("36000.76983", 10).multiply(jc)).add(FixedDecimal.parse("0.0003032", 10).multiply(jc).multiply(jc));
        ml = FixedDecimal.fractionalPart(ml.divide(360L)).multiply(360L);
        // Sun eq of center 
        FixedDecimal sunEqCtr = FixedDecimal.parse("1.9146", 10).subtract(FixedDecimal.parse("0.004817", 10).multiply(jc)).subtract(FixedDecimal.parse("0.000014", 10).multiply(jc).multiply(jc)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(ma))).add(FixedDecimal.parse("0.019993", 10).subtract(FixedDecimal.parse("0.000101", 10).multiply(jc)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(ma.multiply(2L))))).add(FixedDecimal.parse("0.00029", 10).multiply(FixedDecimal.sin(FixedDecimal.toRadians(ma.multiply(3L)))));
        // Get the sun's true longitude
        FixedDecimal trueLong = ml.add(sunEqCtr);
        // Obliquity of the ecliptic
        FixedDecimal oblique = FixedDecimal.parse("23.43999", 10).subtract(FixedDecimal.parse("0.013", 10).multiply(jc));
        // Sun declination
        FixedDecimal sunDec = FixedDecimal.toDegrees(FixedDecimal.asin(FixedDecimal.sin(FixedDecimal.toRadians(trueLong)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(oblique)))));

        // Right ascension of sun
        FixedDecimal sra = FixedDecimal.fractionalPart(FixedDecimal.toDegrees(FixedDecimal.atan2(FixedDecimal.cos(FixedDecimal.toRadians(oblique)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(trueLong))), FixedDecimal.cos(FixedDecimal.toRadians(trueLong)))).add(360L).divide(360L)).multiply(360L);
        // GMST (degrees)
        FixedDecimal gmst = FixedDecimal.parse("280.46061837", 10).add(FixedDecimal.parse("360.98564736629", 10).multiply(daysSinceJ2000)).add(FixedDecimal.parse("0.000387933", 10).multiply(jc).multiply(jc)).subtract(gmstCubicTerm);
        // Normalize GMST, then local sidereal time
        gmst = FixedDecimal.fractionalPart(gmst.add(360L).divide(360L)).multiply(360L);
        FixedDecimal lst = gmst.add(longitude);
        // Hour angle
        FixedDecimal ha = lst.subtract(sra);

        // Altitude is asin(sin lat sin dec + cos lat cos dec cos ha). On the equator with dec 0
        // and ha 0 the sum is 1 and the result is 90. The result is 0 with the sun on the horizon,
        // the level that Solve shifts with altitudeOffset.
        return FixedDecimal.toDegrees(FixedDecimal.asin(FixedDecimal.sin(FixedDecimal.toRadians(latitude)).multiply(FixedDecimal.sin(FixedDecimal.toRadians(sunDec))).add(FixedDecimal.cos(FixedDecimal.toRadians(latitude)).multiply(FixedDecimal.cos(FixedDecimal.toRadians(sunDec))).multiply(FixedDecimal.cos(FixedDecimal.toRadians(ha))))));
    }

    //Process commands
    public final void commandAction(Command c, Displayable d) {
        // Exit saves the input fields first, so the next start shows the same coordinates, zone
        // and heading.
        if (c == app.ExitCommand) {
            //Save settings
            saveSettings();
            //Close store
            closeSunStore();
            //Exit application
            app.destroyApp(false);
        }
        if (c == app.BackCommand) {
            // Back goes by the title. The input screen returns to the main menu, and the result
            // screen or bookmark list returns to the input screen. Any other title, which here
            // means a bookmark editor, returns to the list.
            if (getTitle() == "Солнце, данные") {
                //Save settings
                saveSettings();
                //Close store
                closeSunStore();
                //Go to main menu
                app.display.setCurrent(app.meMain);
            } else if (getTitle() == "Решение" || getTitle() == "Закладки") {
                // Removing items from the last index down keeps the remaining indexes valid while
                // the form shrinks. buildScreen then appends the seven input fields again.
                setTitle("Солнце, данные");
                for (index = size() - 1; index >= 0; index--) {
                    delete(index);
                }
                buildScreen();
                app.display.setCurrent(this);
            } else {
                // Leaving the editor rebuilds the input form behind the list, so the form is ready
                // when the list's Back or a select returns to it.
                setTitle("Закладки");
                for (index = size() - 1; index >= 0; index--) {
                    delete(index);
                }
                buildScreen();
                app.display.setCurrent(menuList);
            }
        }
        if (c == bookmarksCommand) {
            // The form's title becomes "Закладки" while the list is shown, so Back from the list
            // takes the branch that rebuilds and shows the input screen.
            setTitle("Закладки");
            app.display.setCurrent(menuList);
        }
        if (c == editCommand) {
            // Rows 0 to 20 have stores behind them. A selected index above 20 rebuilds the input
            // screen instead of opening an editor.
            if (menuList.getSelectedIndex() > 20) {
                setTitle("Солнце, данные");
                for (index = size() - 1; index >= 0; index--) {
                    delete(index);
                }
                buildScreen();
            } else {
                for (index = size() - 1; index >= 0; index--) {
                    delete(index);
                }
                // The title carries the one-based slot, for example "Закладка-3" for row 2. It
                // matches neither Back test, so Back from the editor takes the branch that returns
                // to the list.
                setTitle("Закладка-" + Integer.toString(menuList.getSelectedIndex() + 1));
                // While editing, Solve and Bookmarks are swapped for Save and Delete.
                removeCommand(app.SolveCommand);
                removeCommand(bookmarksCommand);
                addCommand(app.SaveCommand);
                addCommand(deleteCommand);
                //Add user interface elements
                append(entryDescription);
                append (entryLatitude);
                append(entryLongitude);
                append(entryTimeZone);
                append(entryAngle);

                //Open entry store
                closeEntryStore();
                try {
                    // Opened with createIfNecessary true, so editing an empty slot creates its
                    // store. This entryStore is the one that Save writes and Delete removes.
                    entryStore = RecordStore.openRecordStore("z" + Integer.toString(menuList.getSelectedIndex() + 1), true);
                    try {
                        data = entryStore.getRecord(1);
                    } catch (InvalidRecordIDException e) {}
                    // The row text, not the store contents, decides whether the editor is filled
                    // from the record or cleared.
                    if (menuList.getString(menuList.getSelectedIndex()) != "Пусто") {
                        //Convert bytes to string
                        text = new String(data, "UTF-8");
                        //Separate string on 5 entries
                        for (subIndex = 0; subIndex < 5; subIndex++) {
                            // Five-way split in Save's order: description, latitude, longitude,
                            // time zone, angle. With four commas the fifth pass finds none and
                            // breaks on the last part.
                            index = text.indexOf(",");
                            if (index < 0) {
                                parts[subIndex] = text;
                                break;
                            }
                            parts[subIndex] = text.substring(0, index);
                            text = text.substring(index + 1, text.length());
                        }
                        parts[subIndex] = text;
                        //Load UI text fields
                        entryDescription.setString(parts[0]);
                        parts[0] = "";
                        entryLatitude.setString(parts[1]);
                        parts[1] = "";
                        entryLongitude.setString(parts[2]);
                        parts[2] = "";
                        entryTimeZone.setString(parts[3]);
                        parts[3] = "";
                        entryAngle.setString(parts[4]);
                        parts[4] = "";
                    } else {
                        entryDescription.setString("");
                        entryLatitude.setString("");
                        entryLongitude.setString("");
                        entryTimeZone.setString("");
                        entryAngle.setString("");
                    }
                } catch (Exception e) {}
            }
            // Both branches end with the form on screen, either as the rebuilt input screen or as
            // the editor.
            app.display.setCurrent(this);
        }
        if (c == app.SaveCommand) {
            // The list is shown next, so the title is set to the value Back expects while the list
            // is up.
            setTitle("Закладки");
            // The comma separates the five parts, so none may stay in the description.
            entryDescription.setString(entryDescription.getString().replace(',', ';'));
            //Build string
            text = entryDescription.getString() + "," + entryLatitude.getString() + "," + entryLongitude.getString() + "," + entryTimeZone.getString() + "," + entryAngle.getString();
            try {
                data = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException error) {
                error.printStackTrace();
            }
            try {
                // Writes record 1 of the store opened by edit. The first save to a new store adds
                // the record, and later saves overwrite it.
                if (entryStore.getNumRecords() <= 0) {
                    //Add new and only store record
                    entryStore.addRecord(data, 0, data.length);
                } else {
                    //Replace first and only store record
                    entryStore.setRecord(1, data, 0, data.length);
                }
            } catch (Exception e) {}
            //Change menu title from 1st entry
            menuList.set(menuList.getSelectedIndex(), entryDescription.getString(), null);
            // The editor is cleared after the row is relabelled, so the values now live only in
            // the store and on the row.
            entryDescription.setString("");
            entryLatitude.setString("");
            entryLongitude.setString("");
            entryTimeZone.setString("");
            entryAngle.setString("");
            app.display.setCurrent(menuList);
        }
        if (c == deleteCommand) {
            // As with Save, the list is shown next, so the title becomes "Закладки".
            setTitle("Закладки");
            if (entryStore != null) {
                try {
                    // The store is closed before it is deleted, because RMS refuses to delete a
                    // store that this suite still has open. entryStore is nulled so no later call
                    // uses the deleted store.
                    entryStore.closeRecordStore();
                    entryStore = null;
                    RecordStore.deleteRecordStore("z" + Integer.toString(menuList.getSelectedIndex() + 1));
                } catch (Exception e) {}
            }
            // The row returns to "Пусто", which makes edit clear the fields and makes select
            // ignore the row.
            menuList.set(menuList.getSelectedIndex(), "Пусто", null);
            entryDescription.setString("");
            entryLatitude.setString("");
            entryLongitude.setString("");
            entryTimeZone.setString("");
            entryAngle.setString("");
            app.display.setCurrent(menuList);
        }
        if (c == List.SELECT_COMMAND) {
            // Selecting a row still labelled "Пусто" does nothing, and the list stays shown.
            if (menuList.getString(menuList.getSelectedIndex()) != "Пусто") {
                setTitle("Солнце, данные");
                for (index = size() - 1; index >= 0; index--) {
                    delete(index);
                }
                buildScreen();
                
                //Open entry store
                closeEntryStore();
                try {
                    // createIfNecessary is true here as well, so selecting a row opens or creates
                    // its store and leaves it in entryStore.
                    entryStore = RecordStore.openRecordStore("z" + Integer.toString(menuList.getSelectedIndex() + 1), true);
                    try {
                        data = entryStore.getRecord(1);
                    } catch (InvalidRecordIDException e) {}
                    // When data is null, the input fields keep their current values.
                    if (data != null) {
                        //Convert bytes to string
                        text = new String(data, "UTF-8");
                        //Separate string on entries
                        for (subIndex = 0; subIndex < 5; subIndex++) {
                            index = text.indexOf(",");
                            if (index < 0) {
                                parts[subIndex] = text;
                                break;
                            }
                            parts[subIndex] = text.substring(0, index);
                            text = text.substring(index + 1, text.length());
                        }
                        parts[subIndex] = text;
                        //Load UI text fields
                        latitudeField.setString(parts[1]);
                        parts[1] = "";
                        longitudeField.setString(parts[2]);
                        parts[2] = "";
                        timeZoneField.setString(parts[3]);
                        parts[3] = "";
                        angleField.setString(parts[4]);
                        parts[4] = "";
                    }
                } catch (Exception e) {}
                // The input screen comes back with the bookmark's coordinates, zone and heading,
                // ready for Solve.
                app.display.setCurrent(this);
            }
        }
        if (c == app.SolveCommand) {
            // Results are appended to this same form under the title "Решение". Solve and
            // Bookmarks are removed, so only Back and Exit remain until Back rebuilds the input
            // screen.
            setTitle("Решение");
            removeCommand(app.SolveCommand);
            removeCommand(bookmarksCommand);
            // Any exception from parsing or from the math ends the whole run in the catch at the
            // end. That catch appends an error message after whatever results were already shown.
            try {
                //Clear result form
                for (index = size() - 1; index >= 0; index--) {
                    delete(index);
                }
                FixedDecimal currentValue;
                FixedDecimal previousValue;
                FixedDecimal latitude;
                FixedDecimal longitude;
                FixedDecimal year;
                FixedDecimal month;
                FixedDecimal day;
                FixedDecimal timeZone;
                //
                latitude = GeodeticMath.parseAngle(latitudeField.getString());
                longitude = GeodeticMath.parseAngle(longitudeField.getString());
                year = FixedDecimal.parse(yearField.getString(), 10);
                month = FixedDecimal.parse(monthField.getString(), 10);
                day = FixedDecimal.parse(dayField.getString(), 10);
                timeZone = FixedDecimal.ZERO;
                if (timeZoneField.getString().length() != 0) {
                    timeZone = FixedDecimal.parse(timeZoneField.getString(), 10);
                }
                //Convert hh.mm time zone to decimal hours
                FixedDecimal timeZoneHours = FixedDecimal.integerPart(timeZone);
                FixedDecimal timeZoneFraction = FixedDecimal.fractionalPart(timeZone);
                // hh.mm becomes decimal hours by scaling the minutes. For 5.30 the fraction 0.30 /
                // 6 * 10 gives 0.5, so the zone is 5.5 hours.
                timeZoneHours = timeZoneHours.add(timeZoneFraction.divide(6L).multiply(10L));
                // The value 48 marks that no sunrise has been found. A found sunrise replaces it
                // with an hour from 0 to 23, and a missing sunset sets it back. The day length is
                // computed and shown only while it is under 25.
                dayHours = 48;

                //Dawn: altitude rises above -6 degrees
                altitudeOffset = new FixedDecimal(6L);
                // Altitude plus 6 is zero exactly when the sun is 6 degrees below the horizon.
                // Every scan in this step looks for a sign change of this shifted value.
                currentValue = sunAltitude(longitude, latitude, year, month, day, FixedDecimal.ZERO, FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                currentValue = currentValue.add(altitudeOffset);
                previousValue = currentValue;
                //Start on the previous day if already above at midnight
                if (currentValue.greaterThan(FixedDecimal.ZERO)) {
                    // If the shifted value is already positive at local midnight, the scan starts
                    // at hour -13 so that the rising crossing before midnight can be found. second
                    // only carries that start hour into the loop.
                    second = -13;
                } else {
                    second = 0;
                }
                // previousValue still holds the midnight value on the first pass. When the start
                // is -13 that value is positive, so the first pass cannot break.
                for (hour = second; hour < 24; hour++) {
                    currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    currentValue = currentValue.add(altitudeOffset);
                    // index and subIndex code the signs of the current and previous samples as -1
                    // or 1. An exact zero then overrides either code with 0.
                    if (currentValue.lessThan(FixedDecimal.ZERO)) {
                        index = -1;
                    } else {
                        index = 1;
                    }
                    if (previousValue.lessThan(FixedDecimal.ZERO)) {
                        subIndex = -1;
                    } else {
                        subIndex = 1;
                    }
                    if (currentValue.equalTo(FixedDecimal.ZERO)) {
                        index = 0;
                    }
                    if (previousValue.equalTo(FixedDecimal.ZERO)) {
                        subIndex = 0;
                    }
                    // index above subIndex means the value went up across zero: from negative to
                    // zero or positive, or from zero to positive. For previous -0.4 and current
                    // 1.2 the codes are -1 and 1, so the loop stops at that hour.
                    if (index > subIndex) {
                        break;
                    }
                    previousValue = currentValue;
                }
                // hour stays below 24 only if the loop broke. Otherwise no dawn line is printed.
                if (hour < 24) {
                    // The crossing lies between the hour before the break and the break hour. The
                    // minute scan therefore restarts from hour - 1, with its own previous sample
                    // taken at minute 0.
                    hour = hour - 1;
                    previousValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    previousValue = previousValue.add(altitudeOffset);
                    for (minute = 0; minute < 60; minute++) {
                        currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                        currentValue = currentValue.add(altitudeOffset);
                        if (currentValue.lessThan(FixedDecimal.ZERO)) {
                            index = -1;
                        } else {
                            index = 1;
                        }
                        if (previousValue.lessThan(FixedDecimal.ZERO)) {
                            subIndex = -1;
                        } else {
                            subIndex = 1;
                        }
                        if (currentValue.equalTo(FixedDecimal.ZERO)) {
                            index = 0;
                        }
                        if (previousValue.equalTo(FixedDecimal.ZERO)) {
                            subIndex = 0;
                        }
                        if (index > subIndex) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    // Same step back for seconds. A break at minute 42 makes the second scan cover
                    // minute 41. If that scan then breaks at second 17 in hour 5, the result is
                    // 5:41:17, the first sampled second at or past the crossing.
                    minute = minute - 1;
                    previousValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                    previousValue = previousValue.add(altitudeOffset);
                    for (second = 0; second < 60; second++) {
                        currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours);
                        currentValue = currentValue.add(altitudeOffset);
                        if (currentValue.lessThan(FixedDecimal.ZERO)) {
                            index = -1;
                        } else {
                            index = 1;
                        }
                        if (previousValue.lessThan(FixedDecimal.ZERO)) {
                            subIndex = -1;
                        } else {
                            subIndex = 1;
                        }
                        if (currentValue.equalTo(FixedDecimal.ZERO)) {
                            index = 0;
                        }
                        if (previousValue.equalTo(FixedDecimal.ZERO)) {
                            subIndex = 0;
                        }
                        if (index > subIndex) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    // If a scan runs to 60 without breaking, the value is carried upward. Second
                    // 60 becomes the next minute at second 0, and minute 60 becomes the next hour.
                    if (second > 59) {
                        minute = minute + 1;
                        second = 0;
                    }
                    if (minute > 59) {
                        hour = hour + 1;
                        minute = 0;
                    }
                    // Hours from the -13 start or from past midnight are folded into 0..23 for
                    // display. Hour -2 prints as 22, the evening before the date entered.
                    if (hour > 23) {
                        hour = hour - 24;
                    }
                    if (hour < 0) {
                        hour = hour + 24;
                    }
                    //Show result
                    append("Рассвет=" + Integer.toString(hour) + ":" + (minute < 10 ? "0" : "") + Integer.toString(minute) + ":" + (second < 10 ? "0" : "") + Integer.toString(second) + ",");
                }

                //Sunrise
                altitudeOffset = new FixedDecimal(855278L, -6L);
                // Sunrise uses a different offset from dawn's 6, and the sunset search below uses
                // the same one.
                currentValue = sunAltitude(longitude, latitude, year, month, day, FixedDecimal.ZERO, FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                currentValue = currentValue.add(altitudeOffset);
                previousValue = currentValue;
                //Start on the previous day if already above at midnight
                if (currentValue.greaterThan(FixedDecimal.ZERO)) {
                    second = -13;
                } else {
                    second = 0;
                }
                for (hour = second; hour < 24; hour++) {
                    currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    currentValue = currentValue.add(altitudeOffset);
                    if (currentValue.lessThan(FixedDecimal.ZERO)) {
                        index = -1;
                    } else {
                        index = 1;
                    }
                    if (previousValue.lessThan(FixedDecimal.ZERO)) {
                        subIndex = -1;
                    } else {
                        subIndex = 1;
                    }
                    if (currentValue.equalTo(FixedDecimal.ZERO)) {
                        index = 0;
                    }
                    if (previousValue.equalTo(FixedDecimal.ZERO)) {
                        subIndex = 0;
                    }
                    if (index > subIndex) {
                        break;
                    }
                    previousValue = currentValue;
                }
                if (hour < 24) { //Sun rises
                    // Refinement mirrors the dawn scan: step back one hour, scan minutes, step
                    // back one minute, scan seconds.
                    hour = hour - 1;
                    previousValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    previousValue = previousValue.add(altitudeOffset);
                    for (minute = 0; minute < 60; minute++) {
                        currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                        currentValue = currentValue.add(altitudeOffset);
                        if (currentValue.lessThan(FixedDecimal.ZERO)) {
                            index = -1;
                        } else {
                            index = 1;
                        }
                        if (previousValue.lessThan(FixedDecimal.ZERO)) {
                            subIndex = -1;
                        } else {
                            subIndex = 1;
                        }
                        if (currentValue.equalTo(FixedDecimal.ZERO)) {
                            index = 0;
                        }
                        if (previousValue.equalTo(FixedDecimal.ZERO)) {
                            subIndex = 0;
                        }
                        if (index > subIndex) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    minute = minute - 1;
                    previousValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                    previousValue = previousValue.add(altitudeOffset);
                    // Break rules and carries match the dawn scan, so a sunrise time means the
                    // first second at which the shifted altitude stops being negative.
                    for (second = 0; second < 60; second++) {
                        currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours);
                        currentValue = currentValue.add(altitudeOffset);
                        if (currentValue.lessThan(FixedDecimal.ZERO)) {
                            index = -1;
                        } else {
                            index = 1;
                        }
                        if (previousValue.lessThan(FixedDecimal.ZERO)) {
                            subIndex = -1;
                        } else {
                            subIndex = 1;
                        }
                        if (currentValue.equalTo(FixedDecimal.ZERO)) {
                            index = 0;
                        }
                        if (previousValue.equalTo(FixedDecimal.ZERO)) {
                            subIndex = 0;
                        }
                        if (index > subIndex) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    if (second > 59) {
                        minute = minute + 1;
                        second = 0;
                    }
                    if (minute > 59) {
                        hour = hour + 1;
                        minute = 0;
                    }
                    if (hour > 23) {
                        hour = hour - 24;
                    }
                    if (hour < 0) {
                        hour = hour + 24;
                    }
                    //Show result
                    append("Восход=" + Integer.toString(hour) + ":" + (minute < 10 ? "0" : "") + Integer.toString(minute) + ":" + (second < 10 ? "0" : "") + Integer.toString(second) + ", A=" + FixedDecimal.round(sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours), 0).toString() + "°,");
                    //Remember sunrise for day length
                    dayHours = hour;
                    // The sunrise time is stored after the wrap into 0..23. Sunset later subtracts
                    // it from its own time to get the day length.
                    dayMinutes = minute;
                    daySeconds = second;
                } else { //No sunrise
                    // currentValue is the last hourly sample, at hour 23. The polar-day or
                    // polar-night label is chosen from the sign of that single sample.
                    append("Восхода нет, " + (currentValue.greaterThan(FixedDecimal.ZERO) ? "полярный день, " : "полярная ночь,"));
                }

                //Sunset
                altitudeOffset = new FixedDecimal(855278L, -6L);
                // Sunset and darkness start at midnight with no -13 shift and run to hour 36, so a
                // crossing after midnight of the next day is still found.
                currentValue = sunAltitude(longitude, latitude, year, month, day, FixedDecimal.ZERO, FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                currentValue = currentValue.add(altitudeOffset);
                previousValue = currentValue;
                for (hour = 0; hour < 37; hour++) {
                    currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    currentValue = currentValue.add(altitudeOffset);
                    if (currentValue.lessThan(FixedDecimal.ZERO)) {
                        index = -1;
                    } else {
                        index = 1;
                    }
                    if (previousValue.lessThan(FixedDecimal.ZERO)) {
                        subIndex = -1;
                    } else {
                        subIndex = 1;
                    }
                    if (currentValue.equalTo(FixedDecimal.ZERO)) {
                        index = 0;
                    }
                    if (previousValue.equalTo(FixedDecimal.ZERO)) {
                        subIndex = 0;
                    }
                    // The test is reversed here: index below subIndex stops on a fall across zero,
                    // for example previous 0.7 and current -0.2.
                    if (index < subIndex) {
                        break;
                    }
                    previousValue = currentValue;
                }
                if (hour < 37) { //Sun sets
                    hour = hour - 1;
                    previousValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    previousValue = previousValue.add(altitudeOffset);
                    // The minute and second scans use the same falling test, so the result is the
                    // first sampled second at or below the shifted horizon.
                    for (minute = 0; minute < 60; minute++) {
                        currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                        currentValue = currentValue.add(altitudeOffset);
                        if (currentValue.lessThan(FixedDecimal.ZERO)) {
                            index = -1;
                        } else {
                            index = 1;
                        }
                        if (previousValue.lessThan(FixedDecimal.ZERO)) {
                            subIndex = -1;
                        } else {
                            subIndex = 1;
                        }
                        if (currentValue.equalTo(FixedDecimal.ZERO)) {
                            index = 0;
                        }
                        if (previousValue.equalTo(FixedDecimal.ZERO)) {
                            subIndex = 0;
                        }
                        if (index < subIndex) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    minute = minute - 1;
                    previousValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                    previousValue = previousValue.add(altitudeOffset);
                    for (second = 0; second < 60; second++) {
                        currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours);
                        currentValue = currentValue.add(altitudeOffset);
                        if (currentValue.lessThan(FixedDecimal.ZERO)) {
                            index = -1;
                        } else {
                            index = 1;
                        }
                        if (previousValue.lessThan(FixedDecimal.ZERO)) {
                            subIndex = -1;
                        } else {
                            subIndex = 1;
                        }
                        if (currentValue.equalTo(FixedDecimal.ZERO)) {
                            index = 0;
                        }
                        if (previousValue.equalTo(FixedDecimal.ZERO)) {
                            subIndex = 0;
                        }
                        if (index < subIndex) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    if (second > 59) {
                        minute = minute + 1;
                        second = 0;
                    }
                    if (minute > 59) {
                        hour = hour + 1;
                        minute = 0;
                    }
                    // A sunset found after midnight, say 25:10:00, prints as 1:10:00.
                    if (hour > 23) {
                        hour = hour - 24;
                    }
                    if (hour < 0) {
                        hour = hour + 24;
                    }
                    //Show result
                    append("Заход=" + Integer.toString(hour) + ":" + (minute < 10 ? "0" : "") + Integer.toString(minute) + ":" + (second < 10 ? "0" : "") + Integer.toString(second) + ", A=" + FixedDecimal.round(sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours), 0).toString() + "°,");
                    //Difference between sunrise and sunset, when there was a sunrise
                    if (dayHours < 25) {
                    // Day length is sunset minus sunrise with borrows. For 5:41:17 and 20:12:05
                    // the raw parts are 15, -29 and -12. The seconds borrow to 48 and the minutes
                    // to 30, and the hours drop to 14, giving 14:30:48.
                    dayHours = hour - dayHours;
                    dayMinutes = minute - dayMinutes;
                    daySeconds = second - daySeconds;
                    if (daySeconds < 0) {
                        dayMinutes = dayMinutes - 1;
                        daySeconds = daySeconds + 60;
                    }
                    if (dayMinutes < 0) {
                        dayHours = dayHours - 1;
                        dayMinutes = dayMinutes + 60;
                    }
                    if (dayHours > 23) {
                        dayHours = dayHours - 24;
                    }
                    // This fold covers a sunset printed after midnight: sunrise 3:00:00 and sunset
                    // 1:10:00 give -2 hours, which becomes 22:10:00.
                    if (dayHours < 0) {
                        dayHours = dayHours + 24;
                    }
                    }
                } else { //No sunset
                    // With no sunset the flag is set back to 48, so no day length is shown even if
                    // a sunrise was found.
                    dayHours = 48;
                    append("Захода нет, " + (currentValue.greaterThan(FixedDecimal.ZERO) ? "полярный день, " : "полярная ночь,"));
                }

                //Darkness: altitude falls below -6 degrees
                altitudeOffset = new FixedDecimal(6L);
                // Darkness reuses dawn's offset of 6 but looks for the falling crossing, over the
                // same 0..36 hours as sunset.
                previousValue = sunAltitude(longitude, latitude, year, month, day, FixedDecimal.ZERO, FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                previousValue = previousValue.add(altitudeOffset);
                for (hour = 0; hour < 37; hour++) {
                    currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    currentValue = currentValue.add(altitudeOffset);
                    if (currentValue.lessThan(FixedDecimal.ZERO)) {
                        index = -1;
                    } else {
                        index = 1;
                    }
                    if (previousValue.lessThan(FixedDecimal.ZERO)) {
                        subIndex = -1;
                    } else {
                        subIndex = 1;
                    }
                    if (currentValue.equalTo(FixedDecimal.ZERO)) {
                        index = 0;
                    }
                    if (previousValue.equalTo(FixedDecimal.ZERO)) {
                        subIndex = 0;
                    }
                    if (index < subIndex) {
                        break;
                    }
                    previousValue = currentValue;
                }
                // Unlike sunrise and sunset, a missing darkness crossing adds no line.
                if (hour < 37) {
                    hour = hour - 1;
                    previousValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    previousValue = previousValue.add(altitudeOffset);
                    for (minute = 0; minute < 60; minute++) {
                        currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                        currentValue = currentValue.add(altitudeOffset);
                        if (currentValue.lessThan(FixedDecimal.ZERO)) {
                            index = -1;
                        } else {
                            index = 1;
                        }
                        if (previousValue.lessThan(FixedDecimal.ZERO)) {
                            subIndex = -1;
                        } else {
                            subIndex = 1;
                        }
                        if (currentValue.equalTo(FixedDecimal.ZERO)) {
                            index = 0;
                        }
                        if (previousValue.equalTo(FixedDecimal.ZERO)) {
                            subIndex = 0;
                        }
                        if (index < subIndex) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    minute = minute - 1;
                    previousValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                    previousValue = previousValue.add(altitudeOffset);
                    for (second = 0; second < 60; second++) {
                        currentValue = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours);
                        currentValue = currentValue.add(altitudeOffset);
                        if (currentValue.lessThan(FixedDecimal.ZERO)) {
                            index = -1;
                        } else {
                            index = 1;
                        }
                        if (previousValue.lessThan(FixedDecimal.ZERO)) {
                            subIndex = -1;
                        } else {
                            subIndex = 1;
                        }
                        if (currentValue.equalTo(FixedDecimal.ZERO)) {
                            index = 0;
                        }
                        if (previousValue.equalTo(FixedDecimal.ZERO)) {
                            subIndex = 0;
                        }
                        if (index < subIndex) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    if (second > 59) {
                        minute = minute + 1;
                        second = 0;
                    }
                    if (minute > 59) {
                        hour = hour + 1;
                        minute = 0;
                    }
                    if (hour > 23) {
                        hour = hour - 24;
                    }
                    if (hour < 0) {
                        hour = hour + 24;
                    }
                    //Show result
                    append("Темнота=" + Integer.toString(hour) + ":" + (minute < 10 ? "0" : "") + Integer.toString(minute) + ":" + (second < 10 ? "0" : "") + Integer.toString(second) + ",");
                }
                //Day length
                if (dayHours < 25) {
                    // This is reached only when both sunrise and sunset were found. By then
                    // dayHours has been turned from the sunrise hour into the length.
                    append("День=" + Integer.toString(dayHours) + ":" + (dayMinutes < 10 ? "0" : "") + Integer.toString(dayMinutes) + ":" + (daySeconds < 10 ? "0" : "") + Integer.toString(daySeconds) + ",");
                }
                
                //ИКПОС: sun azimuth within the runway heading -15..+15 degrees
                if (angleField.getString().length() != 0) {
                    // index becomes the heading minus 15, wrapped into 0..359. Heading 10 gives
                    // 355 and heading 90 gives 75.
                    index = Integer.parseInt(angleField.getString()) - 15;
                    if (index < 0) {
                        index = index + 360;
                    }
                    //Hours
                    previousValue = sunAzimuth(longitude, latitude, year, month, day, FixedDecimal.ZERO, FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    // Finds the first hour when the azimuth passes index going up. Besides a plain
                    // crossing, two tests cover the wrap from near 360 to near 0. One handles a
                    // low index that the new value is already past, and the other a high index
                    // that the old value had not yet reached.
                    for (hour = 0; hour < 37; hour++) {
                        currentValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                        // Plain case: with index 75, previous 60 and current 100 count as passing
                        // 75.
                        if (currentValue.greaterThan(index) && previousValue.lessThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index < 90 && previousValue.greaterThan(270L) && currentValue.greaterThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index > 270 && previousValue.greaterThan(270L) && previousValue.lessThan(index)) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    // Steps back one hour and refines by minutes and then seconds, using the same
                    // three tests.
                    hour = hour - 1;
                    previousValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    //Minutes
                    for (minute = 0; minute < 60; minute++) {
                        currentValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                        if (currentValue.greaterThan(index) && previousValue.lessThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index < 90 && previousValue.greaterThan(270L) && currentValue.greaterThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index > 270 && previousValue.greaterThan(270L) && previousValue.lessThan(index)) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    // Steps back one minute so the second scan covers the minute in which the
                    // azimuth reached index.
                    minute = minute - 1;
                    previousValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                    //Seconds
                    for (second = 0; second < 60; second++) {
                        currentValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours);
                        if (currentValue.greaterThan(index) && previousValue.lessThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index < 90 && previousValue.greaterThan(270L) && currentValue.greaterThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index > 270 && previousValue.greaterThan(270L) && previousValue.lessThan(index)) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    // Same carries and hour fold as the altitude scans, so the start time prints
                    // within 0..23.
                    if (second > 59) {
                        minute = minute + 1;
                        second = 0;
                    }
                    if (minute > 59) {
                        hour = hour + 1;
                        minute = 0;
                    }
                    if (hour > 23) {
                        hour = hour - 24;
                    }
                    if (hour < 0) {
                        hour = hour + 24;
                    }
                    // Altitude at the moment the azimuth enters the band, kept for the mean
                    // height.
                    FixedDecimal startAltitude = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours);
                    text = "В створе ВПП c " + Integer.toString(hour) + ":" + (minute < 10 ? "0" : "") + Integer.toString(minute) + ":" + (second < 10 ? "0" : "") + Integer.toString(second);
                    // The end of the band is heading plus 15. index moves up by 30 and wraps past
                    // 359, so 355 becomes 25.
                    index = index + 30;
                    if (index > 359) {
                        index = index - 360;
                    }
                    //Hours
                    previousValue = sunAzimuth(longitude, latitude, year, month, day, FixedDecimal.ZERO, FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    // The end time comes from a fresh scan starting at midnight, independent of
                    // the start time found above.
                    for (hour = 0; hour < 37; hour++) {
                        currentValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                        if (currentValue.greaterThan(index) && previousValue.lessThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index < 90 && previousValue.greaterThan(270L) && currentValue.greaterThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index > 270 && previousValue.greaterThan(270L) && previousValue.lessThan(index)) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    hour = hour - 1;
                    previousValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), FixedDecimal.ZERO, FixedDecimal.ZERO, timeZoneHours);
                    //Minutes
                    for (minute = 0; minute < 60; minute++) {
                        currentValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                        if (currentValue.greaterThan(index) && previousValue.lessThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index < 90 && previousValue.greaterThan(270L) && currentValue.greaterThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index > 270 && previousValue.greaterThan(270L) && previousValue.lessThan(index)) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    minute = minute - 1;
                    previousValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), FixedDecimal.ZERO, timeZoneHours);
                    //Seconds
                    for (second = 0; second < 60; second++) {
                        currentValue = sunAzimuth(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours);
                        if (currentValue.greaterThan(index) && previousValue.lessThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index < 90 && previousValue.greaterThan(270L) && currentValue.greaterThan(index)) {
                            break;
                        } else if (currentValue.lessThan(90L) && index > 270 && previousValue.greaterThan(270L) && previousValue.lessThan(index)) {
                            break;
                        }
                        previousValue = currentValue;
                    }
                    if (second > 59) {
                        minute = minute + 1;
                        second = 0;
                    }
                    if (minute > 59) {
                        hour = hour + 1;
                        minute = 0;
                    }
                    if (hour > 23) {
                        hour = hour - 24;
                    }
                    if (hour < 0) {
                        hour = hour + 24;
                    }
                    // Altitude at the moment the azimuth leaves the band.
                    FixedDecimal endAltitude = sunAltitude(longitude, latitude, year, month, day, new FixedDecimal(hour), new FixedDecimal(minute), new FixedDecimal(second), timeZoneHours);
                    //Show ikpos result with mean altitude
                    text = text + " по " + Integer.toString(hour) + ":" + (minute < 10 ? "0" : "") + Integer.toString(minute) + ":" + (second < 10 ? "0" : "") + Integer.toString(second) + ", Нср=" + FixedDecimal.round(startAltitude.add(endAltitude).divide(2L), 0).toString() + "°.";
                    // The line shows the start and end times and Нср, the rounded mean of the two
                    // altitudes; 20 and 30 degrees give 25.
                    append(text);
                }
            } catch (Exception e) {append("Ошибка! Проверьте исходные данные.");}
        }
    }
}

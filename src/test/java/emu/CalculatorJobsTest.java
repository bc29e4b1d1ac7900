/*
 * Drives the jobs of the Калькулятор menu in a running program through the harness. Each test
 * types labelled values, fires commands by label and checks the shown text, the form title or list
 * entries. Several tests check state kept between visits: accumulated sums, settings minutes,
 * timer marks, sun inputs and bookmarks. Others check values handed from one form to another with
 * Передать. setUp leaves each test inside the Калькулятор menu, and tearDown destroys the program
 * instance.
 */
package emu;

import static org.junit.Assert.assertEquals;
import static emu.MidletHarness.ERR;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 36-44 of the "Калькулятор" menu; expected figures worked out by hand / independent formulas. */
public class CalculatorJobsTest {
    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = MidletHarness.startAtMenu();
        h.select("Калькулятор");
    }

    @After
    public void tearDown() throws Exception {
        h.destroy();
    }

    /**
     * On failure the message carries the whole shown text, so a mismatch shows what the form
     * actually printed.
     */
    private void has(String part) throws Exception {
        String t = h.text();
        assertTrue("expected '" + part + "' in:\n" + t, t.contains(part));
    }

    /**
     * Returns the first capture group of the first match in the shown text as a double, for
     * results compared with a tolerance rather than as text.
     */
    private double number(String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(h.text());
        assertTrue(regex + " in " + h.text(), m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void flightEarnings() throws Exception {
        h.select("Время,деньги");
        h.type("Часы", "1", "Минуты", "30", "Полетов", "2", "Денег за лет.час", "1000");
        // 1 h 30 min at 1000 per flight hour gives 1500; the flight count is added on its own.
        h.fire("Прибавить");
        has("Полетов = 2\nВремя = 1:30\nДенег = 1500");
        h.type("Минуты", "45", "Полетов", "1");
        h.fire("Прибавить");  // 1.5 h + 0.75 h, money per hour kept
        has("Полетов = 3\nВремя = 2:15\nДенег = 2250");
        h.type("Часы", "1", "Полетов", "1");
        // Subtracting 1 h and 1 flight from 2:15 and 3 flights leaves 1:15, 2 flights and 1250.
        h.fire("Отнять");
        has("Полетов = 2\nВремя = 1:15\nДенег = 1250");
        h.type("Часы", "2", "Полетов", "4");
        h.fire("Разделить");  // Множитель/Частное empty: nothing to divide by
        has(ERR);
    }

    @Test
    public void flightLog() throws Exception {
        h.select("Летная книжка");
        h.type("Общий, Полетов", "1", "Общий, Часы", "1", "Общий, Минуты", "30", "Шторка, Минуты", "20");
        h.fire("Прибавить");
        has("День: Полетов=1, Общий=1:30, Шторка=0:20");
        h.fire("Данные");
        // Choice index 1 of Время суток books the next entry as night; the Итого line sums both
        // entries: 3 flights, 1:30 + 0:45.
        h.choose("Время суток", 1);
        h.type("Общий, Полетов", "2", "Общий, Минуты", "45", "Заходов по сис-ме", "3");
        h.fire("Прибавить");
        has("Ночь: Полетов=2, Общий=0:45, Шторка=0:00");
        has("Итого: Полетов=3, Общий=2:15, Шторка=0:20, СМУ=0:00, Облака=0:00, Заходов=3");
    }

    @Test
    public void routeMinutesKept() throws Exception {
        h.select("Клеточный налет");
        h.fire("Настройки");
        // Sets the minutes per circle in the settings screen used by the calculation.
        h.type("Круг, мин.", "10");
        h.fire("Назад");
        h.type("Круги", "2", "Зоны", "1");
        h.fire("Расчет");  // 2*10 + 1*40 = 60 min
        // The title shows the flight count and total time: 2 circles plus 1 zone make 3 flights.
        assertEquals("3п., 1:00", h.form().getTitle());
        h.fire("Назад");   // saves the minutes
        h.select("Клеточный налет");
        h.type("Круги", "3", "Маршруты", "1");
        h.fire("Расчет");  // 3*10 + 75 = 105 min
        // 3 circles plus 1 route make 4 flights, using the circle minutes kept from the earlier
        // visit.
        assertEquals("4п., 1:45", h.form().getTitle());
        h.fire("Настройки");
        has("Круг, мин.=10");
        // An emptied circle length counts as 0 minutes here, not as an error.
        h.type("Круг, мин.", "");
        h.fire("Назад");
        h.fire("Расчет");  // 3*0 + 75 = 75 min
        assertEquals("4п., 1:15", h.form().getTitle());
    }

    /**
     * clear() zeroes seconds and milliseconds, so a date read back from a DateField can be
     * compared exactly with a value built here.
     */
    private Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 20, hour, minute, 0);
        return c.getTime();
    }

    @Test
    public void flightTimerKept() throws Exception {
        h.select("Хронометраж");
        // engine start, takeoff, landing, engine stop (MicroEmulator's DateField reports no label)
        int[][] marks = { { 9, 45 }, { 10, 0 }, { 11, 30 }, { 11, 40 } };
        // The fields are set by position (engine start, takeoff, landing, engine stop) because
        // they are found by index, not by label.
        for (int i = 0; i < 4; i++) {
            ((DateField) h.form().get(i)).setDate(at(marks[i][0], marks[i][1]));
        }
        h.fire("Расчет");
        // Takeoff 10:00 to landing 11:30 is 1:30; the 15 minutes before takeoff plus the 10 after
        // landing make 0:25 on the ground.
        String result = "Время полета = 1:30\nРД на земле = 0:25";
        has(result);
        h.fire("Назад");
        h.select("Хронометраж");
        // After leaving and reopening, both the result and the takeoff mark must still be there.
        has(result);
        assertEquals(at(10, 0), ((DateField) h.form().get(1)).getDate());
    }

    @Test
    public void sunDataAndBookmarks() throws Exception {
        h.select("Солнце");
        // Coordinates are entered as degrees.minutes, so 55.45 means 55°45'.
        h.type("День", "20", "Месяц", "3", "Год", "2024", "Широта,сш+,юш-,гг.мм", "55.45",
                "Долгота,вд+,зд-,гг.мм", "37.37", "Часовой пояс,чч.мм", "3", "ИКпос", "90");
        h.fire("Расчет");
        has("Рассвет=5:54:11,");
        has("Восход=6:30:51, A=89°,");
        has("Заход=18:44:09, A=272°,");
        has("Темнота=19:20:58,");
        has("День=12:13:18,");
        has("В створе ВПП c 5:25:08 по 7:48:53");
        h.fire("Назад");
        h.fire("Закладки");
        ((List) h.current()).setSelectedIndex(1, true);
        h.fire("Изменить");
        h.type("Описание", "Пулково, 28", "Широта, сш+, юш-", "59.48", "Долгота, вд+, зд-", "30.16",
                "Часовой пояс", "3", "ИКпос", "100");
        h.fire("Сохранить");
        assertEquals("Пулково; 28", ((List) h.current()).getString(1));   // the comma separates the record
        ((List) h.current()).setSelectedIndex(2, true);
        h.fire("Изменить");
        h.fire("Назад");   // slot 3 now has a store but no record
        h.fire("Назад");
        h.fire("Назад");   // leaves the form, the input is saved
        h.select("Солнце");
        // The input typed before visiting the bookmarks is restored on reopening.
        has("Широта,сш+,юш-,гг.мм=55.45");
        h.fire("Закладки");
        // Slot index 2 was opened but never saved, so it is listed as Пусто.
        assertEquals("Пусто", ((List) h.current()).getString(2));
        h.select("Пулково; 28");
        // Choosing a saved bookmark fills the latitude, longitude, time zone and runway course
        // fields.
        has("Широта,сш+,юш-,гг.мм=59.48\nДолгота,вд+,зд-,гг.мм=30.16\nЧасовой пояс,чч.мм=3\nИКпос=100");
        h.type("День", "22", "Месяц", "7", "Широта,сш+,юш-,гг.мм", "69.00", "Долгота,вд+,зд-,гг.мм", "33.05");
        h.fire("Расчет");
        // At 69° north on 22 July the sun does not set, so sunrise and day length are replaced by
        // a text line.
        has("Восхода нет, полярный день");
        assertTrue(h.text(), !h.text().contains("День="));   // no sunrise: no day length
        h.fire("Назад");
        h.type("Широта,сш+,юш-,гг.мм", "5x");
        h.fire("Расчет");
        has(ERR);
    }

    @Test
    public void sunSettingsNeverSaved() throws Exception {
        h.select("Солнце");
        h.fire("Закладки");
        h.fire("Изменить");
        h.type("Описание", "Пулково", "Широта, сш+, юш-", "59.48");
        h.fire("Сохранить");
        h.fire("Назад");
        h.fire("Назад");
        RecordStore.deleteRecordStore("Sun");   // as when the program ended without Назад or Выход
        h.select("Солнце");
        has("Широта,сш+,юш-,гг.мм=\n");
    }

    @Test
    public void sunMeeting() throws Exception {
        h.fire("Назад");
        h.select("Настройки");
        // Speed unit index 2 makes the W field take knots, as its label shows; 240 knots at 1.852
        // km each is 444.48 km/h.
        h.choose("Скорости", 2);
        h.fire("Сохранить");
        h.open("Калькулятор", "Место вст.Солнца");
        h.fire("Расчет");   // W is empty until another form passes it
        has(ERR);
        h.fire("Назад");
        h.type("W предполаг. узлы", "240");   // 444.48 km/h
        h.fire("Расчет");
        has("tпол.=3:09, Тприлета=22:39, S до места встречи=748км, t1=1:41, Tместа=21:11, t2=1:28");
    }

    @Test
    public void horizonDistance() throws Exception {
        h.select("S до горизонта");
        // With both heights empty the form shows the error line.
        h.fire("Расчет");
        has(ERR);
        h.fire("Назад");
        h.type("Наша Н ист. м.", "1000", "Н объекта м.", "100");
        h.fire("Расчет");
        has("До линии горизонта 112.873 км. До объекта 148.569 км.");
    }

    @Test
    public void geoData() throws Exception {
        h.select("ЛП по координатам");
        h.type("Широта 1", "55.45", "Долгота 1", "37.37", "Широта 2", "59.56", "Долгота 2", "30.19");
        h.fire("Расчет");
        has("ЗИПУ=320.2°, S=634.164км");
        h.fire("Назад");
        h.type("Широта 2", "55.45");
        h.choose("", 1);   // Локсодромия along the parallel: 7°18' * cos(55°45') * 6371.1 km
        h.fire("Расчет");
        // With equal latitudes the rhumb line runs due west along the parallel, so the course is
        // exactly 270°.
        has("ЗИПУ=270°, S=456.849км");
        h.fire("Назад");
        h.fire("Назад");
        h.fire("Назад");
        h.select("Настройки");
        // Distance unit index 1 switches results to miles.
        h.choose("Расстояния", 1);
        h.fire("Сохранить");
        h.open("Калькулятор", "ЛП по координатам");   // 634.164 km = 394.051 mi
        h.type("Широта 1", "55.45", "Долгота 1", "37.37", "Широта 2", "59.56", "Долгота 2", "30.19",
                "dM (Магнит.склон.)", "10");
        h.fire("Расчет");
        // The magnetic course is the true course 320.2° minus the 10° variation, and the distance
        // is shown in miles.
        has("ЗМПУ=310.2°, S=394.051mi");
        // Передать hands the course and distance on; the route form shows them rounded to whole
        // numbers.
        h.fire("Передать");
        h.fire("Назад");
        h.open("Навигация", "Маршрут (ИШР)");
        has("ЗМПУ=310\nS этапа mi=394");
        h.fire("Назад");
        h.fire("Назад");
        h.open("Калькулятор", "ЛП по координатам");
        h.type("Широта 2", "x");
        h.fire("Расчет");
        has(ERR);
    }

    @Test
    public void coordinatesRoundTrip() throws Exception {
        h.select("Перевод координат");
        h.type("Широта", "59.54", "Долгота", "30.18");   // 59°54', 30°18': zone 6, 2.7° from L0 = 33°
        h.fire("Расчет");
        has("WGS-84:\nШирота(\u0412) = 59:54:00\nДолгота(L) = 30:17:51");  // ΔL = -9.14" (GOST 51794)
        // Gauss-Krüger on the Krasovsky ellipsoid (transverse Mercator series, worked out separately)
        double x = number("X = ([0-9.]+)"), y = number("Y = ([0-9.]+)");
        // Grid coordinates are checked to within 1 cm.
        assertEquals(6646128.520, x, 0.01);
        assertEquals(6348910.833, y, 0.01);
        h.fire("Назад");
        // With latitude and longitude cleared and the rounded X and Y typed in, the form computes
        // in the inverse direction.
        h.type("Широта", "", "Долгота", "", "Координата \u0425", Long.toString(Math.round(x)), "Координата \u0423", Long.toString(Math.round(y)));
        h.fire("Расчет");
        // The inverse result returns to 59:54:00 and 30:18:00 on the CK-95 line.
        has("CK-95:\nШирота(B) = 59:54:00\nДолгота(L) = 30:18:00\nWGS-84:");
        h.fire("Назад");
        h.type("Координата \u0425", "", "Координата \u0423", "", "Широта", "55.45", "Долгота", "37.37");
        h.fire("Расчет");   // GOST 51794: dB = ro/(M+H)*(N/a*e2*sinB*cosB*da + ...) = +0.68"
        has("WGS-84:\nШирота(\u0412) = 55:45:01\nДолгота(L) = 37:36:52");
        h.fire("Назад");
        // A malformed latitude must produce the error line.
        h.type("Координата \u0425", "", "Широта", "59.5x", "Долгота", "30.18");
        h.fire("Расчет");
        has(ERR);
    }
}

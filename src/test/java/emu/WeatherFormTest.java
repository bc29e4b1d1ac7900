/*
 * Checks the weather form against a local HTTP server. The server is started once for the class,
 * serves files from stubs/weather, and is set as the JVM's HTTP proxy, so the program's report
 * requests are answered from those files. Each test starts the MIDlet, opens Навигация → Погода,
 * METAR-TAF, types an ICAO code, fires a load command and looks for lines in the decoded text.
 * Loaded reports go into a history that Расшифровать [n] decodes again, and bookmarks keep a
 * description and a code that select loads.
 */
package emu;

import static org.junit.Assert.assertEquals;
import static emu.MidletHarness.ERR;
import static emu.MidletHarness.has;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Job 7: Навигация → "Погода, METAR-TAF" (WeatherForm), with the reports served by the stand-in
 * stubs/WeatherServer (files in stubs/weather) reached as the HTTP proxy.
 */
public class WeatherFormTest {
    private static HttpServer server;
    private MidletHarness h;

    @BeforeClass
    public static void startServer() throws Exception {
        // stubs/ is a test source folder; WeatherServer is in the default package, hence reflection
        server = (HttpServer) Class.forName("WeatherServer").getMethod("start", int.class, String.class)
                .invoke(null, 0, "stubs/weather");
        // These properties are set before any test starts a MIDlet, so all of the program's HTTP
        // connections go to the local server, which answers with the file at the request's URL
        // path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes the server at once. Clearing the properties keeps later test classes in
        // the same JVM from using a closed proxy.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void openForm() throws Exception {
        h = MidletHarness.startAtMenu();
        h.open("Навигация", "Погода, METAR-TAF");
    }

    @After
    public void close() throws Exception {
        h.destroy();
    }

    private String load(String code, String command) throws Exception {
        // Field and command are found by label on the current form, and text is read once fire has
        // waited for the event thread.
        h.type("Код ИКАО", code);
        h.fire(command);
        return h.text();
    }


    private static int count(String text, String part) {
        int n = 0;
        // Each search starts one character after the last match, so overlapping matches also
        // count; a missing part gives 0.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /**
     * The 30-second limit ends the test if a network load hangs.
     */
    @Test(timeout = 30000)
    public void metarLoadedAndDecoded() throws Exception {
        String t = load("uuee", "Загрузить METAR и расшифровать");
        assertEquals("Расшифровка сводки", h.form().getTitle());
        has(t, "METAR-UUEE 121230Z 24006G12MPS 200V280 6000 -SHRA",
                "Ветер: 240° - 6м/с. Порывы до 12м/с.",
                "Наблюдалось изменение направления ветра от 200° до 280°.",
                "Видимость: 6000м.",
                "Явления: слаб. ливневый дождь\n",
                "Облачность: 7-9 баллов на 480м, кучево-дождевая.",
                // exp(17.269*8/245.3) / exp(17.269*15/252.3) = 0.629
                "Температура: +15°C, точка росы +8°C. Относительная влажность: 63%.",
                // 1003 * 0.75 = 752.25 mm; / 25.4 = 29.62 in
                "Давление (QNH - Pmin пр. к УМ): 1003гПа, 752мм.рт.ст, 29.62inHg.",
                "Ожидается временами до 14:00-UTC",
                "Видимость: 2000м.",
                "Явления: гроза, дождь\n",
                "Примечания, дополнительная информация:",
                "На ВПП24, мокро (местами вода), на 51%-100% ВПП,  толщиной покрытия менее 1мм, к.сц. = 0.55.",
                "Давление (QFE - P порога ВПП): 745мм рт.ст, 994гПа.");
        // The report's timestamp line must appear exactly once in the decode.
        assertEquals(1, count(t, "Сводка  за 12-е число, время: UTC-12:30"));

        // a METAR ending with its pressure group (no trend, no RMK), decoded from the history
        h.fire("Назад");
        // Loading without decoding shows the raw reports of the history, where the earlier UUEE
        // report is still listed.
        t = load("ULLI", "Загрузить METAR");
        has(t, "METAR-ULLI 121230Z 31004MPS 9999 SCT030 M02/M07 Q1021\n", "METAR-UUEE 121230Z");
        // Entry [1] is the newest load (ULLI, 69%), and [2] the earlier UUEE (63%).
        h.fire("Расшифровать [1]");
        // exp(17.269*-7/230.3) / exp(17.269*-2/235.3) = 0.685; 1021 * 0.75 = 765.75 mm = 30.15 in
        has(h.text(), "Видимость: во все стороны более 10км.", "Облачность: 4-6 балла на 900м.",
                "Температура: -2°C, точка росы -7°C. Относительная влажность: 69%.",
                "Давление (QNH - Pmin пр. к УМ): 1021гПа, 766мм.рт.ст, 30.15inHg.");
        h.fire("Назад");
        h.fire("Расшифровать [2]");
        has(h.text(), "METAR-UUEE", "Относительная влажность: 63%.");
    }

    @Test(timeout = 30000)
    public void metarWithRunwayGroupsAndWithoutPressure() throws Exception {
        // landing wind shear on a centre runway, runway closed by snow, a BECMG period (no runway state)
        String t = load("UUWW", "Загрузить METAR и расшифровать");
        has(t, "Сдвиг ветра при посадке на ВПП24 центральная.", "На ВПП24, закрыта по снегу (не работает).",
                "Ожидается устойчиво c 14:00-UTC", "Видимость: 3000м.");
        // No runway group for 12 appears in the decode.
        assertEquals(-1, t.indexOf("На ВПП12"));
        h.fire("Назад");
        // no pressure group: the groups up to NOSIG are the current weather, in all four decodes
        // exp(17.269*5/242.3) / exp(17.269*12/249.3) = 0.622
        String[] uubw = { "Ветер: 270° - 5м/с.", "Облачность: 7-9 баллов на 600м.",
                "Относительная влажность: 62%.", "В ближайшие 2 часа значительных изменений погоды не ожидается." };
        // The first of three UUBW loads goes into the history along with its decode.
        has(load("UUBW", "Загрузить METAR и расшифровать"), uubw);
        h.fire("Назад");
        load("UUBW", "Загрузить METAR");
        load("UUBW", "Загрузить METAR");
        // The two later loads make three entries, and each must decode to the same four lines.
        for (int i = 1; i <= 3; i++) {
            h.fire("Расшифровать [" + i + "]");
            has(h.text(), uubw);
            h.fire("Назад");
        }
    }

    @Test(timeout = 30000)
    public void tafWithProb40Decoded() throws Exception {
        String t = load("UUDD", "Загрузить TAF и расшифровать");
        has(t, "TAF-UUDD 121100Z 1212/1312",
                "Ожидается с 12-го числа 12:00-UTC",
                "Ветер: 180° - 5м/с.",
                "Ожидается временами с 12-го числа 12:00-UTC",
                "Явления: слаб. ливневый дождь\n",
                "Облачность: 7-9 баллов на 360м, кучево-дождевая.",
                "Ожидается с вероятностью 40% с 13-го числа 00:00-UTC",
                "Видимость: 800м.",
                "Явления: туман\n",
                "Облачность: 10 баллов на 60м.");
        // the timestamp is printed once, not again by parseReport
        assertEquals(1, count(t, "за 12-е число, время: UTC-11:00"));

        // PROB40 in mid-line: only the part after it is "с вероятностью 40%"
        h.fire("Назад");
        has(load("ULLI", "Загрузить TAF и расшифровать"), "Ожидается с 12-го числа 12:00-UTC",
                "Ожидается с вероятностью 40% с 12-го числа 14:00-UTC", "Явления: гроза, дождь\n");
    }

    @Test(timeout = 30000)
    public void bookmarkSavedAndSelected() throws Exception {
        h.fire("Закладки");
        List list = (List) h.current();
        // Index 1, the second bookmark slot, starts as Пусто.
        assertEquals("Пусто", list.getString(1));
        list.setSelectedIndex(1, true);
        h.fire("Изменить");
        assertEquals("Закладка-2", h.form().getTitle());
        // a comma in the description: the code after the last comma is loaded
        h.type("Описание", "Пулково, СПб", "Код ИКАО", "ULLI");
        h.fire("Сохранить");
        // The saved description becomes the list entry.
        assertEquals("Пулково, СПб", ((List) h.current()).getString(1));
        h.select("Пулково, СПб");
        assertEquals("Погода TAF-METAR, данные", h.form().getTitle());
        has(h.text(), "Код ИКАО=ULLI");
        h.fire("Загрузить METAR");
        // Reports loaded through a bookmark are stored with its description as a prefix.
        has(h.text(), "Пулково, СПб-METAR-ULLI 121230Z");

        // Изменить on the empty slot 3 and Назад without saving: still "Пусто" on the next opening
        h.fire("Закладки");
        ((List) h.current()).setSelectedIndex(2, true);
        // The three Назад leave the unsaved edit form, the bookmark list and the weather form, so
        // select can reopen the form from the submenu.
        h.fire("Изменить");
        h.fire("Назад");
        h.fire("Назад");
        h.fire("Назад");
        h.select("Погода, METAR-TAF");
        h.fire("Закладки");
        assertEquals("Пусто", ((List) h.current()).getString(2));
        assertEquals("Пулково, СПб", ((List) h.current()).getString(1));
        ((List) h.current()).setSelectedIndex(1, true);
        h.fire("Изменить");
        // The edit form shows the saved description and code as consecutive text fields.
        has(h.text(), "Описание=Пулково, СПб\nКод ИКАО=ULLI");
    }

    @Test(timeout = 30000)
    public void bookmarkReportsDecoded() throws Exception {
        // reports loaded through bookmark "Дом" are stored as "Дом-METAR-…", "Дом-TAF-…"
        h.fire("Закладки");
        // With no selection made, Изменить edits the first slot, since a List selects its first
        // entry by default.
        h.fire("Изменить");
        h.type("Описание", "Дом", "Код ИКАО", "UUDD");
        h.fire("Сохранить");
        h.select("Дом");
        h.fire("Загрузить METAR и расшифровать");
        // exp(17.269*9/246.3) / exp(17.269*18/255.3) = 0.556
        String metar = "Температура: +18°C, точка росы +9°C. Относительная влажность: 56%.";
        String taf = "Ожидается временами с 12-го числа 12:00-UTC";
        has(h.text(), "Дом-METAR-UUDD 121200Z", metar);
        h.fire("Назад");
        h.fire("Закладки");
        h.select("Дом");
        h.fire("Загрузить TAF и расшифровать");
        has(h.text(), "Дом-TAF-UUDD 121100Z", taf);
        h.fire("Назад");
        h.fire("Закладки");
        h.select("Дом");
        h.fire("Загрузить METAR");
        // the history is now Дом-METAR, Дом-TAF, Дом-METAR
        String[] decoded = { metar, taf, metar };
        // Each decode goes back with Назад before the next index is fired.
        for (int i = 0; i < 3; i++) {
            h.fire("Расшифровать [" + (i + 1) + "]");
            has(h.text(), decoded[i]);
            h.fire("Назад");
        }
    }

    @Test(timeout = 30000)
    public void unknownIcaoCode() throws Exception {
        // An unknown code gives a message that names the code.
        has(load("ZZZZ", "Загрузить METAR"), "Аэропорт ZZZZ не найден.  Проверьте исходные данные.");
    }
}

/*
 * Drives the jobs of the Навигация submenu through MidletHarness. Each test starts a new MIDlet at
 * that submenu, opens a form with select, fills its text fields, fires Расчет and looks for
 * substrings in the result form's text. Назад goes from a result back to the input form, which can
 * keep what was typed, so a test can refill and solve again in one visit. Передать carries a
 * result into another form, and Сохранить stores settings that later openings read. tearDown
 * destroys the MIDlet after each test.
 */
package emu;

import static emu.MidletHarness.ERR;
import static emu.MidletHarness.has;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs of the "Навигация" submenu: route, the wind forms, circuit flight, meridian convergence. */
public class NavigationJobsTest {
    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        // Начать leaves О программе, and Навигация is then chosen, so every test begins on the
        // submenu's List.
        h = MidletHarness.startAtMenu();
        h.select("Навигация");
    }

    @After
    public void tearDown() throws Exception {
        h.destroy();
    }

    private String solve() throws Exception {
        // fire waits for the event thread to drain, so the text read next is that of the result
        // form shown in place of the inputs.
        h.fire("Расчет");
        return h.text();
    }


    /** Fills the first text fields of the current form in their order. */
    private void fill(String... v) throws Exception {
        Form f = h.form();
        // i walks the form's items and n walks the values. Items that are not text fields take no
        // value. The loop ends once every value is used, so later fields keep their contents,
        // while more values than text fields make Form.get throw.
        for (int i = 0, n = 0; n < v.length; i++) {
            if (f.get(i) instanceof TextField) {
                ((TextField) f.get(i)).setString(v[n++]);
            }
        }
    }

    /** Назад until the "Навигация" submenu shows again. */
    private void backToMenu() throws Exception {
        // At most three presses, which stops as soon as the title is Навигация; on the submenu
        // itself it does nothing.
        for (int i = 0; i < 3 && !"Навигация".equals(h.current().getTitle()); i++) {
            h.fire("Назад");
        }
    }

    @Test
    public void routeTotalsAccumulateResetAndSendW() throws Exception {
        h.select("Маршрут (ИШР)");
        fill("0", "", "90", "60", "300", "2000", "5000", "20000"); // no S: no time, so no fuel and no totals
        assertTrue(solve().endsWith("МКсл=348°\n"));
        h.fire("Назад");
        // УС = asin(60/300) = 11.5°, W = 300·cos 11.5° ≈ 294, t = 147/294 h = 0:30:00. Fuel is
        // 2000 kg/h × 0.5 h = 1000 kg, leaving 5000 − 1000 = 4000 and 20000 − 1000 = 19000.
        fill("0", "147", "90", "60", "300", "2000", "5000", "20000");
        has(solve(), "УВ=90°, УС=+11.5°, W=294, МКсл=348°, t=0:30:00, Gt=1000кг, Gtобщ=1000кг, Gtост=4000кг,"
                + " Gс-та=19000кг, Sобщ=147км, tобщ=0:30:00");
        h.fire("Назад"); // ЗМПУ and S are cleared for the next stage
        // type sets fields by label, so only the two cleared fields are refilled and the rest keep
        // the first stage's values.
        h.type("ЗМПУ", "0", "S этапа км", "147");
        // A second 147 km stage at the same W adds another 1000 kg and 0:30:00 to each total.
        has(solve(), "Gtобщ=2000кг, Gtост=3000кг, Gс-та=18000кг, Sобщ=294км, tобщ=1:00:00");
        // After the totals are reset, the next solve sums from zero again, giving the first
        // stage's figures.
        h.fire("Сброс G,t");
        h.type("Расход кг/ч", "2000", "Заправка кг", "5000");
        has(solve(), "Gtобщ=1000кг, Gtост=4000кг, Gс-та=19000кг, Sобщ=147км, tобщ=0:30:00");
        // Передать carries the route's W into the Ветер по МК,W form, which shows it on opening.
        h.fire("Передать");
        h.select("Ветер по МК,W");
        has(h.text(), "W км/ч=294");
    }

    @Test
    public void routeSettingsAndMphW() throws Exception {
        h.select("Маршрут (ИШР)");
        h.fire("Настройки");
        // Index 1 of Скорости switches speeds to mph. The route form is opened again after
        // Сохранить so that it uses the setting.
        h.choose("Скорости", 1);
        h.fire("Сохранить");
        h.select("Маршрут (ИШР)");
        // 300 mph = 482.8 km/h; УС = asin(60/482.8) = 7.1°; W = 482.8*cos(7.1°) = 479.06 km/h = 297.7 mph
        fill("0", "147", "90", "60", "300");
        // t = 147 km / 479.06 km/h = 0.3068 h = 18 min 24.7 s, shown as 0:18:25.
        has(solve(), "УС=+7.1°, W=298, МКсл=353°, t=0:18:25");
        h.fire("Передать");
        h.select("Ветер по МК,W");
        // The passed W is labelled in the chosen unit.
        has(h.text(), "W mph=298");
    }

    private void diss(String drift, String w) throws Exception {
        // The first two fields stay at 90 and 400, and only the drift and W change.
        fill("90", "400", drift, w);
    }

    @Test
    public void windDissAverageResetAndSendToRoute() throws Exception {
        h.select("Ветер по ДИСС");
        fill("90", "347", "-24", "317"); // pure crosswind: dU = 317 - 347*cos24° = 0, U = 347*sin24°
        // U = 347·sin 24° = 141.1, shown as 141.
        has(solve(), "dU=0, бн=336°, бм=156°, U=141км/ч");
        h.fire("Назад");
        has(h.text(), "V ист км/ч=347", "W км/ч=317"); // the typed V and W are kept
        diss("0", "400"); // calm: W = V with no drift
        has(solve(), "dU=0, бн=90°, бм=270°, U=0км/ч");
        h.fire("Назад");
        diss("10", "420");
        // dU = 420 − 400·cos 10° = 26.1; U = √(26² + (400·sin 10°)²) = √5505 ≈ 74.
        has(solve(), "dU=26, бн=169°, бм=349°, U=74км/ч");
        h.fire("Осреднить ветер");
        // With one result in the average, the mean equals that result.
        has(h.text(), "б_ср=169, Uср=74км/ч");
        h.fire("Назад");
        diss("10", "380");
        // dU = 380 − 393.9 = −13.9, shown as −14; U = √(193 + 4825) ≈ 71.
        has(solve(), "dU=-14, бн=201°, бм=21°, U=71км/ч");
        h.fire("Осреднить ветер");
        // (169 + 201)/2 = 185 and (74 + 71)/2 = 72.5, shown as 73.
        has(h.text(), "б_ср=185, Uср=73км/ч");
        // After Сброс ветра the average holds only the next result, so it equals that result: 201
        // and 71.
        h.fire("Сброс ветра");
        diss("10", "380");
        solve();
        h.fire("Осреднить ветер");
        has(h.text(), "б_ср=201, Uср=71км/ч");
        h.fire("Передать");
        h.select("Маршрут (ИШР)"); // shown again: refilled from the shared strings
        has(h.text(), "Ветер навигационный=201", "U км/ч=71"); // on its first opening
    }

    @Test
    public void windByHeadingAndW() throws Exception {
        h.select("Ветер по МК,W");
        fill("90", "100", "400", "420");
        // УСф = 100 − 90 = 10°; the rest matches the ДИСС case with drift 10 and W 420.
        has(solve(), "УСф=10°, dU=26°, бн=169°, бм=349°, U=74км/ч");
        h.fire("Назад");
        has(h.text(), "V ист км/ч=400", "W км/ч=420"); // the typed V and W are kept
        fill("90", "66", "347", "317");
        has(solve(), "бн=336°, бм=156°, U=141км/ч");
        h.fire("Назад");
        fill("90", "90", "400", "400"); // calm: track = heading, W = V
        has(solve(), "УСф=0°, dU=0°, бн=90°, бм=270°, U=0км/ч");
    }

    @Test
    public void windByDriftDistanceTime() throws Exception {
        h.select("Ветер по УС,S,t");
        // W = 42 km in 6 min = 420 km/h, which gives the same wind as the heading case.
        fill("90", "100", "400", "42", "6");
        has(solve(), "УСф=10°, W=420, dU=26, бн=169°, бм=349°, U=74км/ч");
        h.fire("Назад");
        // 317 km in 60 min gives W = 317, the pure crosswind case.
        fill("90", "66", "347", "317", "60");
        has(solve(), "бн=336°, бм=156°, U=141км/ч");
        h.fire("Назад");
        fill("90", "90", "400", "40", "6"); // calm: W = 40 km in 6 min = V
        has(solve(), "УСф=0°, W=400, dU=0, бн=90°, бм=270°, U=0км/ч");
    }

    @Test
    public void windByTwoDrifts() throws Exception {
        h.select("Ветер по 2-м УС");
        fill("0", "5", "90", "-5", "400");
        has(solve(), "бн=45°, бм=225°, U=54км/ч");
    }

    @Test
    public void windByTwoGroundSpeeds() throws Exception {
        h.select("Ветер по 2-м W");
        fill("0", "380", "90", "420", "400");
        has(solve(), "бн=136, бм=316, U=28км/ч");
        h.fire("Назад");
        fill("0", "10", "180", "10", "400");
        // For these inputs the form reports Это невозможно! and must not offer a command that
        // would pass on a result.
        has(solve(), "Это невозможно!");
        assertFalse(h.hasCommand("Передать") || h.hasCommand("Осреднить ветер"));
    }

    @Test
    public void meridianConvergence() throws Exception {
        h.select("dA меридианов");
        fill("37.30", "30.00", "45.00");
        has(solve(), "dA=5.3");
    }

    @Test
    public void emptyFieldsShowError() throws Exception {
        String[] forms = { "Маршрут (ИШР)", "Ветер по ДИСС", "Ветер по МК,W", "Ветер по УС,S,t", "Ветер по 2-м УС",
            "Ветер по 2-м W", "dA меридианов" };
        for (String f : forms) {
            // Each form is solved with its fields untouched, and backToMenu returns to the submenu
            // before the next form is opened.
            h.select(f);
            has(solve(), ERR);
            assertFalse(f, h.hasCommand("Передать") || h.hasCommand("Осреднить ветер")); // no stale or null result
            backToMenu();
        }
    }

    @Test
    public void circleFlightSavedParametersAndShortCalculation() throws Exception {
        h.select("Полет по кругу");
        h.select("Параметры круга");
        fill("400", "4", "10", "5", "300", "300", "300", "300", "300", "300", "270", "30", "30", "30", "30");
        h.fire("Сохранить");
        h.select("Параметры круга");
        h.type("Ширина круга (км)", "5,0"); // a decimal comma
        h.fire("Сохранить"); // a second save in the same visit
        backToMenu();
        h.select("Полет по кругу");
        h.select("Параметры круга");
        // The first save's values survive the second save and a fresh opening, and the typed 5,0
        // comes back as 5.0.
        has(h.text(), "Высота круга (м)=400", "Ширина круга (км)=5.0", "V в глиссаде=270", "Крен 4-го р-та=30");
        h.fire("Назад");
        h.select("Условия и расчет");
        fill("120", "10", "90"); // left circuit, takeoff, short calculation
        has(solve(), "Uв=8.7м/с, Uб=5м/с", "МК1=93°", "МК2=6°, t2=0:00:30", "МК3=267°, КУРтр=273°, МПРтр=180°",
                "КУР3=225°, МПР3=132°, t3=0:01:01", "МК4=174°, КУР4=284°, МПР4=98°",
                "Dтвг=8.588км", "tгп=0:00:21, МКпос=94°, Vy=3.1м/с.");
        h.fire("Назад");
        h.select("Условия и расчет");
        fill("120", "", "90");
        // With the second field empty, the whole result is exactly ERR, with no partial lines.
        assertTrue(h.text(), solve().trim().equals(ERR));
    }
}

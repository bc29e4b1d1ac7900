/*
 * Drives the ten Маневрирование forms through the harness and checks each result line. It also
 * checks which results a form leaves out when an input is missing and how values pass between
 * forms with Передать. A sweep over all items confirms that Расчет on empty input shows the error
 * and that Назад returns to the inputs and then to the menu. The last test switches to mph and
 * nautical miles and follows the converted values through three forms.
 */
package emu;

import static emu.MidletHarness.ERR;
import static emu.MidletHarness.has;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 15-24 (menu "Маневрирование") and issue 6 (non-metric units), driven through the menus. */
public class ManeuverJobsTest {
    private MidletHarness h;

    @After
    public void tearDown() throws Exception {
        // h is assigned inside each test, so it can still be null if startAtMenu throws.
        if (h != null) h.destroy();
    }

    /**
     * Every test that uses open gets its own program instance, already on the item's form.
     */
    private void open(String item) throws Exception {
        h = MidletHarness.startAtMenu();
        h.open("Маневрирование", item);
    }

    /** Types label/value pairs, fires Расчет, returns the shown text. */
    private String solve(String... kv) throws Exception {
        h.type(kv);
        h.fire("Расчет");
        return h.text();
    }


    @Test
    public void turn() throws Exception {
        open("Разворот");
        // 360 km/h is 100 m/s, so R = 100²/(9.81·tan30°) = 1766 m, a quarter circle of 2.773 km
        // takes 28 s, and ny = 1/cos30° = 1.15.
        has(solve("Крен", "30", "V ист км/ч", "360", "Угол разворота", "90"),
            "R=1.766км, S=2.773км, t=0:00:28, ny=1.15, ЛУР=1.766км, tЛУР=0:00:18");
    }

    @Test
    public void distanceWindTime() throws Exception {
        open("Расчет S,W и t");
        // 240 km/h for 12 min 30 s covers 50 km.
        has(solve("W км/ч", "240", "Время, мин.", "12", "Время, сек.", "30"), "S=50км");
        h.fire("Назад");
        // With S given and W cleared, the form solves for W from the time still entered and gets
        // 240 back.
        has(solve("S км", "50", "W км/ч", ""), "W=240км/ч");
        h.fire("Передать");
        h.select("S до ДПРМ");                  // takes W from the shared string
        has(h.text(), "W км/ч=240");
        h.fire("Назад");
        h.select("Расчет S,W и t");
        // With time cleared, 50 km at 240 km/h gives 12 min 30 s.
        has(solve("S км", "50", "W км/ч", "240", "Время, мин.", ""), "t=0:12:30");
        h.fire("Назад");
        // With all three values filled in, nothing is left to solve, and the form asks for one to
        // be left empty.
        has(solve("Время, мин.", "12"), "Оставьте пустым параметр");
    }

    @Test
    public void glide() throws Exception {
        open("Глиссада");
        has(solve("L глиссады км", "6", "Н вх. в глиссаду, м", "300", "Vпр глиссады км/ч", "250",
                "МКпос", "60", "Ветер навигационный", "90", "U км/ч", "36"),
            "Uбок=18км/ч, Uпопут=31.2км/ч, УСпос=4.1°, MKглис=56°, Wглис=281км/ч, Vy=3.9м/с, УНГ=2°52'");
        h.fire("Назад");
        String t = solve("Vпр глиссады км/ч", "");   // no V: no ground speed, so no Vy
        has(t, "Uбок=18км/ч, Uпопут=31.2км/ч, УНГ=2°52'");
        assertTrue(t, !t.contains("Vy"));
        h.fire("Назад");                        // only МКпос left: no case applies, no stale result
        has(solve("L глиссады км", "", "Н вх. в глиссаду, м", "", "Ветер навигационный", "", "U км/ч", ""), ERR);
    }

    @Test
    public void dprmDistance() throws Exception {
        open("S до ДПРМ");
        has(solve("Угол м/у стрелк.", "10", "МПР ДПРМ", "60", "МКпос.", "90", "W км/ч", "240"),
            "S=5.909км, t=0:01:29");
    }

    @Test
    public void timeSolver() throws Exception {
        open("Расчет dH,Vy,S,W");
        // 60 km at 360 km/h takes 10 min, and 5 m/s over 600 s gives 3000 m.
        has(solve("Vy м/с", "5", "S км", "60", "W км/ч", "360"), "t=0:10:00, dH=3000м");
    }

    @Test
    public void ppmDv() throws Exception {
        open("dV до ППМ");
        // Время fills the current time as hh.mm, so only the format is checked.
        h.fire("Время");
        assertTrue(h.text(), h.text().matches("(?s)Tтек\\.\\(чч\\.мм\\)=\\d{1,2}\\.\\d\\d\n.*"));
        has(solve("Tтек.(чч.мм)", "10.00", "Tрасч.(чч.мм)", "10.30", "Sост км", "100", "W км/ч", "180",
                "dV фиксир км/ч", "30"),
            "t пол=0:30, Wпотр=200км/ч, dW=+20км/ч, Необходимо увеличить скорость на 30 км/ч, в течение 0:20:00");
    }

    @Test
    public void windCorrection() throws Exception {
        open("Полет на/от РНТ");
        String[] in = {"ЗМПУ", "90", "МПР/МПС", "95", "МКрасч(факт)", "85", "Sобщ (t общ)", "100", "Sпр (t пр)", "40"};
        has(solve(in), "ДП=-5°, БУ=-7.5°, ПК=-12.5°, ЛБУ=5.221км, мы левее ЛЗП, УСф=-2.5°, МКппм=98°");
        h.fire("Назад");
        h.choose("", 1);                        // От РНТ
        has(solve(in), "БУ=5°, ДП=3.3°, ПК=8.3°, ЛБУ=3.486км, мы правее ЛЗП, УСф=+10°, МКппм=77°");
    }

    @Test
    public void windCalculator() throws Exception {
        open("на/от РНТ,МКзад");
        has(solve("МКсл", "30", "КУРсл", "200", "ЗМПУнов", "40", "Увых", "30"),
            "МПС=50°, разворот-влево, МКвых=10°, МПСвых=40°+2°=42°, КУРвых=210°+2°=212°");
    }

    @Test
    public void ppmLbu() throws Exception {
        open("Полет на ППМ,ЛБУ");
        has(solve("ЛБУ(км)", "5", "ЗМПУ", "90", "МКрасч(факт)", "85", "Sобщ (t общ)", "100", "Sпр (t пр)", "40"),
            "БУ=-7.1°, ДП=-4.8°, ПК=-11.9°, УСф=-2.1°, МКппм=97°");
    }

    @Test
    public void returnPoint() throws Exception {
        open("Рубеж возврата");
        has(solve("Заправка кг", "5000", "Расход кг/ч", "1000", "Gt зем+взл+пос+н.ост.", "1000", "Крен", "30",
                "Vист км/ч", "500", "ЗМПУ сред.", "90", "бн сред.", "30", "U ср. км/ч", "100"),
            // 5000-1000 kg usable, 4 h at 500 km/h; half-turn 10.703 km; (2000-10.703)/2=994.65, *0.99=984.7
            "Gt расп=4000кг, Sшт=2000км, Sразв=11км, Sруб.возв.шт=995км, dU=50км/ч, K=99%, Sруб.возв.=985км.");
    }

    /** Расчет on empty inputs: every form shows its error text and Назад leads back to the inputs and the menu. */
    @Test
    public void emptyInputsGiveError() throws Exception {
        h = MidletHarness.startAtMenu();
        h.select("Маневрирование");
        String[] items = {"Разворот", "Расчет S,W и t", "Глиссада", "S до ДПРМ", "Расчет dH,Vy,S,W", "dV до ППМ",
            "Полет на/от РНТ", "на/от РНТ,МКзад", "Полет на ППМ,ЛБУ", "Рубеж возврата"};
        for (String item : items) {
            h.select(item);
            h.fire("Расчет");
            // Each form must show the error text for empty inputs.
            assertTrue(item + ": " + h.text(), h.text().contains(ERR));
            h.fire("Назад");
            // The first Назад must lead back to the input form; the second returns to the menu for
            // the next item.
            assertTrue(item, h.hasCommand("Расчет"));
            h.fire("Назад");
        }
    }

    /** Issue 6: mph and nautical miles; W is converted before rounding, passed on, and the lead-turn time uses the converted V. */
    @Test
    public void nonMetricUnits() throws Exception {
        h = MidletHarness.startAtMenu();
        h.select("Настройки");
        h.choose("Скорости", 1);                // mph: 1.609344 km/h
        h.choose("Расстояния", 2);              // nm: 1.8519984 km
        h.fire("Сохранить");
        h.open("Маневрирование", "Расчет S,W и t");
        // 50 nm in 12:30 = 92.59992 km / 0.208333 h = 444.4796 km/h = 276.19 mph
        has(solve("S nm", "50", "Время, мин.", "12", "Время, сек.", "30"), "W=276mph");
        h.fire("Передать");
        h.select("dV до ППМ");
        // The receiving form gets W already in mph and rounded to 276.
        has(h.text(), "W mph=276");
        // 100 nm in 0:30 = 370.39968 km/h = 230.16 mph; dW = (370.39968 - 276*1.609344)/1.609344 = -45.84
        has(solve("Tтек.(чч.мм)", "10.00", "Tрасч.(чч.мм)", "10.30", "Sост nm", "100"), "Wпотр=230mph, dW=-46mph");
        h.fire("Назад");
        h.fire("Назад");
        h.select("Разворот");
        // 360 mph = 160.93 m/s: R = 4.573 km = 2.469 nm; ЛУР 4.573 km at 579.36 km/h = 28.4 s
        has(solve("Крен", "30", "V ист mph", "360", "Угол разворота", "90"),
            "R=2.469nm, S=3.879nm, t=0:00:45, ny=1.15, ЛУР=2.469nm, tЛУР=0:00:28");
    }
}

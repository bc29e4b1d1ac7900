/*
 * Drives the true-airspeed form through the harness: filled inputs give the compressibility
 * correction and true speed in whole km/h.
 */
package emu;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class AirspeedTest {
    private MidletHarness h;

    @After
    public void stop() throws Exception {
        h.destroy();
    }

    @Test
    public void trueAirspeedInWholeKilometresPerHour() throws Exception {
        h = MidletHarness.startAtMenu();
        h.open("Навигация", "V истиная");
        h.type("V пр км/ч", "400", "Н 760 мм метры", "5000", "Температура на Н", "-17.5");
        h.fire("Расчет");
        // dVсж = 0.0201·4^2.3·5^1.5 = 5.45; Vист = 394.55·√(255.65/288.15) / (1 − 0.113)^2.628 = 509.3
        assertEquals("dVсж=-5км/ч, Vист=509км/ч\n", h.text());
        h.fire("Назад");
        // Clearing the temperature must turn the same calculation into the error text.
        h.type("Температура на Н", "");
        h.fire("Расчет");
        assertEquals("Ошибка! Проверьте исходные данные.\n", h.text());
    }
}

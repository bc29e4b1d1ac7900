/*
 * Walks the program as a user would. Each test starts the MIDlet, with start stopping on О
 * программе and startAtMenu going past it, then moves through lists with select and Назад and
 * checks titles, list sizes and shown text. One test also reads the settings record store
 * directly, to check what Сохранить wrote. stop destroys the MIDlet after every test.
 */
package emu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Start, menus, Назад, О программе and Настройки, as a user goes through them. */
public class ProgramTest {
    private MidletHarness h;

    @After
    public void stop() throws Exception {
        h.destroy();
    }

    @Test
    public void everyItemOfEverySubmenuOpensItsFormAndBackReturns() throws Exception {
        h = MidletHarness.start();
        assertEquals("О программе", h.form().getTitle());
        assertTrue(h.hasCommand("Выход"));
        h.fire("Начать");
        // The main menu and its submenus are a single List whose title and items change, so this
        // one reference is checked after each step.
        List menu = (List) h.current();
        assertEquals("Главное меню", menu.getTitle());
        assertEquals(7, menu.size());
        String[] submenus = { "Навигация", "Маневрирование", "Высоты", "Спец.применение", "Калькулятор" };
        int[] sizes = { 10, 10, 6, 5, 9 };
        for (int s = 0; s < submenus.length; s++) {
            h.select(submenus[s]);
            assertEquals(submenus[s], menu.getTitle());
            assertEquals(sizes[s], menu.size());
            for (int i = 0; i < sizes[s]; i++) {
                String item = menu.getString(i);
                h.select(item);
                // Each item must replace the list with another Displayable, and Назад must bring
                // back that same List object.
                assertTrue(item, h.current() != menu);
                h.fire("Назад");
                assertEquals(item, menu, h.current());
            }
            h.fire("Назад");
            assertEquals("Главное меню", menu.getTitle());
        }
    }

    @Test
    public void aboutShowsTheTextAndBackLeavesIt() throws Exception {
        h = MidletHarness.startAtMenu();
        h.select("О программе");
        assertTrue(h.text().contains("Navigation 5.1"));
        h.fire("Назад");
        assertEquals("Главное меню", ((List) h.current()).getTitle());
    }

    @Test
    public void savedSettingsAreStoredAndUsedByTheForms() throws Exception {
        h = MidletHarness.startAtMenu();
        h.select("Настройки");
        h.choose("Высоты", 1);
        h.choose("Скорости", 1);
        h.choose("Ветер, скорость", 2);
        h.fire("Сохранить");
        assertTrue(h.current() instanceof List);
        // Passing false opens Opt without creating it, so this fails if Сохранить made no store;
        // record 1 is compared as an exact string.
        RecordStore opt = RecordStore.openRecordStore("Opt", false);
        assertEquals("110002", new String(opt.getRecord(1)));
        opt.closeRecordStore();

        h.open("Навигация", "V истиная");
        // The mph setting changes the speed field's label.
        assertTrue(h.text(), h.text().contains("V пр mph="));
        // 250 mph = 402.336 km/h, 16404 ft = 4999.94 m: dVсж = 5.52 km/h, Vист = 512.72 km/h
        h.type("V пр mph", "250", "Н 760 мм футы", "16404", "Температура на Н", "-17");
        h.fire("Расчет");
        // Vист = 512.72 km/h / 1.609 = 318.6 mph, shown as 319.
        assertTrue(h.text(), h.text().contains("dVсж=-3mph, Vист=319mph"));
    }
}

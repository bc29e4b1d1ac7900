/*
 * Runs the height jobs of Высоты and the drop, bombing and build-up jobs of Спец.применение
 * through the harness, starting each test from the main menu. solve fires Расчет, requires the
 * result form titled Решение and returns its text. has then checks parts of that text. Comments
 * beside each case trace how the expected figures follow from the inputs and the form defaults. A
 * cleared or malformed input expects the error as the whole text.
 */
package emu;

import static org.junit.Assert.assertEquals;
import static emu.MidletHarness.ERR;
import static emu.MidletHarness.has;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 25-35: menus "Высоты" and "Спец.применение". */
public class HeightsSpecialJobsTest {
    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        // Each test starts a fresh program instance and opens its own menu path.
        h = MidletHarness.startAtMenu();
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the instance after each test keeps one test's state from reaching the next.
        h.destroy();
    }

    /** Fires Расчет and returns the result text. */
    private String solve() throws Exception {
        h.fire("Расчет");
        // Checking the title first tells a failed navigation apart from a wrong result.
        assertEquals("Решение", h.form().getTitle());
        return h.text();
    }


    @Test
    public void dprmHeightsAndGlideDistance() throws Exception {
        h.open("Высоты", "Н ДПРМ, Sтвг");
        // defaults 200 / 60 m and glide angle 2°40'; correction (t-15)/300*H
        h.type("to, аэрод.", "-15", "Н круга, м", "400");
        String t = solve();
        // 200+20, 60+6, circle 400-40, 360/tan(2.6667°)/1000 = 7.729
        has(t, "ДПРМ=220м, БПРМ=66м, Нкр факт=360м, Sтвг факт=7.73км");
        h.fire("Назад");
        has(h.text(), "Н ДПРМ, м=200", "Н круга, м=400"); // inputs rebuilt
        h.type("to, аэрод.", "x");
        // A malformed temperature makes the whole output the single error line, with no partial
        // result.
        assertEquals(ERR + "\n", solve());
    }

    @Test
    public void safeCircleHeight() throws Exception {
        h.open("Высоты", "Нбез. круга");
        h.choose("", 1); // ППП: base 200
        h.type("Н порога мин.", "100", "Нрел. (полоса 10км)", "150", "dH препятствий", "30",
                "tо аэр. минимальная", "-15");
        // 200+50+30=280, dНt=-30/300*280=-28
        has(solve(), "Нист без=200, dНрел=50, Ниспр=280, dНt=-28, Нбез круга=308м");
    }

    @Test
    public void noAerodromeHeight() throws Exception {
        h.open("Высоты", "Нбез. аэродрома");
        h.type("dНрел. (R<50км)", "100", "dH препятствий", "50", "to аэр. минимальная", "-15");
        // 300+100+50=450, dНt=-45, 495 -> next ten 500
        has(solve(), "Ниспр=450, dНt=-45, Нбез.аэр.=495м->500м.");
        h.fire("Назад");
        h.type("dH препятствий", "");
        // An emptied obstacle margin is treated as missing, not as zero.
        assertEquals(ERR + "\n", solve());
    }

    /**
     * Fails after 30 seconds instead of waiting indefinitely for the result.
     */
    @Test(timeout = 30000)
    public void transitionHeightAndLevel() throws Exception {
        h.open("Высоты", "Н и эш. перехода");
        h.type("Н порога мин.", "100", "Нрел. (R=50км)", "450", "dH препятствий", "50",
                "t\u043e аэр. минимальная", "-15", "P аэр", "700");
        // Ниспр=300+350+50=700, dНt=-70, Нмин=770, Нпер=int(7.7+1)*100=800;
        // 800+300+100 (Н порога)=1200 -> grid 900+300k not below it: 1200; Pприв=round(700+100/11)=709,
        // int((760-709)/27.1)=1 -> +300
        has(solve(), "dНрел=350, Ниспр=700, dНt=-70, Нмин без аэр=770м, Нпер=800м, Pмин прив аэр=709, Н эш пер=1500м");
    }

    @Test
    public void standoffHeightHillyTerrain() throws Exception {
        h.open("Высоты", "Нбез. м-та (ННЭ)");
        h.type("Hрел.мин (полоса 50км)", "100", "Нрел.мах (полоса 50км)", "400", "dH препятствий", "50",
                "to", "-15");
        // spread 300 -> hilly, V<=300 -> 100; 100+400+50=550, dНt=-55, 605 -> В 750, З 900
        has(solve(), "Местность холмистая, Нист без=100, Ниспр=550м, dНt=-55м, Нмин.без м-та=605м, В=750, З=900");
    }

    @Test
    public void noWindLevelHeight() throws Exception {
        h.open("Высоты", "Нбез. эшелона");
        h.type("Нрел. (полоса 50км)", "200", "dH препятствий", "50", "to", "-15", "P мин. привед.", "750");
        // 600+200+50+11*10=960, dНt=-96, 1056 -> В 1500, З 1200
        has(solve(), "Ниспр=960, dНt=-96, Нмин без=1056, В=1500, З=1200");
    }

    @Test
    public void parachutistsDropPoint() throws Exception {
        h.open("Спец.применение", "Парашютисты");
        h.type("H дес, м", "800", "W дес, км/ч", "180", "ЗБМПУ", "90", "Ветер сред. нав.", "135",
                "U сред. км/ч", "18", "t стаб, сек", "3");
        // Ao=(208-240²/900+sqrt(2160))*0.7=133; Нсниж=800-155=645; Zб=18*645/18=645;
        // 645*sin45=456 (>0: left), 645*cos45+133=589 (>0: short)
        has(solve(), "Ao=133м, Нсниж=645м, Zб=645м. Бросаем левее 456м, с недолетом 589м от ТП.");
    }

    @Test
    public void cargoDropPoint() throws Exception {
        h.open("Спец.применение", "Грузы,платформы");
        h.type("H дес, м", "1000", "dHсв пад+ст+нап", "200", "Ao, м", "300", "Vy сниж, м/с", "5",
                "ЗБМПУ", "90", "Ветер сред. нав.", "120", "U сред, км/ч", "36");
        // Zб=36/3.6*800/5=1600; 1600*sin30=800 left; 1600*cos30+300=1686 short
        has(solve(), "Нсниж=800м, Zб=1600м. Бросаем левее 800м, с недолетом 1686м от ТП.");
    }

    @Test
    public void bombardment() throws Exception {
        h.open("Спец.применение", "Бомбометание");
        h.type("Т характ.", "21", "V ист км/ч", "360", "Н пол абсолют", "1000");
        has(solve(), "Tпад=14.56c, A=1401м, Δ=27м, γ=1.542°, Ф=54.48°");
    }

    @Test
    public void pursuitBuildUp() throws Exception {
        // Interval and time fields are minutes.seconds, so 2.30 is 2.5 min and 1.15 is 1.25 min.
        h.open("Спец.применение", "БП догоном на м-те");
        h.type("Количество самолетов в БП", "3", "Начальный интервал, мм.cc", "2.30",
                "Интервал БП, мм.cc", "1.15", "Скорость ведущего, км/ч.", "600", "+dV ведомых, км/ч", "60",
                "Время разгона, мм.cc", "1.00");
        // 2.5-1.25=1.25 min gap; 10 km/min*1.25*(k-1)/1 + (1+0)/2 -> 13.0, 25.5 min; 25.5/60*600=255
        has(solve(), "1-й самолет: Ведущий\n2-й самолет: tсм=0:13:00\n3-й самолет: tсм=0:25:30\nSпостр.БП=255км.");
        h.fire("Назад");
        // An empty speed gain for the followers is treated as missing, not as zero.
        h.type("+dV ведомых, км/ч", "");
        assertEquals(ERR + "\n", solve());
        h.fire("Назад");
        h.type("Количество самолетов в БП", "1", "+dV ведомых, км/ч", "60"); // no follower: no distance
        assertEquals(ERR + "\n", solve());
    }

    @Test
    public void loopBuildUp() throws Exception {
        h.open("Спец.применение", "БП петлей на 180");
        h.type("Количество самолетов в БП", "3", "Начальный интервал, мм.cc", "1.00",
                "Интервал БП, мм.cc", "0.30", "Скорость ведущего, км/ч.", "600");
        // (1-0.5)*(k-1): leader 1.0+0.5=1.5 min, then 0.5, 0; S=1.5/60*600=15
        assertEquals("1-й ведущий: tвыд=0:01:30\n2-й самолет: tвыд=0:00:30\n3-й самолет: tвыд=0:00:00\n"
                + "Sпостр.БП=15км.+R\n", solve());
    }
}

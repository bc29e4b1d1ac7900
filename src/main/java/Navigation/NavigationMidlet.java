/*
 * Runs a flight navigation calculator as a MIDlet. On start it shows an about form, restores six
 * unit choices from a record store, and prepares one shared List that is refilled for the main
 * menu and for each submenu. Selecting an item compares its text with the menu labels and either
 * refills the list or opens a calculator form. The form receives this object so it can read the
 * unit coefficients and the shared result strings. The settings screen reuses the about form, and
 * saving writes the choices back as a six-digit record and recomputes the coefficients through
 * applySettings.
 */
package Navigation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Acts as the CommandListener for both the info form and the menu list, so every command from
 * either screen arrives in commandAction.
 */
public class NavigationMidlet extends MIDlet implements CommandListener {

    //*** переменные общего назначения ***

    //Форма с информацией о программе и настройками
    private Form infoForm = new Form("О программе"); // информация о программе

    //главное меню
    public Display display = Display.getDisplay(this); // переменная дисплея
    /**
     * A single list serves every menu level; the show methods replace its title and items, and
     * commandAction dispatches on the text of the selected item.
     */
    public List meMain = new List("", List.IMPLICIT);

    //*** переменные настроек ***
    public ChoiceGroup cgН = new ChoiceGroup("Высоты", Choice.EXCLUSIVE,
            new String[]{"Метры", "Футы"}, null);
    public ChoiceGroup cgV = new ChoiceGroup("Скорости", Choice.EXCLUSIVE,
            new String[]{"Км/ч", "Mph", "Узлы"}, null);
    public ChoiceGroup cgS = new ChoiceGroup("Расстояния", Choice.EXCLUSIVE,
            new String[]{"Километры", "Статутные мили", "Морские мили"}, null);
    public ChoiceGroup cgVy = new ChoiceGroup("Вертикальная скорость", Choice.EXCLUSIVE,
            new String[]{"М/с", "Фут/мин"}, null);
    public ChoiceGroup cgVet = new ChoiceGroup("Ветер, направление", Choice.EXCLUSIVE,
            new String[]{"Навигационный", "Метео"}, null);
    public ChoiceGroup cgU = new ChoiceGroup("Ветер, скорость", Choice.EXCLUSIVE,
            new String[]{"Км/ч", "М/с", "Knots"}, null);

    //*** переменные общего назначения ***
    public Command BeginCommand      = new Command("Начать",           Command.SCREEN, 0);
    public Command SolveCommand      = new Command("Расчет",           Command.SCREEN, 1);
    public Command SaveCommand       = new Command("Сохранить",       Command.BACK, 2);
    public Command BackCommand       = new Command("Назад",           Command.BACK, 6);
    public Command OptCommand        = new Command("Настройки",       Command.SCREEN, 2);
    public Command MidleCommand      = new Command("Осреднить ветер", Command.SCREEN, 3);
    public Command ResetCommand      = new Command("Сброс ветра",     Command.SCREEN, 4);
    public Command SendCommand       = new Command("Передать",        Command.SCREEN, 5);
    public Command ExitCommand       = new Command("Выход",           Command.STOP, 3);

    //переменные для передачи данных между окнами
    public String st = "";
    /**
     * Forms write these strings so values from one screen can prefill another; the route window
     * reads stVet, stU, stV, stS and stZPU each time it is opened.
     */
    public String stV = "";
    public String stU = "";
    public String stVet = "";
    public String stW = "";
    public String stUSr = "";
    public String stVetSr = "";
    public String stZPU = "";
    public String stS = "";

    //настройки
    public String stKofV = "км/ч", stKofH = "м", stKofS = "км", stKofU = "км/ч", stKofVy = "м/с"; //названия единиц измерений

    /**
     * Set in applySettings from cgVet: index 0 gives 0 and any other index gives 180.
     */
    public int kofVet=0; //0-навигационный ветер, 180 - метеорологический

    /**
     * applySettings recomputes these from the choice groups; they start at ONE and stay there if
     * loading fails before applySettings runs.
     */
    public FixedDecimal kofV=FixedDecimal.ONE,  // Коэффициенты перевода единиц измерений
            kofU=FixedDecimal.ONE,
            kofH=FixedDecimal.ONE,
            kofS=FixedDecimal.ONE,
            kofVy=FixedDecimal.ONE;

    //Текст о программе
    public String stAb = "Navigation 5.1 Разработал Иван Петров, в/ч 00000,"
        + " 4АЭ ВзПУ, Москва 2012г. Обратная связь: author@mail.example, http://navigation.example, Удачных полетов!";

    // переменные хранилища настроек
    private RecordStore recordStore;
    /**
     * Bytes of the last settings record read or written.
     */
    private byte[] recordBytes = null;

    //переменные форм
    private WindByWForm windMkWindow;
    /**
     * These three windows are kept after creation so that later selections reuse the same
     * instance; the other forms are created anew on each selection.
     */
    private WindDissForm windDissWindow;
    private RouteForm routeIshrWindow;

    /**
     * Shows the about form with Begin and Exit first; the menu list is prepared at the end of this
     * method but appears only after Begin is pressed.
     */
    public void startApp() {
       infoForm.append(stAb);
       infoForm.addCommand(BeginCommand);
       infoForm.addCommand(ExitCommand);
       infoForm.setCommandListener(this);
       display.setCurrent(infoForm);
//***********************************************************************************************************************
       // Загрузка настроек прошлой сессии
       try {
            // открытие хранилища настроек
            recordStore = RecordStore.openRecordStore("Opt", true);
           // чтение сохранённой записи; если её нет - настройки по умолчанию
           try {
               // Only record ID 1 is read; if the store has no such record, getRecord throws
               // InvalidRecordIDException and the defaults below apply.
               recordBytes = recordStore.getRecord(1);
               st = new String(recordBytes);

               // One digit per group, so "120012" selects feet, knots, kilometres, m/s,
               // meteorological wind and knots for wind speed; the last group takes the rest of
               // the string.
               cgН.setSelectedIndex(Integer.parseInt(st.substring(0, 1)), true);
               cgV.setSelectedIndex(Integer.parseInt(st.substring(1, 2)), true);
               cgS.setSelectedIndex(Integer.parseInt(st.substring(2, 3)), true);
               cgVy.setSelectedIndex(Integer.parseInt(st.substring(3, 4)), true);
               cgVet.setSelectedIndex(Integer.parseInt(st.substring(4, 5)), true);
               cgU.setSelectedIndex(Integer.parseInt(st.substring(5, st.length())), true);
           }
           catch (InvalidRecordIDException e) {
                        // Falls back to the first entry of each group.
                        cgН.setSelectedIndex(0, true);
                        cgV.setSelectedIndex(0, true);
                        cgS.setSelectedIndex(0, true);
                        cgVy.setSelectedIndex(0, true);
                        cgVet.setSelectedIndex(0, true);
                        cgU.setSelectedIndex(0, true);
                }
            // Reached only after a successful read or a fallback to defaults; a short record, a
            // non-digit or an index out of range jumps to the empty catch below. In that case
            // groups set before the failure keep their new selection, but the coefficients keep
            // their initial values.
            applySettings();
       }
       catch (Exception e) {
       }
//*********************************************** Создание меню *********************************************************
       showMainMenu();
       // SELECT_COMMAND must be on the list so that choosing an item of the implicit list reaches
       // commandAction.
       meMain.addCommand(ExitCommand);
       meMain.addCommand(List.SELECT_COMMAND);
       meMain.setCommandListener(this);
      }

//***********************************************************************************************************************

    public void pauseApp() {
    }

    /**
     * Операция при выходе из приложения
     */

    public void destroyApp(boolean unconditional) {
         // Ends the MIDlet whatever the value of unconditional; the Exit command reaches this
         // method through commandAction.
         notifyDestroyed();
    }

    private void clearMainMenu() {
      // Deletes from the last index down so that the remaining indices stay valid while the list
      // shrinks.
      for(int i=meMain.size()-1;i>=0;i--) {
        meMain.delete(i);
      }
    }

    /**
     * Главное меню программы
     */

    private void showMainMenu() {
    // The main level offers Exit instead of Back; each submenu below makes the opposite swap.
    clearMainMenu();
       meMain.setTitle("Главное меню");
       meMain.append("Навигация",        null);
       meMain.append("Маневрирование",   null);
       meMain.append("Высоты",           null);
       meMain.append("Спец.применение",  null);
       meMain.append("Калькулятор",      null);
       meMain.append("Настройки",        null);
       meMain.append("О программе",      null);
       meMain.removeCommand(BackCommand);
       meMain.addCommand(ExitCommand);
    }

    /**
     * Подменю Навигация
     */

    private void showNavigationMenu() {
      // Labels added in these submenus must stay identical to the strings tested in commandAction,
      // because dispatch compares the selected text.
      clearMainMenu();
      meMain.setTitle("Навигация");
      meMain.append("Маршрут (ИШР)",        null);
      meMain.append("V истиная",            null);
      meMain.append("Погода, METAR-TAF",    null);
      meMain.append("Ветер по ДИСС",        null);
      meMain.append("Ветер по МК,W",        null);
      meMain.append("Ветер по УС,S,t",      null);
      meMain.append("Ветер по 2-м УС",      null);
      meMain.append("Ветер по 2-м W",       null);
      meMain.append("Полет по кругу",       null);
      meMain.append("dA меридианов",        null);
      meMain.removeCommand(ExitCommand);
      meMain.addCommand(BackCommand);
    }

    /**
     * Подменю Маневрирование
     */

    private void showManeuverMenu() {
      // Refills the shared list with the maneuvering calculations and switches to Back.
      clearMainMenu();
      meMain.setTitle("Маневрирование");
      meMain.append("Разворот",             null);
      meMain.append("Расчет S,W и t",      null);
      meMain.append("Глиссада",            null);
      meMain.append("S до ДПРМ",           null);
      meMain.append("Расчет dH,Vy,S,W",   null);
      meMain.append("dV до ППМ",           null);
      meMain.append("Полет на/от РНТ",     null);
      meMain.append("на/от РНТ,МКзад",    null);
      meMain.append("Полет на ППМ,ЛБУ",    null);
      meMain.append("Рубеж возврата",      null);
      meMain.removeCommand(ExitCommand);
      meMain.addCommand(BackCommand);
    }

    /**
     * Подменю Высоты
     */

    private void showHeightMenu() {
      // Refills the shared list with the height calculations and switches to Back.
      clearMainMenu();
      meMain.setTitle("Высоты");
      meMain.append("Н ДПРМ, Sтвг",     null);
      meMain.append("Нбез. круга",           null);
      meMain.append("Нбез. аэродрома",       null);
      meMain.append("Н и эш. перехода",        null);
      meMain.append("Нбез. м-та (ННЭ)",      null);
      meMain.append("Нбез. эшелона",        null);
      meMain.removeCommand(ExitCommand);
      meMain.addCommand(BackCommand);
    }

    /**
     * Подменю Спецприменение
     */

    private void showSpecialUseMenu() {
      // Refills the shared list with the special-use calculations and switches to Back.
      clearMainMenu();
      meMain.setTitle("Спец.применение");
      meMain.append("Парашютисты",           null);
      meMain.append("Грузы,платформы",     null);
      meMain.append("Бомбометание",          null);
      meMain.append("БП догоном на м-те",        null);
      meMain.append("БП петлей на 180",   null);
      meMain.removeCommand(ExitCommand);
      meMain.addCommand(BackCommand);
    }

    /**
     * Подменю Калькулятор
     */

    private void showCalculatorMenu() {
      // Refills the shared list with the general calculators and switches to Back.
      clearMainMenu();
      meMain.setTitle("Калькулятор");
      meMain.append("Время,деньги",                   null);
      meMain.append("Летная книжка",                  null);
      meMain.append("Клеточный налет",                null);
      meMain.append("Хронометраж",                    null);
      meMain.append("Солнце",                         null);
      meMain.append("Место вст.Солнца",               null);
      meMain.append("S до горизонта",                 null);
      meMain.append("ЛП по координатам",              null);
      meMain.append("Перевод координат",              null);
      meMain.removeCommand(ExitCommand);
      meMain.addCommand(BackCommand);
    }

    /**
     * Применение настроек к коэффициентам
     */

    private void applySettings() {

      // Called after settings are loaded and again on Save, so the coefficients and unit labels
      // always follow the current selections of the groups.
      if (cgVet.getSelectedIndex() == 0) { // Ветер навигационный
        kofVet = 0;
      } else { kofVet = 180; } // Ветер метеорологический

    // Each unit gets a coefficient and the label string that goes with it; the pair 1609344, -6
    // serves both mph and statute miles, and 18519984, -7 serves knots for speed, wind speed and
    // distance.
    if (cgV.getSelectedIndex() == 0)   {kofV = FixedDecimal.ONE; stKofV = "км/ч";} // скорость
    if (cgV.getSelectedIndex() == 1)   {kofV = new FixedDecimal(1609344L,-6L); stKofV = "mph";}
    if (cgV.getSelectedIndex() == 2)   {kofV = new FixedDecimal(18519984L,-7); stKofV = "nmph";}

    if (cgU.getSelectedIndex() == 0)   {kofU = FixedDecimal.ONE; stKofU = "км/ч";} // скорость ветра
    // Wind speed in m/s uses the pair 36, -1, with km/h as the ONE base.
    if (cgU.getSelectedIndex() == 1)   {kofU = new FixedDecimal(36L,-1L); stKofU = "м/с";}
    if (cgU.getSelectedIndex() == 2)   {kofU = new FixedDecimal(18519984L,-7); stKofU = "knots";}

    if (cgН.getSelectedIndex() == 0) {kofH = FixedDecimal.ONE; stKofH = "м";} // Высота
    // Feet use the pair 3048, -4 and feet per minute use 508, -5, each with a metric base of ONE.
    if (cgН.getSelectedIndex() == 1) {kofH = new FixedDecimal(3048L,-4L); stKofH = "ф";}

    if (cgS.getSelectedIndex() == 0) {kofS = FixedDecimal.ONE; stKofS = "км";} // Расстояние
    if (cgS.getSelectedIndex() == 1) {kofS = new FixedDecimal(1609344L,-6L); stKofS = "mi";}
    if (cgS.getSelectedIndex() == 2) {kofS = new FixedDecimal(18519984L,-7); stKofS = "nm";}

    if (cgVy.getSelectedIndex() == 0) {kofVy = FixedDecimal.ONE; stKofVy = "м/с";} // Вертикальная скорость
    if (cgVy.getSelectedIndex() == 1) {kofVy = new FixedDecimal(508L,-5L); stKofVy = "фут/мин";}
    }

    /**
     * Экран настроек, из главного меню и из формы маршрута
     */

    public void showSettings() {
        // Clears the form first because it may still hold the about text or the groups from a
        // previous visit, and an Item such as a ChoiceGroup can belong to only one form at a time.
        for (int i = infoForm.size() - 1; i >= 0; i--) {
            infoForm.delete(i);
        }
        infoForm.setTitle("Настройки");
        infoForm.append(cgН);
        infoForm.append(cgV);
        infoForm.append(cgS);
        infoForm.append(cgVy);
        infoForm.append(cgVet);
        infoForm.append(cgU);
        // commandAction removes this command again once the settings are stored.
        infoForm.addCommand(SaveCommand);
        display.setCurrent(infoForm);
    }

    /**
     * Обработка команд
     */

    public void commandAction(Command command, Displayable disp) {

     // Begin exists only on the first about screen; removing it keeps later reuses of infoForm
     // from offering it.
     if(command == BeginCommand) {
        infoForm.removeCommand(BeginCommand);
        display.setCurrent(meMain);
     }

     if(command == ExitCommand) {
     destroyApp(false);
    }

     // Back from a submenu or from the about form rebuilds and shows the main menu.
     if(command == BackCommand)  {showMainMenu(); display.setCurrent(meMain);}

     if (command == SaveCommand) { // Записываем настройки в хранилище
      if (infoForm.getTitle() == ("Настройки")) {
         applySettings();
         // Writes one digit per group in the order startApp reads them; indices 1, 2, 0, 0, 1, 2
         // give "120012".
         st = new StringBuffer().append(Integer.toString(cgН.getSelectedIndex())).append(Integer.toString(cgV.getSelectedIndex())).append(Integer.toString(cgS.getSelectedIndex())).append(Integer.toString(cgVy.getSelectedIndex())).append(Integer.toString(cgVet.getSelectedIndex())).append(Integer.toString(cgU.getSelectedIndex())).toString();
         //Переводим в массив
         recordBytes = st.getBytes();
           try {
               // хранилище закрывается после каждого сохранения
               if (recordStore == null) {
                   // The store is closed after each save, so a second save reopens it here.
                   recordStore = RecordStore.openRecordStore("Opt", true);
               }
               // In an empty store addRecord creates ID 1, which startApp reads; later saves
               // overwrite that ID through setRecord. Any failure is ignored, and the close below
               // still runs.
               if (recordStore.getNumRecords() <= 0) {
                   recordStore.addRecord(recordBytes, 0, recordBytes.length);
               } else {
                   recordStore.setRecord(1, recordBytes, 0, recordBytes.length);
               }
           } catch (Exception e) { }
          // Closing the store and clearing the field make the next save reopen it.
          if(recordStore != null) {
           try {
              recordStore.closeRecordStore();
              recordStore = null;
           } catch (Exception e) { }
          }
        infoForm.removeCommand(SaveCommand);
      }
     // The menu list is shown after Save whether or not the record was written.
     display.setCurrent(meMain);
     }

     if (command == List.SELECT_COMMAND) {

       // The label of the selected item becomes the key for each test below, which runs in turn.
       st = (meMain.getString(meMain.getSelectedIndex()));

/***********************************************************************************************************************
 *                                     ПЕРЕХОД НА ПОДПРОГРАММЫ
 ***********************************************************************************************************************/
  if (st == "Навигация") { showNavigationMenu(); }

  // Refills the route window from the shared strings on every visit.
  if (st == "Маршрут (ИШР)") {
      // The route window is created once. On every visit it is shown and refilled from the
      // shared strings other forms write, so wind, speed, stage and track values carry over.
      if (routeIshrWindow == null) { routeIshrWindow = new RouteForm(this); }
             display.setCurrent(routeIshrWindow);
             routeIshrWindow.windField.setString(stVet);
             routeIshrWindow.uField.setString(stU);
             routeIshrWindow.vField.setString(stV);
             routeIshrWindow.stageField.setString(stS);
             routeIshrWindow.zmpuField.setString(stZPU);
   }

   // These forms are built anew on each selection and receive this midlet for the shared settings
   // and strings.
   if (st == "V истиная") { new AirspeedForm(this); }
   if (st == "Погода, METAR-TAF") { new WeatherForm(this); }
   if (st == "Полет по кругу") { new CircleFlightForm(this); }
   if (st == "Ветер по УС,S,t") { new WindForm2(this); }
   // The DISS and MK wind windows are created on their first selection only; later selections show
   // the kept instance again, so their entries remain.
   if (st == "Ветер по ДИСС") { if (windDissWindow == null) { windDissWindow = new WindDissForm(this); }
       else { display.setCurrent(windDissWindow); }
   }
   if (st == "Ветер по МК,W") { if (windMkWindow == null) { windMkWindow = new WindByWForm(this); }
       else { display.setCurrent(windMkWindow); }
   }
   if (st == "Ветер по 2-м УС") { new WindForm(this); }
   if (st == "Ветер по 2-м W") { new WindTwoWForm(this); }
   if (st == "dA меридианов") { new ConvergenceAngleForm(this); }

  if (st == "Маневрирование") { showManeuverMenu(); }
  // The maneuvering calculations also create a new form on each selection.
  if (st == "Разворот") { new TurnForm(this); }
  if (st == "S до ДПРМ") { new DprmDistanceForm(this); }
  if (st == "Глиссада") { new GlideDataForm(this); }
  if (st == "Расчет dH,Vy,S,W") { new TimeSolverForm(this); }
  if (st == "Рубеж возврата") { new ReturnPointForm(this); }
  if (st == "dV до ППМ") { new PpmDvForm(this); }
  if (st == "Полет на/от РНТ") { new WindCorrectionForm(this); }
  if (st == "Полет на ППМ,ЛБУ") { new PpmLbuForm(this); }
  if (st == "на/от РНТ,МКзад") { new WindCalculatorForm(this); }
  if (st == "Расчет S,W и t") { new DistanceWindTimeForm(this); }

  if (st == "Высоты") { showHeightMenu(); }
  // The height calculations create a new form on each selection.
  if (st == "Н ДПРМ, Sтвг") { new DprmForm(this); }
  if (st == "Нбез. круга") { new SafeCircleForm(this); }
  if (st == "Нбез. аэродрома") { new NoAerodromeForm(this); }
  if (st == "Н и эш. перехода") { new TransitionForm(this); }
  if (st == "Нбез. м-та (ННЭ)") { new StandoffForm(this); }
  if (st == "Нбез. эшелона") { new NoWindAltitudeForm(this); }

  if (st == "Спец.применение") { showSpecialUseMenu(); }
  // The special-use calculations create a new form on each selection.
  if (st == "Парашютисты") { new ParachutistForm(this); }
  if (st == "Грузы,платформы") { new CargoForm(this); }
  if (st == "Бомбометание") { new BombardmentForm(this); }
  if (st == "БП догоном на м-те") { new PursuitForm(this); }
  if (st == "БП петлей на 180") { new LoopForm(this); }

  if (st == "Калькулятор") { showCalculatorMenu(); }
  // The calculator entries create a new form on each selection.
  if (st == "Время,деньги") { new FlightEarningsForm(this); }
  if (st == "Летная книжка") { new FlightLogForm(this); }
  if (st == "Клеточный налет") { new RouteForm2(this); }
  if (st == "Хронометраж") { new FlightTimerForm(this); }
  if (st == "Солнце") { new SunDataForm(this); }
  if (st == "Место вст.Солнца") { new SunMeetingForm(this); }
  if (st == "S до горизонта") { new HorizonDistanceForm(this); }
  if (st == "ЛП по координатам") { new GeoDataForm(this); }
  if (st == "Перевод координат") { new CoordinatesForm(this); }

  if (st == "Назад") { showMainMenu(); }

  //Меню с параметрами

    if (st == "Настройки") { showSettings(); }
    // Rebuilds the about content in the shared form, replacing any settings groups there, and adds
    // Back to return to the main menu.
    if (st == "О программе") {
        for (int i = infoForm.size() - 1; i >= 0; i--) {
            infoForm.delete(i);
        }
        infoForm.setTitle("О программе");
        infoForm.append(stAb);
        infoForm.addCommand(BackCommand);
        display.setCurrent(infoForm);
    }

     }

    }

}

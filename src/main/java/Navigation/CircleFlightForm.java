/*
 * Plans a flight around the aerodrome circuit (the circle): it stores the circuit geometry, then
 * works out headings, wind drift, ground speeds, turn radii, bearings and leg times for each of
 * the four turns and the glide path. The constructor loads the saved circuit values from record 1
 * of the "Krug" record store and shows a two-entry menu. The form itself is rebuilt for each
 * screen: circuit parameters with Save, or weather conditions with Solve. commandAction handles
 * the commands from both the menu and the form. The instance fields text, mkValue, driftAngle,
 * groundSpeed, angleTmp, kuAngle, s2 and r1 are reused for different quantities as each Solve step
 * runs.
 */
package Navigation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// Полет по кругу
public final class CircleFlightForm extends Form implements CommandListener
{
    /**
     * Owning midlet; it supplies the display, the shared Back/Exit/Save/Solve commands, the main
     * screen meMain and destroyApp.
     */
    private NavigationMidlet app;
    /**
     * Top-level menu; commandAction tells its two entries apart by comparing the selected string
     * with the same literals, so renaming an entry here needs the same change there.
     */
    private List menu = new List("", Choice.IMPLICIT);
    private ChoiceGroup circleSide = new ChoiceGroup("",Choice.EXCLUSIVE
        ,new String[] {"Левый круг","Правый круг"},null);
    private ChoiceGroup approachType = new ChoiceGroup("",Choice.EXCLUSIVE
        ,new String[] {"Взлет","Выход на ДПРМ"},null);
    private ChoiceGroup calcMode = new ChoiceGroup("",Choice.EXCLUSIVE
        ,new String[] {"Краткий расчет","Полный расчет"},null);
    /**
     * Meteorological wind direction in degrees; the wind angle relative to the runway is derived
     * from it and the landing course when Solve runs.
     */
    private TextField windDirection = new TextField("Ветер метео","",3,TextField.NUMERIC);
    private TextField windU = new TextField("U м/с","",2,TextField.NUMERIC);
    private TextField landingCourse = new TextField("МКпос","",3,TextField.NUMERIC);
    private TextField circleHeight = new TextField("Высота круга (м)","",4,TextField.NUMERIC);
    /**
     * Width and the two distances use TextField.ANY so a decimal separator can be typed; Save
     * turns commas into dots before storing.
     */
    private TextField circleWidth = new TextField("Ширина круга (км)","",5,TextField.ANY);
    private TextField distance4 = new TextField("D выхода из 4-го (км)","",5,TextField.ANY);
    private TextField distance1 = new TextField("D 1-го р-та (S1)(км)","",5,TextField.ANY);
    private TextField speedDprm = new TextField("V выхода на ДПРМ","",4,TextField.NUMERIC);
    private TextField speedTakeoff = new TextField("V взлета","",4,TextField.NUMERIC);
    private TextField speed1 = new TextField("V 1-го р-та","",4,TextField.NUMERIC);
    private TextField speed2 = new TextField("V 2-го р-та","",4,TextField.NUMERIC);
    private TextField speed3 = new TextField("V 3-го р-та","",4,TextField.NUMERIC);
    private TextField speed4 = new TextField("V 4-го р-та","",4,TextField.NUMERIC);
    private TextField speedGlide = new TextField("V в глиссаде","",4,TextField.NUMERIC);
    private TextField bank1 = new TextField("Крен 1-го р-та","",2,TextField.NUMERIC);
    private TextField bank2 = new TextField("Крен 2-го р-та","",2,TextField.NUMERIC);
    private TextField bank3 = new TextField("Крен 3-го р-та","",2,TextField.NUMERIC);
    private TextField bank4 = new TextField("Крен 4-го р-та","",2,TextField.NUMERIC);
    /**
     * Opened by loadFields and left open; the Save branch reopens it if it is null and closes it
     * after writing.
     */
    private RecordStore recordStore;
    private int commaIndex, fieldIndex;
    /**
     * Holds the values split from the stored record, indexed in the order Save writes them (height
     * first, bank of the fourth turn last).
     */
    private String text, fields[] = new String[16];
    private byte recordData[]=null;
    /**
     * Scratch values for Solve. Several change meaning partway through: s2 holds S2 and later S3,
     * and r1 is reused for the level segment before the glide.
     */
    private FixedDecimal mkValue, kuAngle, vAlong, vPerp
        , angleTmp, driftAngle, groundSpeed, delta, r1, r2, r3, r4, s2;

    /**
     * Saved values are loaded before anything is displayed, so both screens open already filled
     * in; the menu, not this form, is shown first.
     */
    public CircleFlightForm(NavigationMidlet app)
    {
        super("Полет по кругу", null);
        this.app = app;
        loadFields();
        menu.setTitle("Полет по кругу");
        menu.append("Параметры круга",null);
        menu.append("Условия и расчет",null);
        menu.setCommandListener(this);
        menu.addCommand(app.BackCommand);
        menu.addCommand(app.ExitCommand);
        // Form and menu share this listener; commandAction tells them apart only by the command
        // received.
        setCommandListener(this);
        app.display.setCurrent(menu);
    }

    /**
     * Deletes from the last index down so each remaining item keeps its index while the loop runs.
     */
    private void clearForm()
    {
        for(int i=size()-1; i>=0; i--)
            delete(i);
    }

    /**
     * Builds the weather screen, which carries Solve but not Save, so Solve only reaches
     * commandAction from this screen.
     */
    private void showConditions()
    {
        //--- Выводим форму
        clearForm();
        setTitle("Условия погоды");
        append(windDirection);
        append(windU);
        append(landingCourse);
        append(circleSide);
        append(approachType);
        append(calcMode);
        removeCommand(app.SaveCommand);
        addCommand(app.SolveCommand);
        addCommand(app.BackCommand);
        addCommand(app.ExitCommand);
        app.display.setCurrent(this);
    }

    /**
     * Builds the parameter screen with the fifteen stored fields in the same order that Save joins
     * them and loadFields splits them.
     */
    private void showParameters()
    {
        //--- Выводим форму
        clearForm();
        setTitle("Параметры круга");
        append(circleHeight);
        append(circleWidth);
        append(distance4);
        append(distance1);
        append(speedDprm);
        append(speedTakeoff);
        append(speed1);
        append(speed2);
        append(speed3);
        append(speed4);
        append(speedGlide);
        append(bank1);
        append(bank2);
        append(bank3);
        append(bank4);
        removeCommand(app.SolveCommand);
        addCommand(app.SaveCommand);
        addCommand(app.BackCommand);
        addCommand(app.ExitCommand);
        app.display.setCurrent(this);
    }

    //- Подгрузить данные из БД
    private void loadFields()
    {
        //--- Открываем БД
        try
        {
            //--- Читаем БД
            recordStore=RecordStore.openRecordStore("Krug", true);
            //--- Получаем запись
            try
            {
                // When record 1 is missing the exception is swallowed and recordData stays as it
                // was (null on first start), so building the string throws and the outer catch
                // leaves every field empty.
                recordData = recordStore.getRecord(1);
            }catch(InvalidRecordIDException e){}
            //--- Разбираем строку
            text=new String(recordData);
            // Splits at most fourteen commas. For example, "300,4.5,6,2,..." puts "300" in
            // fields[0] and "4.5" in fields[1]. With fewer values the loop breaks early and the
            // later fields stay null.
            for(fieldIndex=0; fieldIndex<14; fieldIndex++)
            {
                commaIndex=text.indexOf(",");
                if(commaIndex<0)
                {
                    fields[fieldIndex]=text;
                    break;
                }
                fields[fieldIndex]=text.substring(0,commaIndex);
                text=text.substring(commaIndex+1,text.length());
            }
            // After all fourteen splits fieldIndex is 14 and text is the rest after the last
            // comma, which becomes the fifteenth value. After an early break this only writes the
            // same value again.
            fields[fieldIndex]=text;
            //---
            circleHeight.setString(fields[0]);
            // Each text field takes the value at its position, so the field order here must match
            // the join order in the Save branch.
            circleWidth.setString(fields[1]);
            distance4.setString(fields[2]);
            distance1.setString(fields[3]);
            speedDprm.setString(fields[4]);
            speedTakeoff.setString(fields[5]);
            speed1.setString(fields[6]);
            speed2.setString(fields[7]);
            speed3.setString(fields[8]);
            speed4.setString(fields[9]);
            speedGlide.setString(fields[10]);
            bank1.setString(fields[11]);
            bank2.setString(fields[12]);
            bank3.setString(fields[13]);
            bank4.setString(fields[14]);
        }
        catch(Exception e){}
    }

    //- Обработчик событий
    public final void commandAction(Command command, Displayable displayable)
    {
        //- Если нажата кнопка Exit
        if(command==app.ExitCommand)
        {
            //--- Выходим из программы
            app.destroyApp(false);
        }

        //----------------------------------------------
        //- Если нажата кнопка Save
        //----------------------------------------------
        if(command==app.SaveCommand)
        {
            //--- Сохраняем данные
            //--- Формируем строку для сохранения
            text = circleHeight.getString()+","+circleWidth.getString().replace(',','.')+","
                +distance4.getString().replace(',','.')+","+distance1.getString().replace(',','.')+","
                +speedDprm.getString()+","+speedTakeoff.getString()+","
                +speed1.getString()+","+speed2.getString()+","
                +speed3.getString()+","+speed4.getString()+","
                +speedGlide.getString()+","+bank1.getString()+","
                +bank2.getString()+","+bank3.getString()+","+bank4.getString();
            // The record is the fifteen values in parameter-screen order, separated by commas.
            // Decimal commas were replaced first so they cannot be read back as field separators.
            recordData=text.getBytes();
            //--- Записываем запись
            try
            {
                if(recordStore==null)
                    recordStore=RecordStore.openRecordStore("Krug", true);
                // An empty store gets its first record through addRecord, which RMS numbers 1, the
                // id that loadFields reads. Otherwise record 1 is overwritten. Write errors are
                // ignored.
                if(recordStore.getNumRecords()<=0)
                    recordStore.addRecord(recordData,0,recordData.length);
                else recordStore.setRecord(1,recordData,0,recordData.length);
            }
            catch(Exception e){}
            //--- Закрываем БД
            if(recordStore!=null)
                try
                {
                    // The store is closed after each save and set to null; the next save reopens it.
                    recordStore.closeRecordStore();
                    recordStore=null;
                }
                catch(Exception e){}
            //--- Выходим
            clearForm();
            // Restoring the menu title marks the form as not on screen. A later Back with this
            // title goes to the main screen instead of the menu.
            setTitle("Полет по кругу");
            removeCommand(app.SaveCommand);
            app.display.setCurrent(menu);
        }

        //- Если нажата кнопка Back
        if(command==app.BackCommand)
        {
            //- Возвращаемся в меню
            if(this.getTitle()=="Полет по кругу")
                app.display.setCurrent(app.meMain);
            else
            {
                // Back uses the form's title as its state: the menu title means the menu is
                // showing, so Back leaves for app.meMain. Any other title means a parameter,
                // weather or result screen, which is reset to the menu title and cleared before
                // returning to the menu.
                this.setTitle("Полет по кругу");
                clearForm();
                app.display.setCurrent(menu);
            }
        }

        //-- Если выбрано меню
        if(command == List.SELECT_COMMAND)
        {
            // Picks the menu entry; only the two known strings open a screen.
            text = menu.getString(menu.getSelectedIndex());
            //-- Что было выделено
            if(text=="Параметры круга")
                showParameters();
            if(text=="Условия и расчет")
                showConditions();
        }

        //----------------------------------------------
        //- Если нажата кнопка Solve
        //----------------------------------------------
        if(command==app.SolveCommand)
        {
            //-- Ошибки в задании исходных данных
            try
            {
                // The result title makes Back return to the menu. Any exception during parsing or
                // calculation, such as an empty field, drops into the catch below and replaces the
                // results with one error line.
                setTitle("Решение");
                clearForm();
                removeCommand(app.SolveCommand);
                //--- Находим значения с ветра
                mkValue=FixedDecimal.parse(windDirection.getString(),10).subtract(
                    FixedDecimal.parse(landingCourse.getString(),10));
                // Wind angle relative to the landing course, turned by 180. Example: wind 100 and
                // course 90 give 10 + 180 = 190 degrees.
                mkValue=FixedDecimal.normalizeDegrees(mkValue.add(180L));
                //--- Val=U*cos(Ui)
                vAlong=FixedDecimal.parse(windU.getString(),10).multiply(
                    FixedDecimal.cos(FixedDecimal.toRadians(mkValue)));
                // A positive along-course component selects the "Uп" label, otherwise "Uв". With
                // 10 m/s at 190 degrees, cos gives about -9.85, so "Uв" is used; sin gives about
                // -1.74 for the cross component. Both are shown as absolute values.
                if(vAlong.greaterThan(FixedDecimal.ZERO))
                    text=", Uп=";
                else text=", Uв=";
                //--- Vb=U*sin(Ui)
                vPerp=FixedDecimal.parse(windU.getString(),10).multiply(
                    FixedDecimal.sin(FixedDecimal.toRadians(mkValue)));
                //--- Вывод значений с ветра
                append("МКпос="+landingCourse.getString()+"°, Круг "+
                    (circleSide.getSelectedIndex()<=0?"левый":"правый")
                    +text+FixedDecimal.abs(FixedDecimal.round(vAlong,10)).toString()
                    +"м/с, Uб="+FixedDecimal.abs(FixedDecimal.round(vPerp,10)).toString()
                    +"м/с, ");
                //--- Перевод м/с в км/ч
                vAlong=vAlong.multiply(new FixedDecimal(36L,-1L));
                // Both wind components are now in km/h to match the speed fields for the rest of
                // Solve.
                vPerp=vPerp.multiply(new FixedDecimal(36L,-1L));
                //--- 1-й разворот
                mkValue=FixedDecimal.parse(landingCourse.getString(),10);
                text="";
                // First choice, takeoff, uses the takeoff speed; the other, approach via the outer
                // marker (ДПРМ), uses that entry speed. Ground speed is airspeed plus the along
                // component, and drift is asin(cross wind / airspeed).
                if(approachType.getSelectedIndex()<=0)
                {
                    groundSpeed=FixedDecimal.parse(speedTakeoff.getString(),10).add(vAlong);
                    driftAngle=FixedDecimal.toDegrees(FixedDecimal.asin(vPerp.divide(
                        FixedDecimal.parse(speedTakeoff.getString(),10))));
                }
                else
                {
                    groundSpeed=FixedDecimal.parse(speedDprm.getString(),10).add(vAlong);
                    driftAngle=FixedDecimal.toDegrees(FixedDecimal.asin(vPerp.divide(
                        FixedDecimal.parse(speedDprm.getString(),10))));
                }
                //--- Радиус разворота R=W^2/(g*tg(крена)) в км
                r1=groundSpeed.multiply(groundSpeed).divide(new FixedDecimal(1296L,-2L))
                    .divide(FixedDecimal.GRAVITY)
                    .divide(FixedDecimal.tan(FixedDecimal.toRadians(FixedDecimal.parse(bank1.getString(),10))))
                    .divide(1000L);
                // Full mode only adds the intermediate values (text strings marked шт, drift,
                // ground speed, radius). The short mode still shows the heading to fly and the
                // time.
                if(calcMode.getSelectedIndex()>0)
                    text="МК1шт="+landingCourse.getString()+"°, УС1="
                        +FixedDecimal.round(driftAngle,10).toString()+"°, W1="
                        +FixedDecimal.round(groundSpeed,0).toString()+", R1="
                        +FixedDecimal.round(r1,1000).toString()+"км, ";
                // Heading to fly is the course minus the drift angle; driftAngle is overwritten
                // with this heading here.
                driftAngle=FixedDecimal.normalizeDegrees(mkValue.subtract(driftAngle));
                text+="МК1="+FixedDecimal.round(driftAngle,0).toString();
                // After takeoff the first leg ends at the turn height, so no time is computed; on
                // the approach branch t1 = distance to turn one / ground speed, formatted by
                // formatTime.
                if(approachType.getSelectedIndex()<=0)
                    append(text+"°, t1->H=1р-т, ");
                else
                {
                    delta=FixedDecimal.parse(distance1.getString(),10).divide(groundSpeed);
                    append(text+"°, t1="+FixedDecimal.formatTime(delta,3)+", ");
                }
                //--- 2-й разворот
                text="";
                // Left circuit turns the course by -90, right by +90. The along wind becomes the
                // crosswind on this leg, so the drift sign flips with the side, and the cross
                // component slows or speeds the aircraft.
                if(circleSide.getSelectedIndex()<=0)
                {
                    mkValue=FixedDecimal.normalizeDegrees(mkValue.subtract(90L));
                    driftAngle=FixedDecimal.toDegrees(FixedDecimal.asin(vAlong
                        .divide(FixedDecimal.parse(speed2.getString(),10))));
                    groundSpeed=FixedDecimal.round(FixedDecimal.parse(speed2.getString(),10)
                        .subtract(vPerp),0);
                }
                else
                {
                    mkValue=FixedDecimal.normalizeDegrees(mkValue.add(90L));
                    driftAngle=FixedDecimal.toDegrees(FixedDecimal.asin(vAlong
                        .divide(FixedDecimal.parse(speed2.getString(),10))))
                        .multiply(-1L);
                    groundSpeed=FixedDecimal.round(FixedDecimal.parse(speed2.getString(),10)
                        .add(vPerp),0);
                }
                r2=groundSpeed.multiply(groundSpeed).divide(new FixedDecimal(1296L,-2L))
                    .divide(FixedDecimal.GRAVITY)
                    .divide(FixedDecimal.tan(FixedDecimal.toRadians(FixedDecimal.parse(bank2.getString(),10))))
                    .divide(1000L);
                // Straight part of leg two is the circuit width less both turn radii, and t2 is
                // that length over the ground speed.
                s2=FixedDecimal.parse(circleWidth.getString(),10).subtract(r1).subtract(r2);
                if(calcMode.getSelectedIndex()>0)
                    text="МК2шт="+FixedDecimal.round(mkValue,0).toString()
                        +"°, УС2="+FixedDecimal.round(driftAngle,10).toString()+"°, W2="
                        +FixedDecimal.round(groundSpeed,0).toString()+", R2="
                        +FixedDecimal.round(r2,1000).toString()+"км, S2="
                        +FixedDecimal.round(s2,1000).toString()+"км, ";
                text+="МК2="+FixedDecimal.round(FixedDecimal.normalizeDegrees(mkValue.subtract(driftAngle)),0)
                    .toString()+"°, t2="+
                    FixedDecimal.formatTime(s2.divide(groundSpeed),3)+", ";
                // Only on the approach branch: the bearing to the beacon, atan((S2 + R1) / (D1 +
                // R1)), gives relative bearing 270 minus it on a left circuit or 90 plus it on a
                // right one. Drift is then added for the indicated bearing and the heading added
                // for the magnetic bearing.
                if(approachType.getSelectedIndex()>0)
                {
                    angleTmp=FixedDecimal.toDegrees(
                        FixedDecimal.atan(s2.add(r1)
                        .divide(FixedDecimal.parse(distance1.getString(),10).add(r1))));
                    if(circleSide.getSelectedIndex()<=0)
                        kuAngle=FixedDecimal.normalizeDegrees(new FixedDecimal(270L).subtract(angleTmp));
                    else kuAngle=FixedDecimal.normalizeDegrees(angleTmp.add(90L));
                    if(calcMode.getSelectedIndex()>0)
                        text+="КУР2шт="+FixedDecimal.round(kuAngle,0).toString()
                            +"°, ";
                    angleTmp=FixedDecimal.normalizeDegrees(kuAngle.add(driftAngle));
                    text+="КУР2="+FixedDecimal.round(angleTmp,0).toString()
                        +"°, МПР2="+FixedDecimal.round(FixedDecimal
                        .normalizeDegrees(mkValue.add(kuAngle)),0).toString()+"°, ";
                }
                append(text);
                //--- 3-й разворот
                text="";
                // Downwind leg: the reciprocal of the landing course. Tailwind along the course is
                // subtracted from airspeed, and drift comes from the cross component with its sign
                // reversed.
                mkValue=FixedDecimal.parse(landingCourse.getString(),10);
                mkValue=FixedDecimal.normalizeDegrees(mkValue.subtract(180L));
                driftAngle=FixedDecimal.toDegrees(FixedDecimal.asin(
                    vPerp.divide(FixedDecimal.parse(speed3.getString(),10))))
                    .multiply(-1L);
                groundSpeed=FixedDecimal.round(FixedDecimal.parse(speed3.getString(),10)
                    .subtract(vAlong),0);
                if(calcMode.getSelectedIndex()>0)
                    text="МК3шт="+FixedDecimal.round(mkValue,0).toString()+
                        "°, УС3="+FixedDecimal.round(driftAngle,10).toString()+
                        "°, W3="+FixedDecimal.round(groundSpeed,0).toString()+", ";
                angleTmp=FixedDecimal.normalizeDegrees(mkValue.subtract(driftAngle));
                text+="МК3="+FixedDecimal.round(angleTmp,0).toString()+"°, ";
                // Abeam the beacon the relative bearing is exactly 270 (left circuit) or 90
                // (right); drift corrects it and the heading turns it into the magnetic bearing.
                if(circleSide.getSelectedIndex()<=0)
                    kuAngle=new FixedDecimal(270L);
                else kuAngle=new FixedDecimal(90L);
                if(calcMode.getSelectedIndex()>0)
                    text+="КУРтр.шт="+FixedDecimal.round(kuAngle,0).toString()
                        +"°, ";
                text+="КУРтр="+FixedDecimal.round(kuAngle.add(driftAngle),0).toString()
                    +"°, ";
                append(text+"МПРтр="+FixedDecimal.round(FixedDecimal
                    .normalizeDegrees(mkValue.add(kuAngle)),0).toString()+"°, ");
                //--- 4-й разворот
                text="";
                // angleTmp briefly holds the rounded leg-four ground speed, airspeed plus or minus
                // the cross component depending on the side.
                if(circleSide.getSelectedIndex()<=0)
                    angleTmp=FixedDecimal.round(FixedDecimal.parse(speed4.getString(),10)
                        .add(vPerp),0);
                else angleTmp=FixedDecimal.round(FixedDecimal.parse(speed4.getString(),10)
                    .subtract(vPerp),0);
                // R3 uses the downwind ground speed still held in groundSpeed, while R4 uses the
                // leg-four ground speed held in angleTmp.
                r3=groundSpeed.multiply(groundSpeed).divide(new FixedDecimal(1296L,-2L))
                    .divide(FixedDecimal.GRAVITY).divide(FixedDecimal.tan(FixedDecimal.toRadians(FixedDecimal.parse(bank3.getString(),10))))
                    .divide(1000L);
                r4=angleTmp.multiply(angleTmp).divide(new FixedDecimal(1296L,-2L))
                    .divide(FixedDecimal.GRAVITY)
                    .divide(FixedDecimal.tan(FixedDecimal.toRadians(FixedDecimal.parse(bank4.getString(),10))))
                    .divide(1000L);
                // S3, the downwind distance from abeam to turn three, is built from D4 and the two
                // radii with the constant 4 subtracted; s2 now holds S3.
                s2=FixedDecimal.parse(distance4.getString(),10).add(r4).subtract(r3).subtract(4L);
                //--- Доворот
                if(calcMode.getSelectedIndex()>0)
                    text="S3="+FixedDecimal.round(s2,1000).toString()+"км, R3="+
                        FixedDecimal.round(r3,1000).toString()+"км, ";
                // Bearing at turn three: atan(S3 / circuit width), mapped to a relative bearing
                // the same way as at turn two. t3 divides S3 by the downwind ground speed still
                // held in groundSpeed.
                angleTmp=FixedDecimal.toDegrees(FixedDecimal.atan(s2.divide(FixedDecimal.parse(circleWidth.getString(),10))));
                if(circleSide.getSelectedIndex()<=0)
                    kuAngle=FixedDecimal.normalizeDegrees(new FixedDecimal(270L).subtract(angleTmp));
                else kuAngle=FixedDecimal.normalizeDegrees(angleTmp.add(90L));
                if(calcMode.getSelectedIndex()>0)
                    text+="КУР3шт="+FixedDecimal.round(kuAngle,0).toString()
                        +"°, ";
                text+="КУР3="+FixedDecimal.round(FixedDecimal
                    .normalizeDegrees(kuAngle.add(driftAngle)),0).toString()+"°, "+
                    "МПР3="+FixedDecimal.round(FixedDecimal
                    .normalizeDegrees(mkValue.add(kuAngle)),0).toString()+"°, ";
                append(text+"t3="+FixedDecimal.formatTime(s2.divide(groundSpeed),3)
                    +", ");
                //--- 4-го разворота
                text="";
                // Base leg, turned by 90 toward the runway side. The drift sign and the added or
                // subtracted cross component are the mirror of leg two.
                if(circleSide.getSelectedIndex()<=0)
                {
                    mkValue=FixedDecimal.normalizeDegrees(mkValue.subtract(90L));
                    driftAngle=FixedDecimal.toDegrees(FixedDecimal.asin(vAlong
                        .divide(FixedDecimal.parse(speed4.getString(),10))))
                        .multiply(-1L);
                    groundSpeed=FixedDecimal.round(FixedDecimal.parse(speed4.getString(),10)
                        .add(vPerp),0);
                }
                else
                {
                    mkValue=FixedDecimal.normalizeDegrees(mkValue.add(90L));
                    driftAngle=FixedDecimal.toDegrees(FixedDecimal.asin(vAlong
                        .divide(FixedDecimal.parse(speed4.getString(),10))));
                    groundSpeed=FixedDecimal.round(FixedDecimal.parse(speed4.getString(),10)
                        .subtract(vPerp),0);
                }
                if(calcMode.getSelectedIndex()>0)
                    text="МК4шт="+FixedDecimal.round(mkValue,0).toString()+
                        "°, УС4="+FixedDecimal.round(driftAngle,10).toString()+
                        "°, W4="+FixedDecimal.round(groundSpeed,0).toString()+
                        ", R4="+FixedDecimal.round(r4,1000).toString()+"км, ";
                text+="МК4="+FixedDecimal.round(FixedDecimal
                    .normalizeDegrees(mkValue.subtract(driftAngle)),0).toString()+"°, ";
                // Geometric bearing offset at turn four is atan(R4 / (S3 + R3)), added to 270 on a
                // left circuit or subtracted from 90 on a right one.
                angleTmp=FixedDecimal.toDegrees(FixedDecimal.atan(r4.divide(s2.add(r3))));
                if(circleSide.getSelectedIndex()<=0)
                    kuAngle=FixedDecimal.normalizeDegrees(angleTmp.add(270L));
                else kuAngle=FixedDecimal.normalizeDegrees(new FixedDecimal(90L)
                    .subtract(angleTmp));
                //--- Снос за время разворота на четверть круга (пи*R/2)
                delta=FixedDecimal.toDegrees(FixedDecimal.atan(vPerp.multiply(
                    FixedDecimal.PI.multiply(r4).divide(2L).divide(groundSpeed)).divide(s2.add(r3))));
                if(calcMode.getSelectedIndex()>0)
                    text+="dКУР4шт="+FixedDecimal.round(angleTmp,10).toString()
                        +"°, "+"ΔКУР4="+
                        FixedDecimal.round(delta,10).toString()+"°, "+
                        "КУР4шт="+
                        FixedDecimal.round(kuAngle,0).toString()+"°, ";
                angleTmp=FixedDecimal.toDegrees(kuAngle.add(delta));
                append(text+"КУР4="+
                    FixedDecimal.round(kuAngle.add(driftAngle).add(delta),0).toString()+
                    "°, "+"МПР4="+FixedDecimal.round(FixedDecimal.normalizeDegrees(mkValue.add(kuAngle)
                    .add(delta)),0).toString()+"°, ");
                //--- Расчет глиссады
                text="";
                // Final approach on the landing course: drift from the cross component over the
                // glide speed, with ground speed raised by the along component.
                mkValue=FixedDecimal.parse(landingCourse.getString(),10);
                driftAngle=FixedDecimal.toDegrees(FixedDecimal.asin(vPerp.divide(
                    FixedDecimal.parse(speedGlide.getString(),10))));
                groundSpeed=FixedDecimal.round(
                    FixedDecimal.parse(speedGlide.getString(),10).add(vAlong),0);
                //--- 0.046542113 - угол глиссады в радианах
                delta=(FixedDecimal.parse(circleHeight.getString(),10)
                    .divide(FixedDecimal.tan(FixedDecimal.parse("0.046542113",10))))
                    .divide(1000L);
                // Level segment before the glide is D4 minus that distance; its time is shown only
                // when the segment is positive.
                r1=FixedDecimal.parse(distance4.getString(),10).subtract(delta);
                text="Dтвг="+FixedDecimal.round(delta,1000).toString()+"км, "
                    +(calcMode.getSelectedIndex()>0?"Sгп="+FixedDecimal.round(r1,1000).toString()+"км":"")
                    +(r1.greaterThan(0L)?", tгп="+FixedDecimal.formatTime((r1.divide(groundSpeed))
                    ,3).toString():"");
                text+=", МКпос="+FixedDecimal.round(FixedDecimal.normalizeDegrees(mkValue.subtract(
                    driftAngle)),0).toString()+"°, ";
                if(calcMode.getSelectedIndex()>0)
                    text+="УСпос="+FixedDecimal.round(driftAngle,10).toString()+
                        "°, Wпос="+FixedDecimal.round(groundSpeed,0).toString()+", ";
                // Vertical speed in m/s is ground speed times sin of the glide angle over 3.6.
                // Example: 200 km/h × 0.04653 ≈ 9.31, / 3.6 ≈ 2.6 m/s.
                angleTmp=groundSpeed.multiply(FixedDecimal.sin(FixedDecimal.parse(
                    "0.046542113",10))).divide(new FixedDecimal(36L,-1L));
                append(text+"Vy="+FixedDecimal.round(angleTmp,10).toString()+
                    "м/с.");
            }catch(Exception e)
            {text="Ошибка! Проверьте исходные данные."; clearForm(); append(text);}
        }
    }
}

/*
 * Computes one route leg from ЗМПУ, leg length, wind, U and V: the wind angle, the УС, W, the
 * heading, the leg time and, when inputs allow, fuel burned. The results go into a single string.
 * One Form toggles between an input screen built by addComponents and a result screen titled
 * "Решение". Fuel, distance and time totals live in fields that survive Solve/Back cycles, so
 * successive legs accumulate until the reset command clears them. Back from the input screen
 * publishes the wind, U and V strings to the midlet, and Send publishes the rounded W.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Расчет этапа маршрута: угол сноса, путевая скорость, курс, время и расход топлива
 */

public final class RouteForm extends Form implements CommandListener {

    private NavigationMidlet app;
    /**
     * Cleared by Back from the result screen, together with stageField, so each new leg starts
     * empty. Wind, speeds and fuel inputs keep their values.
     */
    TextField zmpuField = new TextField("ЗМПУ", "", 3, TextField.NUMERIC);
    /**
     * Labels of these four fields follow the midlet's unit choice groups and are set in
     * addComponents.
     */
    TextField stageField = new TextField("", "", 6, TextField.NUMERIC);
	TextField windField = new TextField("", "", 3, TextField.NUMERIC);
	TextField uField = new TextField("", "", 4, TextField.NUMERIC);
	TextField vField = new TextField("", "", 5, TextField.NUMERIC);
    private TextField consumptionField = new TextField("Расход кг/ч", "", 6, TextField.NUMERIC);
    private TextField fuelLoadField = new TextField("Заправка кг", "", 7, TextField.NUMERIC);
    private TextField takeoffWeightField = new TextField("Взл.вес с-та,кг", "", 7, TextField.NUMERIC);
    /**
     * Local command that zeroes the accumulated totals and clears the consumption and fuel-load
     * fields.
     */
    private Command resetCommand = new Command("Сброс G,t", Command.SCREEN, 4);
	private String resultText;
    private String sendW;
    /**
     * Besides the clearing loops, Solve uses it to hold the wind angle folded for display.
     */
    private int deleteIndex;
    /**
     * Unfolded wind angle in degrees, used in the trigonometry.
     */
    private int windAngle;
    private int zmpuValue;
    private FixedDecimal magneticCourseResult;
    /**
     * Holds W during Solve, then is overwritten with the leg time (stage length over W).
     */
    private FixedDecimal totalValue;
    private FixedDecimal totalTime;
    private FixedDecimal vValue;
    private FixedDecimal uValue;
    /**
     * Holds the УС in degrees, then is reused for the leg's fuel, Gt.
     */
    private FixedDecimal windResult;
    /**
     * Running totals across legs; they change only when a fuel load is entered.
     */
    private FixedDecimal totalConsumption;
    private FixedDecimal totalStage;

    /**
     * A choice index outside the listed cases leaves the label as it was before.
     */
    private void addComponents() { // добавление дочерних объектов Form
        if (app.cgS.getSelectedIndex() == 0) {
        	stageField.setLabel("S этапа км");
        }
        if (app.cgS.getSelectedIndex() == 1) {
        	stageField.setLabel("S этапа mi");
        }
        if (app.cgS.getSelectedIndex() == 2) {
        	stageField.setLabel("S этапа nm");
        }
        if (app.cgVet.getSelectedIndex() == 0) {
        	windField.setLabel("Ветер навигационный");
        }
        if (app.cgVet.getSelectedIndex() == 1) {
        	windField.setLabel("Ветер метео");
        }
        if (app.cgU.getSelectedIndex() == 0) {
        	uField.setLabel("U км/ч");
        }
        if (app.cgU.getSelectedIndex() == 1) {
        	uField.setLabel("U м/c");
        }
        if (app.cgU.getSelectedIndex() == 2) {
        	uField.setLabel("U knots");
        }
        if (app.cgV.getSelectedIndex() == 0) {
        	vField.setLabel("V ист км/ч");
        }
        if (app.cgV.getSelectedIndex() == 1) {
        	vField.setLabel("V ист mph");
        }
        if (app.cgV.getSelectedIndex() == 2) {
        	vField.setLabel("V ист узлы");
        }
		append(zmpuField);
        append(stageField);
        append(windField);
        append(uField);
        append(vField);
        append(consumptionField);
        append(fuelLoadField);
        append(takeoffWeightField);
        addCommand(app.SolveCommand);
    	addCommand(app.BackCommand);
		addCommand(app.OptCommand);
        // Adding a command already on the screen has no effect in MIDP, so repeated rebuilds do
        // not duplicate commands.
        addCommand(resetCommand);
    	addCommand(app.ExitCommand);
        setCommandListener(this);
    }
    
    public RouteForm(NavigationMidlet app) { // конструктор класса
        super("Маршрут, данные", null);
        this.app = app;
		// All three totals start from the default FixedDecimal value.
		this.totalConsumption = this.totalStage = this.totalTime = new FixedDecimal();
        addComponents();
        app.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable s) { // обработчик команд
    	if (c == app.ExitCommand) {
    		app.destroyApp(false);
    	}
		// Zeroes the totals and returns to the input screen from either screen.
		if (c == resetCommand) { // обнулить G, t
			consumptionField.setString("");
			fuelLoadField.setString("");
			this.totalConsumption = this.totalStage = this.totalTime = new FixedDecimal();
			setTitle("Маршрут, данные");
        	removeCommand(app.SendCommand);
			deleteIndex = size() - 1;
        	while (deleteIndex >= 0) { // очистить экран с решением задачи
                delete(deleteIndex); // удаление оставшихся элементов Form
				deleteIndex--;
            }
			addComponents(); // добавление команд, элементов
		}
        if (c == app.BackCommand) { //Back
			// The result screen is recognised by its title.
			if (getTitle() == "Решение") { // экран с решением задачи
			    setTitle("Маршрут, данные");
				removeCommand(app.SendCommand);
                zmpuField.setString("");
				stageField.setString("");
                deleteIndex = size() - 1;
                while (deleteIndex >= 0) { // очистить экран с решением задачи
                    delete(deleteIndex); // удаление оставшихся элементов Form
                    deleteIndex--;
                }
                addComponents(); // добавление команд, элементов
            } else { // возврат на главное меню
				// Leaving the input screen passes the wind, U and V strings to the midlet;
				// WindForm, for one, reads app.stV.
				app.stVet = windField.getString();
				app.stU = uField.getString();
				app.stV = vField.getString();
                app.display.setCurrent(app.meMain);
            }
        }
        if (c == app.OptCommand) { // настройки единиц измерений
            app.showSettings();
        }
        if (c == app.SendCommand) { // Send - в переменную stW
			app.stW = sendW;
            app.display.setCurrent(app.meMain);
        }
		// SolveCommand is removed until Back or reset, so one leg cannot be added to the totals
		// twice in a row.
		if (c == app.SolveCommand) { // решение задачи
		    setTitle("Решение"); // экран с решением задачи
            removeCommand(app.SolveCommand);
            addCommand(app.SendCommand); // кнопка Передать...
            try { // попытка получить решение задачи
            	// ЗМПУ must be a whole number; an empty field throws and produces the error text.
            	zmpuValue = Integer.parseInt(zmpuField.getString());
            	// для вывода угол ветра приводится к 0..360, в расчетах используется исходный
    			windAngle = deleteIndex = Integer.parseInt(windField.getString()) - zmpuValue + app.kofVet;
    			// Only values below 0 or above 360 are folded for display. Example: wind 30, ЗМПУ
    			// 90, kofVet 0 gives −60, shown as 300°, while −60 still feeds sin and cos.
    			if (windAngle < 0) {
    				deleteIndex = windAngle + 360;
    			}
    			if (windAngle > 360) {
    				deleteIndex = windAngle - 360;
    			}
                // U and V are multiplied by the midlet's factors so both speeds are in the same
                // units.
                uValue = FixedDecimal.parse(uField.getString(), 10).multiply(app.kofU);
				vValue = FixedDecimal.parse(vField.getString(), 10).multiply(app.kofV);
    			resultText = "УВ=" + Integer.toString(deleteIndex) + "°, ";
				// УС = asin(sin(wind angle)·U/V), converted to degrees.
				windResult = FixedDecimal.toDegrees(FixedDecimal.asin(FixedDecimal.sin(FixedDecimal.toRadians(
						new FixedDecimal(windAngle))).multiply(uValue).divide(vValue)));
    			// Positive values get an explicit plus sign.
    			if (windResult.lessThan(0L)) {
    				resultText += "УС=" + FixedDecimal.round(windResult, 10).toString();
    			} else {
    				resultText += "УС=+" + FixedDecimal.round(windResult, 10).toString();
				}
        		resultText += "°, ";
                // W = V·cos(УС) + U·cos(wind angle).
                totalValue = FixedDecimal.cos(FixedDecimal.toRadians(windResult)).multiply(
                		vValue).add(uValue.multiply(FixedDecimal.cos(FixedDecimal.toRadians(
                				new FixedDecimal(windAngle)))));
				// sendW converts W back to the V units.
				sendW = FixedDecimal.round(totalValue.divide(app.kofV), 0).toString();
				// The rounded W in common units stays in totalValue as the divisor for the time.
				totalValue = FixedDecimal.round(totalValue, 0);
                resultText += "W=" + sendW + ", ";
        		// Heading = ЗМПУ − УС, rounded and normalized.
        		magneticCourseResult = FixedDecimal.normalizeDegrees(FixedDecimal.round(
        				new FixedDecimal(zmpuValue).subtract(windResult), 0));
                resultText += "МКсл="+magneticCourseResult.toString()+"°";
                if (stageField.getString().length() > 0) {
                	// получение значения времени для этапа
                	totalValue = FixedDecimal.parse(stageField.getString(), 10).multiply(app.kofS).divide(totalValue);
					resultText += ", t=" + FixedDecimal.formatTime(totalValue, 3);
                }
                // Fuel needs the leg time, so it is computed only when the stage was entered.
                if (consumptionField.getString().length() > 0 && stageField.getString().length() > 0) {
        			windResult = FixedDecimal.round(FixedDecimal.parse(consumptionField.getString(), 10).multiply(
        					totalValue), 0);
        			resultText += ", Gt=" + windResult.toString() + "кг";
            		// Totals accumulate only when a fuel load is given. The remaining fuel and
            		// weight subtract the running total, not just this leg's fuel.
            		if (fuelLoadField.getString().length() > 0) {
                    	resultText += ", ";
                    	totalConsumption = totalConsumption.add(windResult);
                    	resultText += "Gtобщ="+totalConsumption.toString()+"кг, ";
                    	resultText += "Gtост="+FixedDecimal.parse(fuelLoadField.getString(), 10).subtract(
                    			totalConsumption).toString()+"кг, ";
                		if (takeoffWeightField.getString().length() > 0) {
                    		resultText += "Gс-та="+FixedDecimal.parse(takeoffWeightField.getString(),
                    				10).subtract(totalConsumption).toString()+"кг, ";
                		}
                		// The stage total adds the entered value before kofS scaling and is shown
                		// with app.stKofS.
                		totalStage = totalStage.add(FixedDecimal.parse(stageField.getString(), 10));
                		resultText += "Sобщ="+totalStage.toString()+app.stKofS+", ";
                		totalTime = totalTime.add(totalValue);
                		resultText += "tобщ="+FixedDecimal.formatTime(totalTime, 3);
            		}
        		}
            } catch (Exception e) { // если присутствуют недопустимые исходные данные
                // Send is withdrawn so no stale W can be passed on.
                resultText = "Ошибка! Проверьте исходные данные.";
                removeCommand(app.SendCommand);
            }
			// The inputs are read before this clear, and the item objects survive it for the next
			// rebuild.
			deleteIndex = size() - 1;
			while (deleteIndex >= 0) { // очистить экран с исходными данными
                delete(deleteIndex); // удаление оставшихся элементов Form
                deleteIndex--;
            }
            append(resultText); // вывод результата
        }
    }
}

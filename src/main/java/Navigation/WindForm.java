/*
 * Finds wind direction and speed from two track angles (ФМПУ), each with its УС, and V, and can
 * average successive results. Solve puts a point 100 units opposite each track and draws a line
 * through it at track + УС. The two lines' intersection is the wind vector: its angle gives бн,
 * with бм opposite, and its length times V/100 gives U. Results are kept as strings in stVet and
 * stU. The averaging command folds them into stVetSr and stUSr, which persist across solves until
 * reset. Send copies all four strings into the midlet.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Вычисление направления и скорости ветра по двум углам сноса
 */

public final class WindForm extends Form implements CommandListener {

	private NavigationMidlet app;
	private TextField fmpu1Field = new TextField("ФМПУ1 (ЗМПУ1)", "", 3, TextField.NUMERIC);
    private TextField drift1Field = new TextField("УС1", "", 5, TextField.ANY);
    private TextField fmpu2Field = new TextField("ФМПУ2 (ЗМПУ2)", "", 3, TextField.NUMERIC);
    private TextField drift2Field = new TextField("УС2", "", 5, TextField.ANY);
    /**
     * Prefilled from app.stV in the constructor; its label follows the cgV choice.
     */
    private TextField vField = new TextField("", "", 5, TextField.NUMERIC);
    private String resultText;
    /**
     * Last result as strings; cgVet decides whether stVet holds бн or бм.
     */
    private String stVet;
    private String stU;
    /**
     * Running average; an empty stUSr means no average has been taken yet.
     */
    private String stVetSr = "";
    private String stUSr = "";
    private FixedDecimal directionResult;
    /**
     * Reused in turn for track 1, its tangent, the wind angle and the speed.
     */
    private FixedDecimal tmpValue;
    private FixedDecimal leg2Value;
    /**
     * Points at distance 100 opposite each track.
     */
    private FixedDecimal x1;
    private FixedDecimal x2;
    private FixedDecimal y1;
    private FixedDecimal y2;
    /**
     * Intersection coordinates in Solve; in averaging, the mean cosine and sine.
     */
    private FixedDecimal xTerm;
    private FixedDecimal yTerm;

    private void addComponents() { // добавление дочерних объектов Form
		append(fmpu1Field);
		append(drift1Field);
		append(fmpu2Field);
		append(drift2Field);
		if (app.cgV.getSelectedIndex() == 0) {
			vField.setLabel("V ист км/ч");
		}
		if (app.cgV.getSelectedIndex() == 1) {
			vField.setLabel("V ист mph");
		}
		if (app.cgV.getSelectedIndex() == 2) {
			vField.setLabel("V ист узлы");
		}
		append(vField);
		addCommand(app.SolveCommand);
    	addCommand(app.BackCommand);
		addCommand(app.ResetCommand);
    	addCommand(app.ExitCommand);
		setCommandListener(this);
    }

    public WindForm(NavigationMidlet app) { // конструктор класса
        super("Ветер по 2-м УС, данные", null);
        this.app = app;
		vField.setString(app.stV);
        addComponents();
        app.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable s) { // обработчик команд
    	if (c == app.ExitCommand) {
    		app.destroyApp(false);
    	}
        if (c == app.BackCommand) { //Back
			// The result screen is recognised by its title.
			if (getTitle() == "Решение") { // экран с решением задачи
			    setTitle("Ветер по 2-м УС, данные");
				removeCommand(app.SendCommand);
				removeCommand(app.MidleCommand);
				int deleteIndex = size() - 1;
                while (deleteIndex >= 0) { // очистить экран с решением задачи
                    delete(deleteIndex); // удаление оставшихся элементов Form
                    deleteIndex--;
                }
                addComponents(); // добавление команд, элементов
            } else { // возврат на главное меню
                app.display.setCurrent(app.meMain);
            }
        }
        if (c == app.SendCommand) { // Send - в переменную stVet, stU, stVetSr, stUSr
			// Before any successful Solve, stVet and stU have never been set.
			app.stVet = stVet;
			app.stU = stU;
			app.stVetSr = stVetSr;
			app.stUSr = stUSr;
            app.display.setCurrent(app.meMain);
        }
		if (c == app.MidleCommand) { // получение среднего ветра и скорости
			// An existing average is combined with the latest result; otherwise the latest result
			// becomes the average.
			if (stUSr.length() > 0) {
				// Directions are averaged as unit vectors so that values across north do not
				// cancel. Example: 350 and 10 give a mean sine of 0 and a mean cosine of cos 10°,
				// so atan2 yields 0°, not 180°.
				xTerm = FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(stVet, 10))).add(FixedDecimal.cos(
						FixedDecimal.toRadians(FixedDecimal.parse(stVetSr, 10)))).divide(2L);
				yTerm = FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(stVet, 10))).add(FixedDecimal.sin(
						FixedDecimal.toRadians(FixedDecimal.parse(stVetSr, 10)))).divide(2L);
				directionResult = FixedDecimal.round(FixedDecimal.toDegrees(FixedDecimal.atan2(yTerm, xTerm)), 0);
				// atan2 can return negative degrees, which are shifted into 0..360.
				if (directionResult.lessThan(0L)) {
					directionResult = directionResult.add(new FixedDecimal(360L));
				}
				stVetSr = directionResult.toString();
				// Speeds are averaged arithmetically, without weighting by direction.
				directionResult = FixedDecimal.round(FixedDecimal.parse(stUSr, 10).add(FixedDecimal.parse(stU, 10))
						.divide(2L), 0);
				stUSr = directionResult.toString();
				resultText = "б_ср="+stVetSr+"°, Uср="+stUSr+app.stKofU;
			} else {
				stVetSr = stVet;
				stUSr = stU;
				resultText = "б_ср="+stVetSr+"°, Uср="+stUSr+app.stKofU;
			}
			append(resultText);
			// Removed so that averaging happens once per Solve; Back and reset also remove it.
			removeCommand(app.MidleCommand); // получен средний ветер
		}
		// Clears the average and returns to the input screen.
		if (c == app.ResetCommand) { // обнулить средний ветер
			stVetSr = "";
			stUSr = "";
			setTitle("Ветер по 2-м УС, данные");
        	removeCommand(app.SendCommand);
			removeCommand(app.MidleCommand);
			int deleteIndex = size() - 1;
        	while (deleteIndex >= 0) { // очистить экран с решением задачи
                delete(deleteIndex); // удаление оставшихся элементов Form
				deleteIndex--;
            }
			addComponents(); // добавление команд, элементов
		}
		if (c == app.SolveCommand) { // получение направления и скорости ветра
			setTitle("Решение"); // экран с решением задачи
            removeCommand(app.SolveCommand);
            addCommand(app.SendCommand); // кнопка Передать...
			// Averaging is offered only on the result screen.
			addCommand(app.MidleCommand); // кнопка получения среднего ветра
            try { // попытка получить решение задачи
				tmpValue = FixedDecimal.parse(fmpu1Field.getString(), 10);
                leg2Value = FixedDecimal.parse(fmpu2Field.getString(), 10);
				// Both coordinates are multiplied by −100, placing each point 100 units opposite
				// its track.
				x1 = FixedDecimal.cos(FixedDecimal.toRadians(tmpValue)).multiply(-100L);
				x2 = FixedDecimal.cos(FixedDecimal.toRadians(leg2Value)).multiply(-100L);
				y1 = FixedDecimal.sin(FixedDecimal.toRadians(tmpValue)).multiply(-100L);
				y2 = FixedDecimal.sin(FixedDecimal.toRadians(leg2Value)).multiply(-100L);
                // Slope of each line is tan(track + УС).
                tmpValue = FixedDecimal.tan(FixedDecimal.toRadians(tmpValue.add(
                		FixedDecimal.parse(drift1Field.getString(), 10))));
                leg2Value = FixedDecimal.tan(FixedDecimal.toRadians(leg2Value.add(
                		FixedDecimal.parse(drift2Field.getString(), 10))));
		        // Solves y1 + t1(x − x1) = y2 + t2(x − x2) for x, then gets y from the first line.
		        // Equal slopes leave a zero divisor.
		        xTerm = y2.subtract(y1).add(x1.multiply(tmpValue)).subtract(x2.multiply(leg2Value))
		        		.divide(tmpValue.subtract(leg2Value));
		        yTerm = y1.add(tmpValue.multiply(xTerm.subtract(x1)));
		        // The angle of the intersection point, rounded and normalized, is бн.
		        tmpValue = FixedDecimal.normalizeDegrees(FixedDecimal.round(FixedDecimal.toDegrees(
		        		FixedDecimal.atan2(yTerm, xTerm)), 0));
				// получение значения навигационного ветра
				if (app.cgVet.getSelectedIndex() == 0) {
					stVet = tmpValue.toString();
				}
		        resultText = "бн="+tmpValue.toString()+"°";
		        // бм is бн turned by 180° and renormalized.
		        tmpValue = FixedDecimal.normalizeDegrees(tmpValue.subtract(180L));
		        if (app.cgVet.getSelectedIndex() == 1) {
		        	stVet = tmpValue.toString();
		        }
		        // получение значения метеорологического ветра
		        resultText += ", бм="+tmpValue.toString()+"°";
		        // The vector length relative to 100 is scaled by V·kofV, then divided by kofU into
		        // wind-speed units.
		        tmpValue = FixedDecimal.round(FixedDecimal.parse(vField.getString(), 10).multiply(app.kofV).multiply(
		        		FixedDecimal.sqrt(xTerm.multiply(xTerm).add(yTerm.multiply(yTerm)))).divide(100L).divide(app.kofU), 0);
		        stU = tmpValue.toString();
		        resultText += ", U="+stU+app.stKofU;
            } catch (Exception e) { // если присутствуют недопустимые исходные данные
        		    // Send and averaging are withdrawn so no stale wind is passed on.
        		    resultText = "Ошибка! Проверьте исходные данные.";
        		    removeCommand(app.SendCommand);
        		    removeCommand(app.MidleCommand);
            }
			// The form is cleared after the fields are read; only the result string remains.
			int deleteIndex = size() - 1;
			while (deleteIndex >= 0) { // очистить экран с исходными данными
                delete(deleteIndex); // удаление оставшихся элементов Form
                deleteIndex--;
            }
            append(resultText); // вывод результата
        }
    }
}

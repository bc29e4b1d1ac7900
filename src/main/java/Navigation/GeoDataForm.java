/*
 * Takes two points as latitude and longitude text, a declination and two exclusive choices, and
 * shows the course and distance between the points. One Form serves as both the input screen and
 * the result screen. addComponents builds the input screen. commandAction's Solve branch clears
 * the items, computes in radians with FixedDecimal and appends one result string. The title
 * "Решение" marks the result screen, and Back uses it to choose between rebuilding the inputs and
 * returning to app.meMain. Rounded course and distance are kept in sendZpu and sendS so that Send
 * can copy them into the midlet.
 */
package Navigation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Обратная геодезическая задача: курс и расстояние между двумя точками
 */

public final class GeoDataForm extends Form implements CommandListener {

    /**
     * Shared midlet: it supplies the display, the Command objects, the distance divisor kofS, its
     * label stKofS, and the fields that Send writes.
     */
    private NavigationMidlet app;
    private TextField latitude1Field = new TextField("Широта 1", "", 12, TextField.ANY);
    private TextField longitude1Field = new TextField("Долгота 1", "", 12, TextField.ANY);
    private TextField latitude2Field = new TextField("Широта 2", "", 12, TextField.ANY);
    private TextField longitude2Field = new TextField("Долгота 2", "", 12, TextField.ANY);
    private TextField magDeclinationField = new TextField("dM (Магнит.склон.)", "", 3, TextField.NUMERIC);
    private ChoiceGroup projectionChoice = new ChoiceGroup("", Choice.EXCLUSIVE,
    		new String[]{"Ортодромия", "Локсодромия"}, null);
    private ChoiceGroup datumChoice = new ChoiceGroup("", Choice.EXCLUSIVE,
    		new String[]{"СК-95", "WGS-84"}, null);
    private String resultText;
    /**
     * Rounded results kept between Solve and Send; Send copies them even if the last Solve failed.
     */
    private String sendS;
    private String sendZpu;
    /**
     * Loop counter for clearing the form; it is only meaningful inside those loops.
     */
    private int deleteIndex;
    private FixedDecimal distanceValue;
    private FixedDecimal courseValue;
    /**
     * Point coordinates in radians, set during Solve.
     */
    private FixedDecimal lon1;
    private FixedDecimal lat1;
    private FixedDecimal lon2;
    private FixedDecimal lat2;

    /**
     * Called by the constructor and by Back from the result screen. The same item objects are
     * appended again, so values typed earlier reappear.
     */
    private void addComponents() { // добавление дочерних объектов Form
        append(latitude1Field);
        append(longitude1Field);
        append(latitude2Field);
        append(longitude2Field);
        append(magDeclinationField);
        append(projectionChoice);
        append(datumChoice);
    	addCommand(app.SolveCommand);
    	addCommand(app.BackCommand);
    	addCommand(app.ExitCommand);
        setCommandListener(this);
    }

    public GeoDataForm(NavigationMidlet app) { // конструктор класса
        super("Географические, данные", null);
        this.app = app;
        addComponents();
        app.display.setCurrent(this);
    }

    /**
     * Exit does not return. Each command object matches at most one of the checks below, so the
     * later checks simply fall through.
     */
    public final void commandAction(Command c, Displayable s) { // обработчик команд
    	if (c == app.ExitCommand) {
    		app.destroyApp(false);
    	}
        if (c == app.BackCommand) { // Back
            if (getTitle() == "Решение") { // экран с решением задачи
		        setTitle("Географические, данные");
                removeCommand(app.SendCommand);
                // Deletes from the last index down to 0, so each remaining index stays valid after
                // a deletion.
                deleteIndex = size() - 1;
                while (deleteIndex >= 0) { // очистить экран с решением задачи
                    delete(deleteIndex); // удаление оставшихся элементов Form
                    deleteIndex--;
                }
                // Also puts back SolveCommand, which Solve removed.
                addComponents(); // добавление команд, элементов
            } else { // возврат на главное меню
                app.display.setCurrent(app.meMain);
            }
        }
        if (c == app.SendCommand) { // Send - в переменные stZPU, stS
        	app.stZPU = sendZpu;
        	app.stS = sendS;
            app.display.setCurrent(app.meMain);
        }
        if (c == app.SolveCommand) { // получение расстояний и курса
        	// The screen switches and is cleared before computing, so an error message also lands
        	// on the result screen.
        	setTitle("Решение"); // экран с решением задачи
        	removeCommand(app.SolveCommand);
        	addCommand(app.SendCommand); // кнопка Передать...
        	deleteIndex = size() - 1;
        	while (deleteIndex >= 0) { // очистить экран с исходными данными
        		delete(deleteIndex);
        		deleteIndex--;
        	}
			try { // попытка получить решение задачи
				// An empty declination becomes "0" so that the parseInt below succeeds and the
				// course is labelled as true.
				if (magDeclinationField.getString().length() == 0) {
					magDeclinationField.setString("0");
				}
				lat1 = FixedDecimal.toRadians(GeodeticMath.parseAngle(latitude1Field.getString()));
				lon1 = FixedDecimal.toRadians(GeodeticMath.parseAngle(longitude1Field.getString()));
				lat2 = FixedDecimal.toRadians(GeodeticMath.parseAngle(latitude2Field.getString()));
				lon2 = FixedDecimal.toRadians(GeodeticMath.parseAngle(longitude2Field.getString()));
                // Identical points give a course and distance of zero and skip every formula.
                if (lon1.equalTo(lon2) && lat1.equalTo(lat2)) {
                    courseValue = distanceValue = FixedDecimal.ZERO;
                } else if (!lon1.equalTo(lon2) && (projectionChoice.getSelectedIndex() == 0 ||
						FixedDecimal.abs(lat1).add(FixedDecimal.abs(lat2)).equalTo(FixedDecimal.ZERO))) {
					// Great-circle initial course, atan(1/(cos φ1·tan φ2/sin Δλ − sin φ1/tan Δλ)).
					// The rhumb choice also uses it when both latitudes are zero. Δλ is nonzero
					// here, so the sine and tangent divisors are defined.
					courseValue = FixedDecimal.atan(FixedDecimal.ONE.divide(FixedDecimal.cos(lat1).multiply(
							FixedDecimal.tan(lat2)).divide(FixedDecimal.sin(lon2.subtract(lon1))).
									subtract(FixedDecimal.sin(lat1).divide(FixedDecimal.tan(lon2.subtract(lon1))))));
				} else if (lat1.equalTo(lat2)) { // локсодромия по параллели: 90° или 270°
					// The course is ±π/2 (QUARTER_PI×2); −π/2 becomes 3π/2, that is 270°, after
					// the wrap below.
					courseValue = FixedDecimal.QUARTER_PI.multiply(lon2.greaterThan(lon1) ? 2L : -2L);
				} else {
					// Rhumb course atan(Δλ·cos(mean φ)/Δφ). This branch also takes great-circle
					// pairs on one meridian, where Δλ = 0 gives atan(0) = 0.
					courseValue = FixedDecimal.atan(lon2.subtract(lon1).divide(lat2.subtract(lat1))
							.multiply(FixedDecimal.cos(lat1.add(lat2).divide(2L))));
				}
				// atan only returns (−π/2, π/2), so southward tracks are shifted by π. Example:
				// same meridian with lat1 > lat2 gives 0 − π = −π, and the wrap below gives π,
				// that is 180°.
				if (lat1.greaterThan(lat2)) {
					courseValue = courseValue.subtract(FixedDecimal.PI);
				}
                // Folds the course into the 0..2π range.
                if (courseValue.greaterThan(FixedDecimal.TWO_PI)) {
                    courseValue = courseValue.subtract(FixedDecimal.TWO_PI);
                }
                if (courseValue.lessThan(FixedDecimal.ZERO)) {
                    courseValue = courseValue.add(FixedDecimal.TWO_PI);
                }
                if (lon1.equalTo(lon2) && lat1.equalTo(lat2)) { // получение расстояния
                    courseValue = distanceValue = FixedDecimal.ZERO;
                } else if (projectionChoice.getSelectedIndex() != 0 && (!lat1.equalTo(FixedDecimal.ZERO) ||
						!lat2.equalTo(FixedDecimal.ZERO))) {
                    // Rhumb distance. The course is folded into 0..π only to pick the formula; the
                    // original course still feeds sin and cos.
                    if (courseValue.greaterThan(FixedDecimal.PI)) {
                        distanceValue = courseValue.subtract(FixedDecimal.PI);
                    } else {
						distanceValue = courseValue;
                    }
                    // курс, близкий к широтному, считается через разность долгот
                    if (distanceValue.greaterThan(FixedDecimal.QUARTER_PI) &&
                    		distanceValue.lessThan(FixedDecimal.QUARTER_PI.multiply(3L))) {
                        // Between 45° and 135° cos(course) is small, so the distance uses
                        // Δλ·cos(mean φ)/sin(course). Otherwise it is Δφ/cos(course).
                        distanceValue = lon2.subtract(lon1).multiply(FixedDecimal.cos(lat2.add(lat1).divide(2L)))
        		                .divide(FixedDecimal.sin(courseValue));
         	        } else {
		                distanceValue = lat2.subtract(lat1).divide(FixedDecimal.cos(courseValue));
                    }
				} else {
					// Central angle in radians by the spherical law of cosines, used for great
					// circles and for rhumb lines on the equator.
					distanceValue = FixedDecimal.acos(FixedDecimal.sin(lat1).multiply(FixedDecimal.sin(lat2)).add(
							FixedDecimal.cos(lat1).multiply(FixedDecimal.cos(lat2)).multiply(
									FixedDecimal.cos(lon2.subtract(lon1)))));
				}
				// Converts the central angle to length by multiplying by the constant for the
				// chosen datum.
				if (datumChoice.getSelectedIndex() == 0) { //расстояние по сфероиду SK95
		            distanceValue = distanceValue.multiply(new FixedDecimal(63711L, -1L));
		        } else { //расстояние по сфероиду WGS84
		        	distanceValue = distanceValue.multiply(new FixedDecimal(6378137L, -3L));
		        }
				// sendS is the distance divided by app.kofS and rounded with precision argument 0.
				sendS = FixedDecimal.round(distanceValue.divide(app.kofS), 0).toString();
				courseValue = FixedDecimal.toDegrees(courseValue);
		        // A declination of 0 labels the course ЗИПУ. Otherwise the declination is
		        // subtracted, the result is renormalized and the label becomes ЗМПУ.
		        if (Integer.parseInt(magDeclinationField.getString()) == 0) { // получение значения ЗМПУ
		        	resultText = "ЗИПУ=";
		        } else {
		        	courseValue = FixedDecimal.normalizeDegrees(courseValue.subtract(
		        			FixedDecimal.parse(magDeclinationField.getString(), 10)));
		        	resultText = "ЗМПУ=";
		        }
	            sendZpu = FixedDecimal.round(courseValue, 0).toString();
				// abs keeps the displayed distance non-negative whatever sign the rhumb division
				// produced.
				resultText += FixedDecimal.round(courseValue, 10).toString() + "°" + ", S=" + FixedDecimal.round(
						FixedDecimal.abs(distanceValue).divide(app.kofS), 1000).toString() + app.stKofS;
			} catch (Exception e) { // если присутствуют недопустимые исходные данные
	        		resultText = "Ошибка! Проверьте исходные данные.";
			}
			append(resultText); // вывод результата
        }
    }
}

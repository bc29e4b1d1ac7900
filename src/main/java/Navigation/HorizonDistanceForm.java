/*
 * Computes the distance to the horizon for an observer height and, if an object height is given,
 * adds the object's own horizon distance, all on one form. The planet radius is in km and heights
 * are in m. Solve clears the form, computes, and appends the text. Back rebuilds the inputs or
 * returns to the main menu.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class HorizonDistanceForm
    extends Form
    implements CommandListener
{
    private NavigationMidlet midlet;
    /**
     * Holds R during the first step and is then overwritten with the total distance to the object.
     */
    private FixedDecimal radiusValue;
    private FixedDecimal distanceValue;
    /**
     * NUMERIC fields accept whole numbers only. The radius starts at 6371.
     */
    private TextField
        radiusField=new TextField("R планеты км.","6371",12,TextField.NUMERIC),
        heightField=new TextField("Наша Н ист. м.","",12,TextField.NUMERIC),
        objectHeightField=new TextField("Н объекта м.","",12,TextField.NUMERIC);
    private String resultText;

  private void layoutItems() {
      append(radiusField);
      append(heightField);
      append(objectHeightField);
      addCommand(midlet.SolveCommand);
      addCommand(midlet.BackCommand);
      addCommand(midlet.ExitCommand);
      setCommandListener(this);
    }

    public HorizonDistanceForm(NavigationMidlet midlet) {
        super("Дальность горизонта, данные", null);
        this.midlet=midlet;
        layoutItems();
        (midlet.display).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable disp) {
        int i;
	if (command == midlet.ExitCommand) midlet.destroyApp(false);
        if (command == midlet.BackCommand) {
          if (getTitle() == "Решение") {
            setTitle("Дальность горизонта, данные");
            for (i=size()-1;i>=0;i--){
              delete(i);
            }
            layoutItems();
          }
          else (midlet.display).setCurrent(midlet.meMain);
        }
        if (command == midlet.SolveCommand) {
          setTitle("Решение");
          removeCommand(midlet.SolveCommand);
          // Clearing first does no harm: the removed TextField objects keep their strings and are
          // read below.
          for (i=size()-1;i>=0;i--){
            delete(i);
          }
          try{
            // arc length R * acos(R / (R + h)), heights given in metres
            radiusValue=FixedDecimal.parse(radiusField.getString(), 10);
            // Heights are divided by 1000 to match R in km. For example, R 6371 and h 100 give
            // acos(6371/6371.1) ≈ 0.005603 rad, so the distance is about 35.70 km, close to
            // sqrt(2Rh).
            distanceValue=radiusValue.multiply(FixedDecimal.acos(radiusValue.divide(radiusValue.add(FixedDecimal.parse(heightField.getString(), 10).divide(1000L)))));
            resultText="До линии горизонта "+FixedDecimal.round(distanceValue, 1000).
              toString() +" км.";
            // A blank object height gives only the horizon distance. Otherwise the object's
            // horizon distance, computed the same way, is added to ours.
            if (objectHeightField.getString().length()>0) {
              radiusValue=distanceValue.add(radiusValue.multiply(FixedDecimal.acos(radiusValue.divide(radiusValue.add(FixedDecimal.parse(objectHeightField.getString(), 10).divide(1000L))))));
              resultText+=" До объекта "+FixedDecimal.round(radiusValue, 1000).
                toString() +" км.";
            }
          }
          catch (Exception ex){
            // An error in the object part also discards the horizon result already built.
            resultText="Ошибка! Проверьте исходные данные.";
          }
          append(resultText);
        }
    }
}

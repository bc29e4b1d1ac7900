/*
 * Computes a safe flight altitude and the flight levels to use from a speed class, the lowest and
 * highest relative terrain heights in the strip, the obstacle height and a temperature. Solve
 * classes the terrain by its relief and highest point to choose a base safe height. It adds the
 * terrain and obstacle heights, applies a temperature correction against 15°, and rounds up to the
 * first level in two fixed series. All results go into one text item that replaces the inputs, and
 * Back and Exit use the midlet's shared commands.
 */
package Navigation;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class StandoffForm extends Form implements CommandListener {
   private NavigationMidlet midlet;
   private ChoiceGroup speedChoice = new ChoiceGroup("",ChoiceGroup.EXCLUSIVE,new String[] {"V<=300\u043A\u043C/\u0447","V>300\u043A\u043C/\u0447",},null);
   private TextField minRelativeHeightField = new TextField("H\u0440\u0435\u043b.\u043c\u0438\u043d (\u043f\u043e\u043b\u043e\u0441\u0430 50\u043a\u043c)","",5,TextField.NUMERIC);
   private TextField maxRelativeHeightField = new TextField("\u041d\u0440\u0435\u043b.\u043c\u0430\u0445 (\u043f\u043e\u043b\u043e\u0441\u0430 50\u043a\u043c)","",5,TextField.NUMERIC);
   private TextField dhField = new TextField("dH препятствий","",5,TextField.NUMERIC);
   private TextField toField = new TextField("to","",3,TextField.ANY);
   private String output;
   /**
    * Holds the base safe height by terrain class first, then the corrected minimum height as an
    * int.
    */
   private int safeHeight;
   /**
    * Serves as relief, then as the summed altitude, then as the level being searched, and also as
    * the delete index.
    */
   private int temp;
   private FixedDecimal heightValue;

   private void addItems() {
      append(this.speedChoice);
      append(this.minRelativeHeightField);
      append(this.maxRelativeHeightField);
      append(this.dhField);
      append(this.toField);
      addCommand(this.midlet.SolveCommand);
      addCommand(this.midlet.BackCommand);
      addCommand(this.midlet.ExitCommand);
      setCommandListener(this);
   }

   public StandoffForm(NavigationMidlet midlet) {
      super("H\u0431\u0435\u0437. \u043c-\u0442\u0430, \u0434\u0430\u043d\u043d\u044b\u0435",null);
      this.midlet = midlet;
      this.addItems();
      midlet.display.setCurrent(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.midlet.ExitCommand) {
         this.midlet.destroyApp(false);
      }
      if (command == this.midlet.BackCommand) {
         // The result title separates the result view from the input view; Back either rebuilds
         // the inputs or returns to the main screen.
         if (this.getTitle() == "Решение") {
            this.setTitle("H\u0431\u0435\u0437. \u043c-\u0442\u0430, \u0434\u0430\u043d\u043d\u044b\u0435");
            temp = this.size()-1;
            while (temp >= 0) { this.delete(temp); temp--; };
            this.addItems();
         }
         else this.midlet.display.setCurrent(this.midlet.meMain);
      }
      if (command == this.midlet.SolveCommand) {
	 this.setTitle("Решение");
	 // Solve stays off the result view until Back calls addItems again.
	 this.removeCommand(this.midlet.SolveCommand);
	 try {
	    this.output = "Местность ";
	    // Relief is the highest relative height minus the lowest; it chooses among the three
	    // terrain labels.
	    temp = Integer.parseInt(this.maxRelativeHeightField.getString())-Integer.parseInt(this.minRelativeHeightField.getString());
	    if (temp < 200 && Integer.parseInt(this.maxRelativeHeightField.getString()) < 1000) this.output = this.output + "\u0440\u0430\u0432\u043D\u0438\u043D\u043D\u0430\u044F, ";
	    if (temp >= 200 && temp < 500 && Integer.parseInt(this.maxRelativeHeightField.getString()) < 1000) this.output = this.output + "\u0445\u043E\u043B\u043C\u0438\u0441\u0442\u0430\u044F, ";
	    // Relief under 500 with a highest point of at most 999 gives 100 m for the first speed
	    // option and 200 m for the second; anything else takes the third label.
	    if (temp < 500 && Integer.parseInt(this.maxRelativeHeightField.getString()) <= 999)
	       safeHeight = 100*(this.speedChoice.getSelectedIndex()+1);
	    else {
	       this.output = this.output + "\u0433\u043E\u0440\u043D\u0430\u044F, ";
	       // In the third case a highest point above 2000 gives 600 m, and otherwise 300 m.
	       if (Integer.parseInt(this.maxRelativeHeightField.getString()) > 2000) safeHeight = 600;
	       else safeHeight = 300;
	    }
	    this.output = this.output + "\u041D\u0438\u0441\u0442 \u0431\u0435\u0437="+Integer.toString(safeHeight)+", ";
            // Example: safe height 100, highest point 300 and obstacles 50 give 450.
            temp  =  (safeHeight + Integer.parseInt(this.maxRelativeHeightField.getString())) + Integer.parseInt(this.dhField.getString());
            this.output = this.output + "\u041D\u0438\u0441\u043F\u0440="+Integer.toString(temp)+"\u043C, ";
            // The correction is (t - 15)/300 of that altitude; t = -15 gives -0.1·450 = -45. The
            // to field accepts any text, so a sign or a fraction can be entered.
            heightValue=FixedDecimal.round( ((FixedDecimal.parse(this.toField.getString(),10).subtract(new FixedDecimal(15L))).divide(300L)).multiply(temp),0);
            this.output = this.output + "d\u041Dt="+heightValue.toString()+"\u043C, ";
            // Subtracting a negative correction raises the height: 450 - (-45) = 495.
            heightValue= FixedDecimal.round(   (new FixedDecimal(temp)).subtract(heightValue) , 0);
            this.output = this.output + "\u041D\u043C\u0438\u043D.\u0431\u0435\u0437 \u043C-\u0442\u0430="+heightValue.toString()+"\u043C, ";
            // The rounded value is parsed back from its text; if the text is not a plain integer,
            // parseInt throws and the error message is shown.
            safeHeight = Integer.parseInt(heightValue.toString());
            // Above 750 m the levels step by 600 from 900 and from 1200; otherwise they step by
            // 300 from 150 and from 300.
            if (safeHeight > 750) {
               temp = 900;
               while (temp < safeHeight) temp = temp + 600;
               this.output = this.output + "\u0412="+Integer.toString(temp)+", ";
               temp = 1200;
               while (temp < safeHeight) temp = temp + 600;
               this.output = this.output + "\u0417="+Integer.toString(temp);
            }
            else {
               // For 495: the first series runs 150, 450, 750, giving 750, and the second runs
               // 300, 600, giving 600.
               temp = 150;
               while (temp < safeHeight) temp = temp + 300;
               this.output = this.output + "\u0412="+Integer.toString(temp)+", ";
               temp = 300;
               while (temp < safeHeight) temp = temp + 300;
               this.output = this.output + "\u0417="+Integer.toString(temp);
            }
	 }
	 catch (Exception ex) { this.output = "\u041E\u0448\u0438\u0431\u043A\u0430! \u041F\u0440\u043E\u0432\u0435\u0440\u044C\u0442\u0435 \u0438\u0441\u0445\u043E\u0434\u043D\u044B\u0435 \u0434\u0430\u043D\u043D\u044B\u0435."; };
	 // Clears every item from the last index down before the single result string is added.
	 temp = this.size()-1;
	 while (temp >= 0) { this.delete(temp); temp--; };
	 // OUTPUT
	 this.append(this.output);
      }
   }
}

/*
 * Works out timings for aircraft forming up behind a leader by catching up, from an aircraft
 * count, intervals and times entered as minutes.seconds, the leader's speed and the followers'
 * speed surplus. Solve converts each time to decimal minutes and averages the acceleration and
 * braking times. For each follower k it computes the time to close (k-1) times the difference
 * between the initial interval and the final interval. It then turns the last follower's time into
 * a distance flown by the leader. The result replaces the input items, and Back or Exit use the
 * midlet's shared commands as in the other data forms.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PursuitForm extends Form implements CommandListener {
   private NavigationMidlet midlet;
   private TextField aircraftCountField = new TextField("Количество самолетов в БП","",2,TextField.NUMERIC);
   private TextField initialIntervalField = new TextField("Начальный интервал, мм.cc","",6,TextField.ANY);
   private TextField bpIntervalField = new TextField("Интервал БП, мм.cc","",6,TextField.ANY);
   private TextField leaderSpeedField = new TextField("Скорость ведущего, км/ч.","",4,TextField.NUMERIC);
   private TextField followerDeltaVField = new TextField("+dV ведомых, км/ч","",4,TextField.NUMERIC);
   private TextField accelerationTimeField = new TextField("Время разгона, мм.cc","",6,TextField.ANY);
   private TextField brakingTimeField = new TextField("Время торможения, мм.cc","",6,TextField.ANY);
   private String output;
   /**
    * Serves as both the follower number in the loop and the countdown index when deleting items.
    */
   private int index;
   private int aircraftCount;
   private FixedDecimal totalTime;
   /**
    * Holds the acceleration time first, then the initial interval in decimal minutes.
    */
   private FixedDecimal accelerationValue;
   /**
    * Holds the braking time first, then the formation interval in decimal minutes.
    */
   private FixedDecimal brakingValue;
   /**
    * Half the sum of the acceleration and braking times, in minutes; it is added to every
    * follower's time.
    */
   private FixedDecimal combinedValue;

   private void addItems() {
      append(this.aircraftCountField);
      append(this.initialIntervalField);
      append(this.bpIntervalField);
      append(this.leaderSpeedField);
      append(this.followerDeltaVField);
      append(this.accelerationTimeField);
      append(this.brakingTimeField);
      addCommand(this.midlet.SolveCommand);
      addCommand(this.midlet.BackCommand);
      addCommand(this.midlet.ExitCommand);
      setCommandListener(this);
   }

   public PursuitForm(NavigationMidlet midlet) {
      super("БП догоном, данные",null);
      this.midlet = midlet;
      this.leaderSpeedField.setString(midlet.stV);
      this.addItems();
      midlet.display.setCurrent(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.midlet.ExitCommand) {
         this.midlet.destroyApp(false);
      }
      if (command == this.midlet.BackCommand) {
         if (this.getTitle() == "Решение") {
            this.setTitle("БП догоном, данные");
            // Items are deleted from the end so that each index stays valid.
            this.index = this.size()-1;
            while (index >= 0) { this.delete(index); index--; };
            this.addItems();
         }
         else this.midlet.display.setCurrent(this.midlet.meMain);
      }
      if (command == this.midlet.SolveCommand) {
	 this.setTitle("Решение");
	 // Solve stays off the result view until Back calls addItems again.
	 this.removeCommand(this.midlet.SolveCommand);
	 try {
	    // Empty acceleration or braking times become "0", which also makes combinedValue zero and
	    // adds the note after the result.
	    if (this.accelerationTimeField.getString().length() == 0) this.accelerationTimeField.setString("0");
	    if (this.brakingTimeField.getString().length() == 0) this.brakingTimeField.setString("0");
	    this.accelerationValue = FixedDecimal.parse(this.accelerationTimeField.getString(), 10);
            // Converts an "mm.ss" entry to minutes with a fractional part: the seconds fraction is
            // divided by 6 and multiplied by 10, so 2.30 becomes 2.5.
            this.accelerationValue = (FixedDecimal.integerPart(this.accelerationValue)).add((FixedDecimal.fractionalPart(this.accelerationValue).divide(6L)).multiply(10L));
            this.brakingValue = FixedDecimal.parse(this.brakingTimeField.getString(), 10);
            this.brakingValue = (FixedDecimal.integerPart(this.brakingValue)).add((FixedDecimal.fractionalPart(this.brakingValue).divide(6L)).multiply(10L));
            this.combinedValue = (this.accelerationValue.add(this.brakingValue)).divide(2L);
	    this.output = "1-й самолет: Ведущий\n";
            this.aircraftCount = Integer.parseInt(this.aircraftCountField.getString());
            // From here the two fields are reused for the intervals; the averaged time is already
            // saved in combinedValue.
            this.accelerationValue = FixedDecimal.parse(this.initialIntervalField.getString(), 10);
            this.accelerationValue = (FixedDecimal.integerPart(this.accelerationValue)).add((FixedDecimal.fractionalPart(this.accelerationValue).divide(6L)).multiply(10L));
            this.brakingValue = FixedDecimal.parse(this.bpIntervalField.getString(), 10);
            this.brakingValue = (FixedDecimal.integerPart(this.brakingValue)).add((FixedDecimal.fractionalPart(this.brakingValue).divide(6L)).multiply(10L));
            index = 2;
            this.totalTime = null;
            // The loop runs for aircraft 2..aircraftCount. With a count of 0 or 1 it never runs,
            // so totalTime, cleared above, stays null and the line after the loop throws. The catch
            // then shows the error text instead of a result.
            while (index < this.aircraftCount+1) {
	       // Time in minutes = (V/60 km per minute)·(k-1)(I0 - Ibp) / (dV/60) + combined. Example:
	       // V 600, dV 60, I0 2.00, Ibp 1.00, no acceleration: follower 2 takes 10·1/1 = 10
	       // minutes and follower 3 takes 20.
	       this.totalTime = ((
	         ((FixedDecimal.parse(this.leaderSpeedField.getString(), 10).divide(60L)).multiply(this.accelerationValue.multiply(index-1).subtract(this.brakingValue.multiply(index-1)))).divide(FixedDecimal.parse(this.followerDeltaVField.getString(), 10).divide(60L))
	         ).add(this.combinedValue));
               // The minutes are divided by 60 before formatTime.
               this.output = this.output+Integer.toString(index)+"-й самолет: t\u0441\u043C="+FixedDecimal.formatTime(this.totalTime.divide(60L),3)+"\n";
	       index = index+1;
            }
	    // Turns the last follower's minutes into the leader's distance: 20/60·600 = 200 km for the
	    // example with three aircraft.
	    this.totalTime = ((this.totalTime.divide(60L)).multiply(FixedDecimal.parse(this.leaderSpeedField.getString(), 10)));
            this.output = this.output+"S\u043F\u043E\u0441\u0442\u0440.\u0411\u041F="+FixedDecimal.round(this.totalTime,1000)+"\u043A\u043C.";
            // A zero average means no acceleration or braking time was entered, so a note saying
            // so is added.
            if (this.combinedValue.equalTo(0L)) this.output = this.output+"\n\u0420\u0430\u0441\u0447\u0435\u0442 \u043D\u0435 \u0443\u0447\u0438\u0442\u044B\u0432\u0430\u0435\u0442 \u0432\u0440\u0435\u043C\u044F \u043D\u0430 \u0440\u0430\u0437\u0433\u043E\u043D/\u0442\u043E\u0440\u043C\u043E\u0436\u0435\u043D\u0438\u0435.";
	 }
	 catch (Exception e) { this.output = "\u041E\u0448\u0438\u0431\u043A\u0430! \u041F\u0440\u043E\u0432\u0435\u0440\u044C\u0442\u0435 \u0438\u0441\u0445\u043E\u0434\u043D\u044B\u0435 \u0434\u0430\u043D\u043D\u044B\u0435."; } ;
	 // CLEAR ALL
         index = this.size()-1;
         while (index >= 0) { this.delete(index); index--; };
	 // OUTPUT
	 this.append(this.output);
      }
   }
}

/*
 * Turns parachute-drop inputs into a text line that gives the release point relative to the
 * target. The inputs are drop height, ground speed, track angle, mean wind direction and speed,
 * and stabilization time. Solve computes the forward throw Ao, the descent height after
 * stabilization loss and the wind drift Zb, then splits Zb into cross-track and along-track parts.
 * The form swaps its input items for a single result string. The midlet's shared commands, display
 * and main screen drive navigation, and the wind fields start out filled from the midlet's stored
 * strings.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ParachutistForm extends Form implements CommandListener {
   private NavigationMidlet midlet;
   private TextField heightField = new TextField("H дес, м","",5,TextField.NUMERIC);
   private TextField groundSpeedField = new TextField("W дес, км/ч","",4,TextField.NUMERIC);
   private TextField zbmpuField = new TextField("ЗБМПУ","",3,TextField.NUMERIC);
   private TextField windDirectionField = new TextField("Ветер сред. нав.","",3,TextField.NUMERIC);
   private TextField uSpeedField = new TextField("U сред. км/ч","",3,TextField.NUMERIC);
   private TextField tStabField = new TextField("t стаб, сек","",2,TextField.NUMERIC);
   private String output;
   /**
    * Holds two different values: first 420 minus the ground speed, then the wind angle relative to
    * the track in degrees.
    */
   private int relativeSpeed;
   /**
    * Holds the entered height first, then that height minus the loss during stabilization and
    * opening.
    */
   private int altitudeDiff;
   private FixedDecimal ao;
   private FixedDecimal dropOffset;
   private FixedDecimal zb;

   private void addItems() {
       append(this.heightField);
       append(this.groundSpeedField);
       append(this.zbmpuField);
       append(this.windDirectionField);
       append(this.uSpeedField);
       append(this.tStabField);
       addCommand(this.midlet.SolveCommand);
       addCommand(this.midlet.BackCommand);
       addCommand(this.midlet.ExitCommand);
       setCommandListener(this);
   }

   public ParachutistForm(NavigationMidlet midlet) {
      super("Парашютисты, данные",null);
      this.midlet = midlet;
      this.windDirectionField.setString(midlet.stVetSr);
      this.uSpeedField.setString(midlet.stUSr);
      this.addItems();
      midlet.display.setCurrent(this);
   }

   /**
    * Exit does not return, so the later checks still run, but they only match their own commands.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.midlet.ExitCommand) {
         this.midlet.destroyApp(false);
      }
      if (command == this.midlet.BackCommand) {
         // The result title marks the result view; Back from there clears the result and rebuilds
         // the inputs, and Back from the input view returns to the main screen.
         if (this.getTitle() == "Решение") {
            this.setTitle("Парашютисты, данные");
            // CLR ALL
            for (int index = this.size()-1; index >= 0; index--) this.delete(index);
            // addItems adds Solve back after Solve removed it; MIDP ignores an addCommand for a
            // command the screen already has.
            this.addItems();
         }
         else this.midlet.display.setCurrent(this.midlet.meMain);
      }
      if (command == this.midlet.SolveCommand) {
	 this.setTitle("Решение");
	 // Removing Solve keeps it off the result view until Back rebuilds the form.
	 this.removeCommand(this.midlet.SolveCommand);
	 try {
	    // Example: speed 300 gives 120, and 208 - 120²/900 = 192; height 1000 adds sqrt(2700) ≈
	    // 51.96; with t = 0 the factor is 0.25, so Ao = round(60.99) = 61.
	    this.relativeSpeed = 420 - Integer.parseInt(this.groundSpeedField.getString());
	    this.altitudeDiff = Integer.parseInt(this.heightField.getString());
	    // An empty stabilization time is written back as "0" so that both later parses of this
	    // field succeed.
	    if (this.tStabField.getString().length() == 0) this.tStabField.setString("0");
	    ao = FixedDecimal.round(((new FixedDecimal(208L)).subtract((new FixedDecimal(this.relativeSpeed*this.relativeSpeed)).divide(900L))).add(FixedDecimal.sqrt((new FixedDecimal(this.altitudeDiff*27)).divide(10L))).multiply((new FixedDecimal(25L,-2L)).add((new FixedDecimal(15L,-2L)).multiply(FixedDecimal.parse(this.tStabField.getString(), 10)))),0);
	    this.output = "Ao="+this.ao.toString()+"\u043C, ";
	    // Each second of stabilization costs 35 m, plus a fixed 50 m, so height 1000 with t = 0
	    // leaves 950.
	    this.altitudeDiff = this.altitudeDiff-(Integer.parseInt(this.tStabField.getString())*35 + 50);
	    this.output = this.output + "\u041D\u0441\u043D\u0438\u0436="+Integer.toString(this.altitudeDiff)+"\u043C, ";
	    // Zb = U·H/18; with U = 10 and H = 950, this is 527.8, which rounds to 528.
	    zb = FixedDecimal.round((FixedDecimal.parse(this.uSpeedField.getString(),10).multiply( this.altitudeDiff )).divide( 18L ), 0);
	    this.output = this.output + "Z\u0431="+zb.toString()+"\u043C. ";
	    // A wind direction 90° off the track puts all of Zb into the cross-track part.
	    this.relativeSpeed = Integer.parseInt(this.windDirectionField.getString())-Integer.parseInt(this.zbmpuField.getString());
	    dropOffset = FixedDecimal.round(  zb.multiply(FixedDecimal.sin( FixedDecimal.toRadians(new FixedDecimal(this.relativeSpeed)))), 0);
	    output = output+"\u0411\u0440\u043e\u0441\u0430\u0435\u043c ";
	    // The sign picks the side label, and abs prints only the magnitude; zero falls into the
	    // second label.
	    if (dropOffset.greaterThan(FixedDecimal.ZERO)) output=output+"\u043b\u0435\u0432\u0435\u0435 ";
	    else output=output+"\u043f\u0440\u0430\u0432\u0435\u0435 ";
	    output=output+FixedDecimal.abs(dropOffset).toString()+"\u043C, ";
	    // The along-track component plus Ao gives the distance from the target point. A negative
	    // result is reported as passing over and a positive one as falling short.
	    dropOffset = FixedDecimal.round(  (zb.multiply(FixedDecimal.cos( FixedDecimal.toRadians(new FixedDecimal(this.relativeSpeed)))))  .add( ao), 0);
	    if (dropOffset.greaterThan(FixedDecimal.ZERO)) output=output+"\u0441 \u043D\u0435\u0434\u043E\u043B\u0435\u0442\u043E\u043C ";
	    else output=output+"\u0441 \u043F\u0435\u0440\u0435\u043B\u0435\u0442\u043E\u043C ";
	    output = output + FixedDecimal.abs(dropOffset).toString()+"\u043C \u043E\u0442 \u0422\u041F.";
	 }
	 catch (Exception ex) { this.output = "\u041E\u0448\u0438\u0431\u043A\u0430! \u041F\u0440\u043E\u0432\u0435\u0440\u044C\u0442\u0435 \u0438\u0441\u0445\u043E\u0434\u043D\u044B\u0435 \u0434\u0430\u043D\u043D\u044B\u0435."; };
	 // CLR ALL
         for (int index = this.size()-1; index >= 0; index--) this.delete(index);
         // OUTPUT
	 this.append(this.output);
      }
   }
}

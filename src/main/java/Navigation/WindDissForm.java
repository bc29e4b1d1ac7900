/*
 * Derives wind direction and speed from a magnetic course, the true airspeed V, a measured drift
 * angle and the ground speed W, and keeps a running average across solves. Solve scales V and W by
 * the midlet's kofV. It forms dU = W − V·cos(drift) and the cross component V·sin(drift), and
 * turns these into a wind angle relative to track and a speed in kofU units. The latest result
 * sits in windVet and windU. Midle folds it into windVetSr and windUSr, Send copies all four to
 * the midlet, and Reset empties the averages. V and W are shared with other screens through the
 * midlet's stV and stW.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

 public final class WindDissForm extends Form implements CommandListener {
     private NavigationMidlet midlet;
     private TextField magneticCourseField = new TextField("МКc-та (ГМК,ГИК)", "", 3, TextField.NUMERIC);
     private TextField vIstField = new TextField("", "", 5, TextField.NUMERIC);
     /**
      * Uses ANY instead of NUMERIC, so a sign or a decimal point can be typed. Any exception from
      * parsing this text ends in the error message.
      */
     private TextField driftField = new TextField("УСфакт", "", 3, TextField.ANY);
     private TextField wField = new TextField("", "", 5, TextField.NUMERIC);
     /**
      * windVetSr and windUSr persist across solves until Reset clears them. An empty windUSr marks
      * that no average exists yet.
      */
     private String resultText, windVet, windU, windVetSr = "", windUSr = "";
     private FixedDecimal angleTerm, driftAngle, dU, vValue, termE, xTerm, yTerm;


     private void buildForm() {
         // The labels follow the unit index chosen in cgV. The fields are refilled from stV and
         // stW, which Solve and Back store, so rebuilding keeps the last values entered.
         if(this.midlet.cgV.getSelectedIndex() == 0) {
             this.vIstField.setLabel("V ист км/ч");
             this.wField.setLabel("W км/ч");
         }
         if(this.midlet.cgV.getSelectedIndex() == 1) {
             this.vIstField.setLabel("V ист mph");
             this.wField.setLabel("W mph");
         }
         if(this.midlet.cgV.getSelectedIndex() == 2) {
             this.vIstField.setLabel("V ист узлы");
             this.wField.setLabel("W узлы");
         }
         this.vIstField.setString(this.midlet.stV);
         this.wField.setString(this.midlet.stW);
         this.append(this.magneticCourseField);
         this.append(this.vIstField);
         this.append(this.driftField);
         this.append(this.wField);

         this.addCommand(this.midlet.SolveCommand);
         this.addCommand(this.midlet.BackCommand);
         this.addCommand(this.midlet.ResetCommand);
         this.addCommand(this.midlet.ExitCommand);
         this.setCommandListener(this);
     }

     public WindDissForm(NavigationMidlet midlet) {
         super("Ветер по ДИСС, данные", null);
         this.midlet = midlet;

         this.vIstField.setString(this.midlet.stV);
         this.wField.setString(this.midlet.stW);

         this.buildForm();

         this.midlet.display.setCurrent(this);
     }

     public final void commandAction(Command c, Displayable d) {
         if (c == this.midlet.ExitCommand)
             this.midlet.destroyApp(false);
         if (c == this.midlet.BackCommand) {
             if(this.getTitle() == "Решение") {
                 this.setTitle("Ветер по ДИСС, данные");
                 this.removeCommand(this.midlet.SendCommand);
                 this.removeCommand(this.midlet.MidleCommand);
                 for(int i = this.size() - 1; i >= 0; i--) this.delete(i);
                 this.buildForm();
             }
             else {
                 // These values are saved here and on Solve, so they are shared
                 // with other forms.
                 this.midlet.stV = this.vIstField.getString();
                 this.midlet.stW = this.wField.getString();

                 this.midlet.display.setCurrent(this.midlet.meMain);
             }
         }
         if (c == this.midlet.SendCommand) {
             // Hands the latest result and the running average to the midlet's shared fields, then
             // shows the main screen.
             this.midlet.stVet = this.windVet;
             this.midlet.stU = this.windU;
             this.midlet.stVetSr = this.windVetSr;
             this.midlet.stUSr = this.windUSr;
             this.midlet.display.setCurrent(this.midlet.meMain);
         }
         if (c == this.midlet.MidleCommand) {
             // Directions are averaged as unit vectors. For 350 and 10, the mean cos is about
             // 0.985 and the mean sin is 0, so atan2 gives 0 rather than the 180 a plain mean
             // would give. Speeds take a plain mean, so 20 and 30 give 25. Each new result weighs
             // half against the stored mean, so after three solves the weights are 1/4, 1/4 and
             // 1/2.
             if(this.windUSr.length() > 0) {
                 this.xTerm = FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(this.windVet, 10))).add(FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(this.windVetSr, 10)))).divide(2);
                 this.yTerm = FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(this.windVet, 10))).add(FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(this.windVetSr, 10)))).divide(2);
                 this.angleTerm = FixedDecimal.normalizeDegrees(FixedDecimal.round(FixedDecimal.toDegrees(FixedDecimal.atan2(this.yTerm, this.xTerm)), 0));
                 this.windVetSr = this.angleTerm.toString();
                 this.dU = FixedDecimal.round(FixedDecimal.parse(this.windUSr, 10).add(FixedDecimal.parse(this.windU, 10)).divide(2), 0);
                 this.windUSr = this.dU.toString();
                 this.resultText = "б_ср=" + this.windVetSr + ", Uср=" + this.windUSr + this.midlet.stKofU;
             }
             else {
                 // The first average just copies the current result.
                 this.windVetSr = this.windVet;
                 this.windUSr = this.windU;
                 this.resultText = "б_ср=" + this.windVetSr + ", Uср=" + this.windUSr + this.midlet.stKofU;
             }
             this.append(this.resultText);
             // Removing the command limits each result to one average. The next Solve adds it
             // again.
             this.removeCommand(this.midlet.MidleCommand);
         }
         if (c == this.midlet.ResetCommand) {
             // Drops the running average and returns to input mode. The field text is kept,
             // because buildForm refills V and W from stV and stW.
             this.windVetSr = "";
             this.windUSr = "";
             this.setTitle("Ветер по ДИСС, данные");
             this.removeCommand(this.midlet.SendCommand);
             this.removeCommand(this.midlet.MidleCommand);
             for(int i = this.size() - 1; i >= 0; i--) this.delete(i);
             this.buildForm();
         }
         if (c == this.midlet.SolveCommand) {
             this.setTitle("Решение");
             // Send and Midle appear only once a result exists. The catch removes them again, so a
             // failed solve leaves nothing to send or average.
             this.removeCommand(this.midlet.SolveCommand);
             this.addCommand(this.midlet.SendCommand);
             this.addCommand(this.midlet.MidleCommand);
             this.midlet.stV = this.vIstField.getString();
             this.midlet.stW = this.wField.getString();
             try {
                 this.driftAngle = FixedDecimal.parse(this.driftField.getString(), 10);
                 this.angleTerm = FixedDecimal.sin(FixedDecimal.toRadians(this.driftAngle));
                 this.vValue = FixedDecimal.parse(this.vIstField.getString(), 10).multiply(this.midlet.kofV);
                 this.termE = FixedDecimal.parse(this.wField.getString(), 10).multiply(this.midlet.kofV);
                 // dU is W minus the projection of V on the track. V 100, W 120 and drift 0 give a
                 // dU of 20.
                 this.dU = this.termE.subtract(FixedDecimal.cos(FixedDecimal.toRadians(this.driftAngle)).multiply(this.vValue));
                 this.resultText = "dU=" + FixedDecimal.round(this.dU, 0).toString() + ", ";
                 // When dU is near zero, the wind is purely crosswind, so atan would divide by
                 // zero. Delta becomes ±90 degrees, following the sign of drift, and a drift of 0
                 // (calm) keeps delta 0 and U 0.
                 if(FixedDecimal.round(this.dU.divide(this.midlet.kofV), 100).equalTo(FixedDecimal.ZERO)) {
                     if(!this.driftAngle.equalTo(0L)) this.angleTerm = FixedDecimal.toRadians(new FixedDecimal(90L)).multiply(this.driftAngle).divide(FixedDecimal.abs(this.driftAngle));        // delta в радианах
                     this.dU = FixedDecimal.abs(FixedDecimal.sin(FixedDecimal.toRadians(this.driftAngle)).multiply(this.vValue));
                 }
                 else {     // tg(delta) = V*sin(УС)/dU
                     // atan returns an angle within ±90°, so its cos is positive. Dividing by that
                     // cos keeps the sign of dU while its size becomes √(dU² + (V·sin drift)²). In
                     // the example above, delta is 0 and U stays 20.
                     this.angleTerm = FixedDecimal.atan(this.angleTerm.multiply(this.vValue).divide(this.dU));
                     this.dU = this.dU.divide(FixedDecimal.cos(this.angleTerm));
                 }
                 this.angleTerm = FixedDecimal.round(FixedDecimal.toDegrees(this.angleTerm), 0);
                 // The track angle is the course plus drift, wrapped by normalizeDegrees.
                 this.termE = FixedDecimal.normalizeDegrees(FixedDecimal.parse(this.magneticCourseField.getString(), 10).add(this.driftAngle));
                 // A negative dU adds 180 to the direction. Course 90, drift 0, V 100 and W 80
                 // give a dU of -20 and бн of 270.
                 if (this.dU.lessThan(0)) this.angleTerm = FixedDecimal.normalizeDegrees(this.termE.add(180).add(this.angleTerm));
                 else this.angleTerm = FixedDecimal.normalizeDegrees(this.termE.add(this.angleTerm));
                 // Only the direction matching cgVet's selection is stored for Send and Midle:
                 // index 0 stores бн and index 1 stores бм.
                 if(this.midlet.cgVet.getSelectedIndex() == 0) this.windVet = this.angleTerm.toString();
                 this.resultText += "бн=" + this.angleTerm.toString();
                 // бм is бн turned by 180.
                 this.angleTerm = FixedDecimal.normalizeDegrees(this.angleTerm.subtract(180));
                 if(this.midlet.cgVet.getSelectedIndex() == 1) this.windVet = this.angleTerm.toString();
                 this.resultText += "°, бм=" + this.angleTerm.toString();
                 // U is the magnitude of dU divided by kofU and rounded, so the sign used above
                 // for direction is dropped here.
                 this.windU = FixedDecimal.round(FixedDecimal.abs(this.dU).divide(this.midlet.kofU), 0).toString();
                 this.resultText += "°, U=" +this.windU + this.midlet.stKofU;
             } catch(Exception e) { this.resultText = "Ошибка! Проверьте исходные данные."; this.removeCommand(this.midlet.SendCommand); this.removeCommand(this.midlet.MidleCommand); }
             // Items are cleared only after every field has been read. The single result or error
             // line then replaces them.
             for(int i = this.size() - 1; i >= 0; i--) this.delete(i);
             this.append(this.resultText);
         }
     }
 }

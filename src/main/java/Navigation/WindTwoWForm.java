/*
 * Finds the wind from two ground speeds W1 and W2, flown on two tracks at one true airspeed V.
 * Solve turns each W into a percentage of V and places a point 100 units opposite each track
 * direction. It then intersects circles around those points whose radii are the percentages. Of
 * the two intersections, it keeps the one giving the lower wind speed and reports its direction
 * both as бн and as бм, with the speed in kofU units. The title marks input versus solution mode.
 * Midle, Send and Reset keep, share and clear a running average of results.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

 public final class WindTwoWForm extends Form implements CommandListener {
     private NavigationMidlet midlet;
     private TextField fmpu1Field = new TextField("ФМПУ1 (ЗМПУ1)", "", 3, TextField.NUMERIC);
     private TextField w1Field = new TextField("", "", 5, TextField.NUMERIC);
     private TextField fmpu2Field = new TextField("ФМПУ2 (ЗМПУ2)", "", 3, TextField.NUMERIC);
     private TextField w2Field = new TextField("", "", 5, TextField.NUMERIC);
     private TextField vField = new TextField("", "", 5, TextField.NUMERIC);
     /**
      * windVetSr and windUSr persist across solves until Reset. An empty windUSr means no average
      * exists yet.
      */
     private String resultText, windVet, windU, windVetSr = "", windUSr = "";
     private int fmpu1Value, fmpu2Value;
     private FixedDecimal x1, x2, y1, y2, xRoot1, xRoot2, yRoot1, yRoot2;
     private FixedDecimal speed1, speed2, resultK, resultL, resultM, resultN, discriminantValue;

     private void buildForm() {
         this.append(this.fmpu1Field);
         // The labels reflect the unit selected in cgV. V is prefilled from the shared stV, but
         // this form does not write it back.
         if(this.midlet.cgV.getSelectedIndex() == 0)this.w1Field.setLabel("W1 км/ч");
         if(this.midlet.cgV.getSelectedIndex() == 1)this.w1Field.setLabel("W1 mph");
         if(this.midlet.cgV.getSelectedIndex() == 2)this.w1Field.setLabel("W1 узлы");
         this.append(this.w1Field);
         this.append(this.fmpu2Field);
         if(this.midlet.cgV.getSelectedIndex() == 0)this.w2Field.setLabel("W2 км/ч");
         if(this.midlet.cgV.getSelectedIndex() == 1)this.w2Field.setLabel("W2 mph");
         if(this.midlet.cgV.getSelectedIndex() == 2)this.w2Field.setLabel("W2 узлы");
         this.append(this.w2Field);
         if(this.midlet.cgV.getSelectedIndex() == 0)this.vField.setLabel("V ист км/ч");
         if(this.midlet.cgV.getSelectedIndex() == 1)this.vField.setLabel("V ист mph");
         if(this.midlet.cgV.getSelectedIndex() == 2)this.vField.setLabel("V ист узлы");
         this.append(this.vField);

         this.addCommand(this.midlet.SolveCommand);
         this.addCommand(this.midlet.BackCommand);
         this.addCommand(this.midlet.ResetCommand);
         this.addCommand(this.midlet.ExitCommand);
         this.setCommandListener(this);
     }

     public WindTwoWForm(NavigationMidlet midlet) {
         super("Ветер по 2-м W, данные", null);
         this.midlet = midlet;

         this.vField.setString(this.midlet.stV);

         this.buildForm();

         this.midlet.display.setCurrent(this);
     }

     public final void commandAction(Command c, Displayable d) {
         if (c == this.midlet.ExitCommand)
             this.midlet.destroyApp(false);
         if (c == this.midlet.BackCommand) {
             if(this.getTitle() == "Решение") {
                 this.setTitle("Ветер по 2-м W, данные");
                 this.removeCommand(this.midlet.SendCommand);
                 this.removeCommand(this.midlet.MidleCommand);
                 for(int i = this.size() - 1; i >= 0; i--) this.delete(i);
                 this.buildForm();
             }
             else this.midlet.display.setCurrent(this.midlet.meMain);
         }
         // Copies the latest result and the running average into the midlet's shared fields, then
         // returns to the main screen.
         if (c == this.midlet.SendCommand) {
             this.midlet.stVet = this.windVet;
             this.midlet.stU = this.windU;
             this.midlet.stVetSr = this.windVetSr;
             this.midlet.stUSr = this.windUSr;
             this.midlet.display.setCurrent(this.midlet.meMain);
         }
         if (c == this.midlet.MidleCommand) {
             // Directions are averaged as unit vectors and converted back with atan2, with 360
             // added to a negative angle, so 350 and 10 average to 0, not 180. Speeds take a plain
             // mean, and each new result weighs half against the stored mean.
             if(this.windUSr.length() > 0) {
                 this.resultK = FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(this.windVet, 10))).add(FixedDecimal.cos(FixedDecimal.toRadians(FixedDecimal.parse(this.windVetSr, 10)))).divide(2);
                 this.resultL = FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(this.windVet, 10))).add(FixedDecimal.sin(FixedDecimal.toRadians(FixedDecimal.parse(this.windVetSr, 10)))).divide(2);
                 this.resultK = FixedDecimal.round(FixedDecimal.toDegrees(FixedDecimal.atan2(this.resultL, this.resultK)), 0);
                 if ( this.resultK.lessThan(0)) this.resultK = this.resultK.add(360);
                 this.windVetSr = this.resultK.toString();
                 this.resultK = FixedDecimal.round(FixedDecimal.parse(this.windUSr, 10).add(FixedDecimal.parse(this.windU, 10)).divide(2), 0);
                 this.windUSr = this.resultK.toString();
                 this.resultText = "б_ср=" + this.windVetSr + ", Uср=" + this.windUSr + this.midlet.stKofU;
             }
             else {
                 this.windVetSr = this.windVet;
                 this.windUSr = this.windU;
                 this.resultText = "б_ср=" + this.windVetSr + ", Uср=" + this.windUSr + this.midlet.stKofU;
             }
             this.append(this.resultText);
             // One average per solution is allowed. Back followed by Solve brings the command
             // back.
             this.removeCommand(this.midlet.MidleCommand);
         }
         if (c == this.midlet.ResetCommand) {
             // Clears the running average and rebuilds the input screen. The field text stays as
             // typed, because buildForm does not reset it.
             this.windVetSr = "";
             this.windUSr = "";
             this.setTitle("Ветер по 2-м W, данные");
             this.removeCommand(this.midlet.SendCommand);
             this.removeCommand(this.midlet.MidleCommand);
             for(int i = this.size() - 1; i >= 0; i--) this.delete(i);
             this.buildForm();
         }
         if (c == this.midlet.SolveCommand) {
             this.setTitle("Решение");
             this.removeCommand(this.midlet.SolveCommand);
             // Send and Midle are offered only with a result. The impossible and error branches
             // remove them again.
             this.addCommand(this.midlet.SendCommand);
             this.addCommand(this.midlet.MidleCommand);
             try {
                 // kofV cancels in the ratio, leaving W as a percentage of V. W1 220 with V 200
                 // gives 110.
                 this.speed1 = FixedDecimal.parse(this.w1Field.getString(), 10).multiply(this.midlet.kofV).divide(FixedDecimal.parse(this.vField.getString(), 10).multiply(this.midlet.kofV)).multiply(100);
                 this.speed2 = FixedDecimal.parse(this.w2Field.getString(), 10).multiply(this.midlet.kofV).divide(FixedDecimal.parse(this.vField.getString(), 10).multiply(this.midlet.kofV)).multiply(100);
                 this.fmpu1Value = Integer.parseInt(this.fmpu1Field.getString());
                 this.fmpu2Value = Integer.parseInt(this.fmpu2Field.getString());
                 // Each track becomes the point 100 units from the origin, opposite its direction.
                 // Track 0 gives (-100, 0) and track 90 gives (0, -100).
                 this.x1 = FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(fmpu1Value))).multiply(-100);
                 this.x2 = FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(fmpu2Value))).multiply(-100);
                 // When the x coordinates compare equal, as mirror tracks such as 30 and 330 share
                 // a cosine, the shifted x2 would be zero. That x2 divides in the x roots, so the
                 // second track is nudged down one degree.
                 if(this.x1.equalTo(this.x2)) { this.fmpu2Value--; this.x2 = FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(fmpu2Value))).multiply(-100); }
                 this.y1 = FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(fmpu1Value))).multiply(-100);
                 this.y2 = FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(fmpu2Value))).multiply(-100);
                 // The same nudge applies when the y coordinates compare equal, as for tracks 60
                 // and 120. Both coordinates of the second point are then recomputed.
                 if(this.y1.equalTo(this.y2)) { this.fmpu2Value--; this.x2 = FixedDecimal.cos(FixedDecimal.toRadians(new FixedDecimal(fmpu2Value))).multiply(-100); this.y2 = FixedDecimal.sin(FixedDecimal.toRadians(new FixedDecimal(fmpu2Value))).multiply(-100); }
                 // This is the distance between the two circle centres.
                 this.resultK = FixedDecimal.sqrt(FixedDecimal.pow(this.x1.subtract(this.x2), new FixedDecimal(2L)).add(FixedDecimal.pow(this.y1.subtract(this.y2), new FixedDecimal(2L))));
                 // The circles meet only when the centre distance is below the sum of the radii
                 // and neither radius exceeds the other plus that distance. With W1 = W2 = V on
                 // tracks 0 and 180, both radii are 100 and the distance is 200, so the check
                 // fails and "Это невозможно!" is shown.
                 if(this.resultK.lessThan(this.speed1.add(this.speed2)) && !this.speed2.greaterThan(this.resultK.add(this.speed1)) && !this.speed1.greaterThan(this.resultK.add(this.speed2))) {    //проверка возможности решения
                     // Moving the first centre to the origin turns the first circle into x² + y² =
                     // speed1².
                     this.x2 = this.x2.subtract(this.x1);
                     this.y2 = this.y2.subtract(this.y1);
                     // Intersects two circles, of radius speed1 and speed2, centred on the two
                     // track points, by solving a quadratic in y. A negative discriminant gives a
                     // sqrt failure that ends in the catch.
                     this.resultN = (this.speed1.multiply(this.speed1).subtract(this.speed2.multiply(this.speed2)).add(this.x2.multiply(this.x2))).add(this.y2.multiply(this.y2));
                     // Putting x = (resultN − 2·y·y2)/(2·x2) into the first circle gives
                     // resultK·y² + resultL·y + resultM = 0 with these coefficients.
                     this.resultK = this.x2.multiply(this.x2).add(this.y2.multiply(this.y2)).multiply(4);
                     this.resultL = this.resultN.multiply(this.y2).multiply(-4);
                     this.resultM = this.resultN.multiply(this.resultN).subtract(this.speed1.multiply(this.speed1).multiply(this.x2).multiply(this.x2).multiply(4));
                     this.discriminantValue = this.resultL.multiply(this.resultL).subtract(this.resultK.multiply(this.resultM).multiply(4));
                     // The two signs of the root give the two intersections. Each x then comes
                     // from the line equation above.
                     this.yRoot1 = (this.resultL.multiply(-1).add(FixedDecimal.sqrt( this.discriminantValue))).divide(this.resultK.multiply(2));
                     this.yRoot2 = (this.resultL.multiply(-1).subtract(FixedDecimal.sqrt( this.discriminantValue))).divide(this.resultK.multiply(2));
                     this.xRoot1 = (this.speed1.multiply(this.speed1).subtract(this.speed2.multiply(this.speed2)).add(this.x2.multiply(this.x2)).add(this.y2.multiply(this.y2))).subtract(this.y2.multiply(this.yRoot1).multiply(2)).divide(this.x2.multiply(2));
                     this.xRoot2 = (this.speed1.multiply(this.speed1).subtract(this.speed2.multiply(this.speed2)).add(this.x2.multiply(this.x2)).add(this.y2.multiply(this.y2))).subtract(this.y2.multiply(this.yRoot2).multiply(2)).divide(this.x2.multiply(2));
                     // Adding the first centre back undoes the shift.
                     this.xRoot1 = this.x1.add(this.xRoot1);
                     this.yRoot1 = this.y1.add(this.yRoot1);
                     this.xRoot2 = this.x1.add(this.xRoot2);
                     this.yRoot2 = this.y1.add(this.yRoot2);
                     // Each candidate's direction is its atan2 angle from the origin, rounded to
                     // whole degrees.
                     this.resultK = FixedDecimal.round(FixedDecimal.toDegrees(FixedDecimal.atan2(this.yRoot1, this.xRoot1)), 0);
                     this.resultL = FixedDecimal.round(FixedDecimal.toDegrees(FixedDecimal.atan2(this.yRoot2, this.xRoot2)), 0);
                     // Scales the wind vector length from percent back to V in km/h, then to the wind
                     // unit named by stKofU. For V=200 km/h and length 10, the result is 20.
                     this.speed1 = FixedDecimal.round(FixedDecimal.parse(this.vField.getString(), 10).multiply(this.midlet.kofV).multiply(FixedDecimal.sqrt(this.xRoot1.multiply(this.xRoot1).add(this.yRoot1.multiply(this.yRoot1)))).divide(100).divide(this.midlet.kofU), 0);
                     this.speed2 = FixedDecimal.round(FixedDecimal.parse(this.vField.getString(), 10).multiply(this.midlet.kofV).multiply(FixedDecimal.sqrt(this.xRoot2.multiply(this.xRoot2).add(this.yRoot2.multiply(this.yRoot2)))).divide(100).divide(this.midlet.kofU), 0);
                     // The candidate with the lower wind speed wins. On a tie, the first root is
                     // kept.
                     if(this.speed1.greaterThan(this.speed2)) { this.speed1 = this.speed2; this.resultK = this.resultL; }
                     // бн is wrapped by normalizeDegrees, and бм is the same direction turned by
                     // 180. cgVet decides which of the two goes into windVet.
                     this.resultK = FixedDecimal.normalizeDegrees(this.resultK);
                     if(this.midlet.cgVet.getSelectedIndex() == 0) this.windVet = this.resultK.toString();
                     this.resultText = "бн=" + this.resultK.toString();
                     this.resultK = FixedDecimal.normalizeDegrees(this.resultK.subtract(180));
                     if(this.midlet.cgVet.getSelectedIndex() == 1) this.windVet = this.resultK.toString();
                     this.resultText += ", бм=" + this.resultK.toString();
                     // windU carries the chosen speed, already rounded and in kofU units.
                     this.windU = this.speed1.toString();
                     this.resultText += ", U=" + this.windU + this.midlet.stKofU;
                 } else { this.resultText = "Это невозможно!"; this.removeCommand(this.midlet.SendCommand); this.removeCommand(this.midlet.MidleCommand); }
             } catch(Exception e) { this.resultText = "Ошибка! Проверьте исходные данные."; this.removeCommand(this.midlet.SendCommand); this.removeCommand(this.midlet.MidleCommand); }
             // Items are cleared only after the fields have been read. The single result or
             // message line then replaces them.
             for(int i = this.size() - 1; i >= 0; i--) this.delete(i);
             this.append(this.resultText);
         }
     }
 }

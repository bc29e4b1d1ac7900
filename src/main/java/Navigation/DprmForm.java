/*
 * Takes an aerodrome temperature, two beacon heights, an optional circle height and a glide angle,
 * and replaces its own items with a single result line. Solve removes the input items and
 * SolveCommand. Back on the result screen deletes the text and rebuilds the inputs, which re-adds
 * SolveCommand. Each height is corrected by (t − 15) / 300 of itself. The circle height then gives
 * a distance along the glide angle, scaled by the midlet's kofH and kofS factors.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class DprmForm extends Form implements CommandListener {

  private TextField aerodromeTempField=new TextField("to, аэрод.","",3,TextField.ANY);
  private TextField dprmField=new TextField("","",3,TextField.NUMERIC);
  private TextField bprmField=new TextField("","",3,TextField.NUMERIC);
  private TextField circleField=new TextField("","",4,TextField.NUMERIC);
  private TextField glideAngleField=new TextField("УНГ (°.\')","2.40",4,TextField.ANY);
  private String resultText;
  private FixedDecimal resultValue, glideAngleValue;

  private NavigationMidlet midlet;

  /**
   * Labels and defaults follow midlet.cgН index 0 or 1, and any other index keeps the earlier
   * label. Each rebuild calls setString, so returning from the result screen resets the ДПРМ and
   * БПРМ entries to these defaults.
   */
  private void buildForm(){
    append(aerodromeTempField);
    if(midlet.cgН.getSelectedIndex()==0){
      dprmField.setLabel("Н ДПРМ, м");
      dprmField.setString("200");
    }
    if(midlet.cgН.getSelectedIndex()==1){
      dprmField.setLabel("Н ДПРМ, ф");
      dprmField.setString("656");
    }
    append(dprmField);
    if(midlet.cgН.getSelectedIndex()==0){
      bprmField.setLabel("Н БПРМ, м");
      bprmField.setString("60");
    }
    if(midlet.cgН.getSelectedIndex()==1){
      bprmField.setLabel("Н БПРМ, ф");
      bprmField.setString("197");
    }
    append(bprmField);
    if(midlet.cgН.getSelectedIndex()==0) circleField.setLabel("Н круга, м");
    if(midlet.cgН.getSelectedIndex()==1) circleField.setLabel("Н круга, ф");
    append(circleField);
    append(glideAngleField);

    addCommand(midlet.SolveCommand);
    addCommand(midlet.BackCommand);
    addCommand(midlet.ExitCommand);
    setCommandListener(this);
  }

  public DprmForm(NavigationMidlet midlet){
    super("Н ДПРМ, данные",null);
    this.midlet=midlet;
    buildForm();
    this.midlet.display.setCurrent(this);
  }

  public final void commandAction(Command c,Displayable d){
    if(c==midlet.ExitCommand) midlet.destroyApp(false);
    if(c==midlet.BackCommand) {
    	// The title set by Solve marks the result screen. Items are deleted from the last index
    	// down so the remaining indices stay valid during the loop.
    	if (getTitle()=="Решение"){
    		setTitle("Н ДПРМ, данные");
    		for(int i=size()-1;i>=0;i--)
    			delete(i);
    		buildForm();
    	} else
    		midlet.display.setCurrent(midlet.meMain);
    }
    if(c==midlet.SolveCommand){
    	setTitle("Решение");
    	removeCommand(midlet.SolveCommand);
    	try{
          // The corrected height is H − round((t − 15) / 300 · H). For t = −15 and H = 200,
          // (−30)/300 = −0.1, times 200 is −20, giving 220.
          resultValue=FixedDecimal.parse(dprmField.getString(),10).subtract(FixedDecimal.round(FixedDecimal.parse(aerodromeTempField.getString(),10).subtract(new FixedDecimal(15L)).divide(300L).multiply(FixedDecimal.parse(dprmField.getString(),10)),0));
          resultText="ДПРМ="+resultValue.toString()+midlet.stKofH;
          resultValue=FixedDecimal.parse(bprmField.getString(),10).subtract(FixedDecimal.round(FixedDecimal.parse(aerodromeTempField.getString(),10).subtract(new FixedDecimal(15L)).divide(300L).multiply(FixedDecimal.parse(bprmField.getString(),10)),0));
          resultText+=", БПРМ="+resultValue.toString()+midlet.stKofH;
          // The circle part is skipped unless both the circle height and the angle are non-empty,
          // which leaves only the two beacon values.
          if(circleField.getString().length()>0&&glideAngleField.getString().length()>0){
            // The angle is read in degrees.minutes form with parseAngle, so "2.40" is taken as
            // 2°40'.
            glideAngleValue=GeodeticMath.parseAngle(glideAngleField.getString());
            // Here the correction is added, not subtracted. For t = −15 and H = 500 the term is
            // −50, giving 450.
            resultValue=FixedDecimal.parse(circleField.getString(),10).add(FixedDecimal.round(FixedDecimal.parse(aerodromeTempField.getString(),10).subtract(new FixedDecimal(15L)).divide(300L).multiply(FixedDecimal.parse(circleField.getString(),10)),0));
            resultText+=", Нкр факт="+resultValue.toString()+midlet.stKofH;
            // distance from height and glide path angle
            resultValue=resultValue.multiply(midlet.kofH).divide(FixedDecimal.tan(FixedDecimal.toRadians(glideAngleValue))).divide(1000L).divide(midlet.kofS);
            resultText+=", Sтвг факт="+FixedDecimal.round(resultValue,100).toString()+midlet.stKofS;
          }
    	}
		catch(Exception e){
			// Any exception in the block replaces the partly built text, so no partial result is
			// shown.
			resultText="Ошибка! Проверьте исходные данные.";
		}
		for(int i=size()-1;i>=0;i--)
			delete(i);
		append(resultText);
    }
  }
}

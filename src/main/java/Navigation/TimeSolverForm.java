/*
 * Solves one of four linked quantities (height change, vertical speed, distance or ground speed)
 * from the others, and treats whichever field is left blank as the unknown. Field labels follow
 * the midlet's cgН, cgVy, cgS and cgV choices. Each entered value is multiplied by the matching
 * midlet factor (kofH, kofVy, kofS, kofV) before use, and results are divided back and suffixed
 * with the stKof strings. Solve and Back switch between the input items and a single result line.
 */
package Navigation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TimeSolverForm extends Form implements CommandListener {

  private TextField heightField=new TextField("","",8,TextField.NUMERIC);
  private TextField verticalSpeedField=new TextField("","",4,TextField.NUMERIC);
  private TextField distanceField=new TextField("S км","",5,TextField.NUMERIC);
  private TextField groundSpeedField=new TextField("W км/ч","",5,TextField.NUMERIC);
  private String resultText;
  private FixedDecimal timeValue;

  private NavigationMidlet midlet;

  /**
   * A label is set only for the listed indices, and any other index keeps the earlier label.
   */
  private void buildForm(){
    if(midlet.cgН.getSelectedIndex()==0) heightField.setLabel("dH метры");
    if(midlet.cgН.getSelectedIndex()==1) heightField.setLabel("dH футы");
    append(heightField);
    if(midlet.cgVy.getSelectedIndex()==0) verticalSpeedField.setLabel("Vy м/с");
    if(midlet.cgVy.getSelectedIndex()==1) verticalSpeedField.setLabel("Vy фут/мин");
    append(verticalSpeedField);
    if(midlet.cgS.getSelectedIndex()==0) distanceField.setLabel("S км");
    if(midlet.cgS.getSelectedIndex()==1) distanceField.setLabel("S mi");
    if(midlet.cgS.getSelectedIndex()==2) distanceField.setLabel("S nm");
    append(distanceField);
    if(midlet.cgV.getSelectedIndex()==0) groundSpeedField.setLabel("W км/ч");
    if(midlet.cgV.getSelectedIndex()==1) groundSpeedField.setLabel("W mph");
    if(midlet.cgV.getSelectedIndex()==2) groundSpeedField.setLabel("W узлы");
    append(groundSpeedField);
    addCommand(midlet.SolveCommand);
    addCommand(midlet.BackCommand);
    addCommand(midlet.ExitCommand);
    setCommandListener(this);
  }

  public TimeSolverForm(NavigationMidlet midlet){
    super("dH,Vy,S,W, данные",null);
    this.midlet=midlet;
    buildForm();
    this.midlet.display.setCurrent(this);
  }

  public final void commandAction(Command c,Displayable d){
    if(c==midlet.ExitCommand) midlet.destroyApp(false);
    if(c==midlet.BackCommand) {
    	if (getTitle()=="Решение"){
    		setTitle("dH,Vy,S,W, данные");
    		for(int i=size()-1;i>=0;i--)
    			delete(i);
    		buildForm();
    	} else
    		midlet.display.setCurrent(midlet.meMain);
    }
    if(c==midlet.SolveCommand){
    	setTitle("Решение");
    	removeCommand(midlet.SolveCommand);
    	// Unlike the other data forms, this one deletes the inputs before solving. The TextField
    	// objects keep their strings, so they can still be read below.
    	for(int i=size()-1;i>=0;i--)
    		delete(i);
		try{
		  // find time and dH from S and wind
          if(heightField.getString().length()==0){
            // Time is S·kofS / (W·kofV), and the ×3600 below converts it to seconds against Vy.
            // For example, S 10 and W 300 with factors 1 give 1/30 h, which is 120 s, and Vy 5
            // then yields dH 600.
            timeValue=FixedDecimal.parse(distanceField.getString(),10).multiply(midlet.kofS).divide(FixedDecimal.parse(groundSpeedField.getString(),10).multiply(midlet.kofV));
            resultText="t="+FixedDecimal.formatTime(timeValue,3)+", dH=";
            resultText+=FixedDecimal.round(FixedDecimal.parse(verticalSpeedField.getString(),10).multiply(midlet.kofVy).multiply(timeValue.multiply(3600L)).divide(midlet.kofH),0).toString()+midlet.stKofH;
          }
          // find vertical speed from dH and time
          else if(verticalSpeedField.getString().length()==0){
            timeValue=FixedDecimal.parse(distanceField.getString(),10).multiply(midlet.kofS).divide(FixedDecimal.parse(groundSpeedField.getString(),10).multiply(midlet.kofV));
            resultText="t="+FixedDecimal.formatTime(timeValue,3)+", Vy=";
            // Vy = dH·kofH / (t·3600) / kofVy, so dH 600 over 10 km at 300 gives 600 / 120 = 5.
            resultText+=FixedDecimal.round(FixedDecimal.parse(heightField.getString(),10).multiply(midlet.kofH).divide(timeValue.multiply(3600L)).divide(midlet.kofVy),10).toString()+midlet.stKofVy;
          }
          // find S from time and wind
          else if(distanceField.getString().length()==0){
            // Time comes from dH/Vy in seconds, passed through round(…, 0), then divided by 3600
            // to match the hour-based speed. For example, 600 and 5 give 120 s, or 1/30.
            timeValue=FixedDecimal.round(FixedDecimal.parse(heightField.getString(),10).multiply(midlet.kofH).divide(FixedDecimal.parse(verticalSpeedField.getString(),10).multiply(midlet.kofVy)),0).divide(3600L);
            resultText="t="+FixedDecimal.formatTime(timeValue,3)+", S=";
            // If W is also blank, the time is still shown and S is written as ???.
            resultText+=(groundSpeedField.getString().length()>0?FixedDecimal.round(FixedDecimal.parse(groundSpeedField.getString(),10).multiply(midlet.kofV).multiply(timeValue).divide(midlet.kofS),1000).toString()+midlet.stKofS:"???");
          }
          // find wind from S and time
          else if(groundSpeedField.getString().length()==0){
            timeValue=FixedDecimal.round(FixedDecimal.parse(heightField.getString(),10).multiply(midlet.kofH).divide(FixedDecimal.parse(verticalSpeedField.getString(),10).multiply(midlet.kofVy)),0).divide(3600L);
            resultText="t="+FixedDecimal.formatTime(timeValue,3)+", W=";
            // W = S·kofS / t / kofV, so 10 over 1/30 gives 300.
            resultText+=FixedDecimal.round(FixedDecimal.parse(distanceField.getString(),10).multiply(midlet.kofS).divide(timeValue).divide(midlet.kofV),1000).toString()+midlet.stKofV;
          }
          else{
        	// Reached only when all four fields are filled.
        	resultText="Оставьте пустым параметр, который необходимо рассчитать.";
          }
		}
		catch(Exception e){
		  resultText="Ошибка! Проверьте исходные данные.";
		}
		append(resultText);
    }
  }

}

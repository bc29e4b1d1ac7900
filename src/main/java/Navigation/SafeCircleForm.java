/*
 * Computes the Нбез круга value from the flight type, minimum threshold height, relative height,
 * obstacle dH and minimum aerodrome temperature, and shows the intermediate and final values on
 * one line. Solve swaps the inputs for the result text and drops SolveCommand. Back on the result
 * screen rebuilds the inputs and otherwise returns to midlet.meMain. The same field objects are
 * re-appended, so values entered earlier stay in them.
 */
package Navigation;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SafeCircleForm extends Form implements CommandListener {

  private ChoiceGroup flightTypeChoice=new ChoiceGroup("",ChoiceGroup.EXCLUSIVE,new String[]{"Полет по ПВП","Полет по ППП"},null);
  private TextField minThresholdField=new TextField("Н порога мин.","",5,TextField.NUMERIC);
  private TextField relativeHeightField=new TextField("Нрел. (полоса 10км)","",5,TextField.NUMERIC);
  private TextField dhField=new TextField("dH препятствий","",5,TextField.NUMERIC);
  private TextField minAirTempField=new TextField("tо аэр. минимальная","",3,TextField.ANY);

  private String resultText;
  private int correctedN;
  private int deltaNrel;
  private FixedDecimal tempResult;

  private NavigationMidlet midlet;

  private void buildForm(){
    append(flightTypeChoice);
    append(minThresholdField);
    append(relativeHeightField);
    append(dhField);
    append(minAirTempField);

    addCommand(midlet.SolveCommand);
    addCommand(midlet.BackCommand);
    addCommand(midlet.ExitCommand);
    setCommandListener(this);
  }

  public SafeCircleForm(NavigationMidlet midlet){
    super("Нбез. круга, данные",null);
    this.midlet=midlet;
    buildForm();
    this.midlet.display.setCurrent(this);
  }

  public final void commandAction(Command c,Displayable d){
    if(c==midlet.ExitCommand) midlet.destroyApp(false);
    if(c==midlet.BackCommand) {
    	if (getTitle()=="Решение"){
    		setTitle("Нбез. круга, данные");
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
          // Index 1 (ППП) starts from 200 and index 0 (ПВП) from 100.
          if(flightTypeChoice.getSelectedIndex()>0) correctedN=200;
          else correctedN=100; // vfr
          resultText="Нист без="+Integer.toString(correctedN)+", ";
          // Integer.parseInt throws NumberFormatException on an empty or non-integer field, which
          // sends control to the error message.
          deltaNrel=Integer.parseInt(relativeHeightField.getString()) - Integer.parseInt(minThresholdField.getString());
          resultText+="dНрел="+Integer.toString(deltaNrel)+", ";
          // Example: ППП, Нрел 350, threshold 150 and dH 100 give 200 + (350 − 150) + 100 = 500.
          correctedN+=deltaNrel+Integer.parseInt(dhField.getString());
          resultText+="Ниспр="+Integer.toString(correctedN)+", ";
          // temperature correction: (t - 15) / 300 * H
          tempResult=FixedDecimal.round(FixedDecimal.parse(minAirTempField.getString(),10).subtract(new FixedDecimal(15L)).divide(300L).multiply(correctedN),0);
          resultText+="dНt="+tempResult.toString()+", ";
          // The temperature term is subtracted. At t = −15, dНt = round(−30/300 · 500) = −50, so
          // the result is 500 − (−50) = 550.
          tempResult=new FixedDecimal(correctedN).subtract(tempResult);
          resultText+="Нбез круга="+tempResult.toString()+"м";
    	}
    	catch(Exception e){
    		resultText="Ошибка! Проверьте исходные данные.";
    	}
    	for(int i=size()-1;i>=0;i--)
    		delete(i);
    	append(resultText);
    }
  }
}

package Navigation;
import java.util.TimeZone;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class WeatherForm extends Form implements CommandListener {

	private List airportList = new List("", 3);
	private TextField icaoField = new TextField("Код ИКАО", "", 4, 0);
	private Command decodeCommand = new Command("Загрузить TAF и расшифровать",
			1, 2);
	private int index;
	private int index2;
	private String text = "";
	private unnamed.RegexMatcher matcher;
	private unnamed.RegexMatcher probMatch;

	/**
	 * Разбивает прогноз на секции по строкам и по группам PROB30/PROB40
	 * и расшифровывает каждую секцию.
	 */
	private void decodeReport2(String pogoda)
	{
		// Remarks after RMK are dropped so they are never decoded as weather groups.
		if (pogoda.indexOf("RMK") >= 0)
			pogoda=pogoda.substring(0,pogoda.indexOf("RMK"));
		// The appended newline guarantees the last line is also cut off by the loop below; text
		// after the final newline is handled as the tail.
		String report=pogoda+"\n";
		int cutPosition=0;
		String rest="", probRetas="";
		while(report.indexOf("\n",cutPosition)>0)
		{
			int lineEnd=report.indexOf("\n",cutPosition);
			String currentSection=report.substring(cutPosition,lineEnd);
			while(currentSection.endsWith("\n") || currentSection.endsWith(" "))
				currentSection=currentSection.substring(0,currentSection.length()-1);
			String lastSection=currentSection;
			int probMatchBegin = 0;
			probMatch = new unnamed.RegexMatcher(" PROB[34]0 ");
			while (probMatch.find(currentSection, probMatchBegin))
			{
				String newSection=currentSection.substring(probMatchBegin, probMatch.end(0));
				// Section starts 7 characters before the previous PROB match start, so a preceding
				// group such as "TEMPO " stays attached to its probability.
				if(probMatchBegin>7)
					newSection=currentSection.substring(probMatchBegin-7, probMatch.end(0));
				newSection = probRetas+newSection;
				decodeSection(newSection);
				probRetas="";
				// A PROB marker past index 3 ends this section, so it is carried as a prefix into
				// the next one; a later PROB40 overrides PROB30.
				if (newSection.indexOf("PROB30")>3)
					probRetas = "PROB30 ";
				if (newSection.indexOf("PROB40")>3)
					probRetas = "PROB40 ";
				// The next section begins at this match start, so the " PROBx0 " text appears in
				// both neighbouring sections.
				probMatchBegin = probMatch.start(0);
				lastSection = currentSection.substring(probMatch.end(0));
			}
			lastSection = probRetas+lastSection;
			decodeSection(lastSection);
			probRetas="";
			if (lastSection.indexOf("PROB30")>3)
				probRetas = "PROB30 ";
			if (lastSection.indexOf("PROB40")>3)
				probRetas = "PROB40 ";

			cutPosition=lineEnd+1;
			rest=report.substring(cutPosition);
		}
		String tail=probRetas+rest;
		// Tails of 6 characters or fewer carry no decodable group and are skipped.
		if (tail.length()>6)
			decodeSection(tail);
	}

	/**
	 * Расшифровывает секцию с погодными условиями
	 * и добавляет результат на форму.
	 */
	private void decodeSection(String forecast)
	{
		matcher = new unnamed.RegexMatcher(" (\\d{2})(\\d{2})(\\d{2})Z ");
		if (matcher.matches(forecast))
		{
			//Наложим локальное время
			index = Integer.parseInt(matcher.group(2)) + TimeZone.getDefault().getRawOffset()/3600000;
			if (index>23)
				index-= 24;
			if (index<0)
				index+= 24;
			append("Сводка за "+matcher.group(1)+"-е число, время: UTC-"+matcher.group(2)+":"+matcher.group(3)+", местное-"+(index<10?"0":"")+Integer.toString(index)+":"+matcher.group(3)+".\n");
			// Later patterns are searched only from the timestamp onward.
			forecast = forecast.substring(matcher.start(0));
		}

		text="Ожидается ";																		//Перво-наперво поймем, какая секция перемены
		if (forecast.indexOf("BECMG")>=0)
			text+="устойчиво ";
		if (forecast.indexOf("TEMPO")>=0)
			text+="временами ";
		if (forecast.indexOf("INTER")>=0)
			text+="краткосрочно ";

		if (forecast.indexOf("PROB30 ")>=0)
			text+="с вероятностью 30% ";
		if (forecast.indexOf("PROB40 ")>=0)
			text+="с вероятностью 40% ";

		matcher = new unnamed.RegexMatcher("FM(\\d{2})(\\d{2})(\\d{2}) ");
		if(matcher.matches(forecast))
		{
			index = Integer.parseInt(matcher.group(2)) + TimeZone.getDefault().getRawOffset()/3600000;
			if (index>23)
				index-= 24;
			if (index<0)
				index+= 24;
			text+="с "+matcher.group(1)+"-го числа, "+matcher.group(2)+":"+matcher.group(3)+"-UTC, ("+(index<10?"0":"")+Integer.toString(index)+":"+matcher.group(3)+")";
		}
		matcher = new unnamed.RegexMatcher("(\\d{2})(\\d{2})\\/(\\d{2})(\\d{2}) ");
		if(matcher.matches(forecast))
		{
			index = Integer.parseInt(matcher.group(2)) + TimeZone.getDefault().getRawOffset()/3600000;
			if (index>23)
				index-= 24;
			if (index<0)
				index+= 24;
			index2 = Integer.parseInt(matcher.group(4)) + TimeZone.getDefault().getRawOffset()/3600000;
			if (index2>23)
				index2-= 24;
			if (index2<0)
				index2+= 24;
			text+="с "+matcher.group(1)+"-го числа "+matcher.group(2)+":00-UTC, ("+(index<10?"0":"")+Integer.toString(index)+":00) по "+matcher.group(3)+"-е число "+matcher.group(4)+":00-UTC, ("+(index2<10?"0":"")+Integer.toString(index2)+":00):";
		}

		append(text+"\n");
		// Trailing space lets patterns ending in a space match the last group.
		parseReport(forecast+" ");
	}
}

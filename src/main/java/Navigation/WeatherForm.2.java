package Navigation;
import java.util.TimeZone;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import unnamed.RegexMatcher;

/**
* форма отображения погоды (последней метеосводки от выбранной станции)
*/
public final class WeatherForm extends Form implements CommandListener {
	
	
	private List stationList = new List ("", List.IMPLICIT);
	private TextField descriptionField = new TextField("Описание", "", 18, TextField.ANY);
	//промежуточное значение вычислений (влажность, давление)
	private FixedDecimal activeRequest;
	//буферы формируемого текста
	private String text = "";
	private String[] parts = new String[2];
	private RegexMatcher matcher;
	//позиция поиска и разобранные числовые значения
	private int index, index2;
	
	
	private void parseReport(String m) {
		// The groups are day, hour and minute of the observation time. Every pattern in this
		// method needs a space on both sides of its token, so the first and last tokens of m match
		// only if m is padded with spaces.
		matcher = new RegexMatcher (" (\\d{2})(\\d{2})(\\d{2})Z ");
		if (matcher.find(m)) {
			text = "";
			//является ли метеосводка автоматической/исправленной?
			if ( m.indexOf("AUTO") > 0 ) text = "(автоматическая)";
			// This check runs after AUTO, so a report carrying both markers is labelled as
			// corrected.
			if ( m.indexOf("COR") > 0 ) text = "(исправленная)";
			//обработка времени
			index = Integer.parseInt(matcher.group(2)) + (TimeZone.getDefault().getRawOffset()/3600000);
			if (index > 23) index = index - 24;
			if (index < 0) index = index + 24;
			append("Сводка "+text+" за "+matcher.group(1)+"-е число, время: UTC-"+matcher.group(2)+":"+matcher.group(3)+", местное-"+(index<10?"0":"")+Integer.toString(index)+":"+matcher.group(3)+".\n");
		}
		//обработка данных о ветре
		matcher = new RegexMatcher (" (VRB|\\d{3}|\\/{3})(\\d{2}|\\/{2})G?(\\d?\\d?)(MPS|KMH|KT) ");
		if (matcher.find(m)) {
			//единицы измерения
  			if (matcher.group(4).indexOf("MPS") >= 0) text = "м/с";
  			if (matcher.group(4).indexOf("KMH") >= 0) text = "км/ч";
 			if (matcher.group(4).indexOf("KT") >= 0) text = "knots";
 			//скорость ветра и порывы
 			index = 0;
 			// A "//" speed leaves index at 0, so the calm text below is chosen first and the
 			// unknown-speed note is then appended to it.
 			if (matcher.group(2).indexOf("//")<0) index = Integer.parseInt(matcher.group(2));
				index2 = -1;
				if (matcher.group(3).length() > 0) index2 = Integer.parseInt(matcher.group(3));
			//формирование строки вывода
 			parts[0] = matcher.group(1)+"° - "+Integer.toString(index)+text+".";
 			if (matcher.group(1).indexOf("VRB") >= 0)
 				parts[0] = "переменный, "+Integer.toString(index)+text+".";
 			if (index == 0)
 				 parts[0] = "Штиль.";
			// An unknown direction replaces any text built so far, including the calm text.
			if (matcher.group(1).indexOf("///") >= 0)
 				parts[0] = "направление неопределено,";
 			if (matcher.group(2).indexOf("//") >= 0) parts[0] = parts[0] + "скорость неопределена.";
 			if (index2 != -1) {
 				parts[0] = parts[0] + " Порывы до "+Integer.toString(index2)+text+".";
 			}
 			append ("Ветер: "+parts[0]+"\n");
		}
		//ветер меняется с одного направления на другое
		matcher = new RegexMatcher (" (\\d{2}0)V(\\d{2}0) ");
		if (matcher.find(m)) append("Наблюдалось изменение направления ветра от "+matcher.group(1)+"° до "+matcher.group(2)+"°.\n");
		//горизонтальная дальность видимости
		matcher = new RegexMatcher (" ([PM]?)(\\d{4})([NEWS]?[EDW]?V?) ");
		index = 1;
		// The search restarts one character before the previous match's end. The trailing space
		// that closed one group is then the leading space of the next, so adjacent groups such as
		// " 0800 2000NE " are both found. Starting with index = 1 makes the first search begin at
		// position 0.
		while (matcher.find(m, index-1)) {
			index2 = Integer.parseInt(matcher.group(2));
			parts[0] = "";
			text = "";
			if (matcher.group(3).indexOf("N") >= 0) text = "на север ";
			if (matcher.group(3).indexOf("E") >= 0) text = "на восток ";
			if (matcher.group(3).indexOf("S") >= 0) text = "на юг ";
			if (matcher.group(3).indexOf("W") >= 0) text = "на запад ";
			// The two-letter sectors are tested after the single letters so that they take the
			// final assignment. NDV is tested last of all.
			if (matcher.group(3).indexOf("NE") >= 0) text = "на северо-восток ";
			if (matcher.group(3).indexOf("NW") >= 0) text = "на северо-запад ";
			if (matcher.group(3).indexOf("SE") >= 0) text = "на юго-восток ";
			if (matcher.group(3).indexOf("SW") >= 0) text = "на юго-запад ";
			if (matcher.group(3).indexOf("NDV") >= 0) text = "во все стороны ";
			if (matcher.group(1).indexOf("P") >= 0) parts[0] = "(max аппаратуры измерения)";
			if (matcher.group(1).indexOf("M") >= 0) parts[0] = "(min аппаратуры измерения)";
			text = text + Integer.toString(index2) + "м." + parts[0];
			// 9999 replaces the whole line, including any sector and instrument-limit notes.
			if (index2 == 9999) text = "во все стороны более 10км.";
			
			append("Видимость: "+text+"\n");
			index = matcher.end(0);
		}
		//возможно видимость в километрах
		matcher = new RegexMatcher (" (\\d?\\d)KM ");
		if (matcher.find(m))	{
			append("Видимость: "+matcher.group(1)+"км.\n");
		}
		//или в милях
		matcher = new RegexMatcher (" ([MP]?)([12]?\\s?\\d?[\\/\\d]?\\d)SM ");
		if (matcher.find(m))	{
			text = "";
			if (matcher.group(1).indexOf("P") >= 0) text = "(max аппаратуры измерения)";
			if (matcher.group(1).indexOf("M") >= 0) text = "(min аппаратуры измерения)";
			append("Видимость: "+matcher.group(2)+" миль. "+text+"\n");
		}
		//указание CAVOK: хорошая видимость, нет низкой облачности и опасных явлений
 		if (m.indexOf("CAVOK") > 0) append("Видимость 10км и более, нет облаков ниже 1500м, нет опасных явлений.\n");
		//обработка данных о видимости на ВПП
		matcher = new RegexMatcher (" R(\\d\\d)([RLC]?[RL]?)\\/([PM]?)(\\d{4})([UDN]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			// Both suffix buffers are cleared on each pass so that a previous runway's trend or
			// limit does not carry over.
			parts[1] = parts[0] = "";
			text = "";
			index2 = Integer.parseInt(matcher.group(4));
			if (matcher.group(2).indexOf("R") >= 0) text = "правая ";
			if (matcher.group(2).indexOf("L") >= 0) text = "левая ";
			if (matcher.group(2).indexOf("C") >= 0) text = "центральная ";
			// RR and LL are tested after R and L so that the double letter overrides the single
			// one.
			if (matcher.group(2).indexOf("RR") >= 0) text = "правее правой ";
			if (matcher.group(2).indexOf("LL") >= 0) text = "левее левой ";
			if (matcher.group(5).indexOf("N") >= 0) parts[0] = "не изменилась";
			if (matcher.group(5).indexOf("U") >= 0) parts[0] = "улучшилась";
			if (matcher.group(5).indexOf("D") >= 0) parts[0] = "ухудшилась";
			if (matcher.group(3).indexOf("P") >= 0) parts[1] = "(max аппаратуры измерения),";
			if (matcher.group(3).indexOf("M") >= 0) parts[1] = "(min аппаратуры измерения),";
			append ("Видимость на ВПП"+matcher.group(1)+" "+text+Integer.toString(index2)+"м, "+parts[1]+parts[0]+".\n");
			index = matcher.end(0);
		}
		matcher = new RegexMatcher (" R(\\d\\d)([RLC]?[RL]?)\\/([PM]?)(\\d{4})FT\\/?([UDN]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[1] = parts[0] = "";
			text = "";
			index2 = Integer.parseInt(matcher.group(4));
			if (matcher.group(2).indexOf("R") >= 0) text = "правая ";
			if (matcher.group(2).indexOf("L") >= 0) text = "левая ";
			if (matcher.group(2).indexOf("C") >= 0) text = "центральная ";
			if (matcher.group(2).indexOf("RR") >= 0) text = "правее правой ";
			if (matcher.group(2).indexOf("LL") >= 0) text = "левее левой ";
			if (matcher.group(5).indexOf("N") >= 0) parts[0] = "не изменилась";
			if (matcher.group(5).indexOf("U") >= 0) parts[0] = "улучшилась";
			if (matcher.group(5).indexOf("D") >= 0) parts[0] = "ухудшилась";
			if (matcher.group(3).indexOf("P") >= 0) parts[1] = "(max аппаратуры измерения),";
			if (matcher.group(3).indexOf("M") >= 0) parts[1] = "(min аппаратуры измерения),";
			append ("Видимость на ВПП"+matcher.group(1)+" "+text+Integer.toString(index2)+"ф, "+parts[1]+parts[0]+".\n");
			index = matcher.end(0);
		}
		matcher = new RegexMatcher (" R(\\d\\d)([RLC]?[RL]?)\\/(\\d{4})V(\\d{4})([UDN]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[0] = "";
			text = "";
			if (matcher.group(2).indexOf("R") >= 0) text = "правая";
			if (matcher.group(2).indexOf("L") >= 0) text = "левая";
			if (matcher.group(2).indexOf("C") >= 0) text = "центральная";
			if (matcher.group(2).indexOf("RR") >= 0) text = "правее правой";
			if (matcher.group(2).indexOf("LL") >= 0) text = "левее левой";
			if (matcher.group(5).indexOf("N") >= 0) parts[0] = ",не изменилась";
			if (matcher.group(5).indexOf("U") >= 0) parts[0] = ",улучшилась";
			if (matcher.group(5).indexOf("D") >= 0) parts[0] = ",ухудшилась";
			index2 = Integer.parseInt(matcher.group(3));
			text = "Видимость на ВПП"+matcher.group(1)+" "+text+", переменчивая от "+Integer.toString(index2)+"м, до ";
			index2 = Integer.parseInt(matcher.group(4));
			append (text+Integer.toString(index2)+"м"+parts[0]+".\n");
			index = matcher.end(0);
		}
		matcher = new RegexMatcher (" R(\\d\\d)([RLC]?[RL]?)\\/(\\d{4})V(\\d{4})FT\\/?([UDN]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[0] = "";
			text = "";
			if (matcher.group(2).indexOf("R") >= 0) text = "правая";
			if (matcher.group(2).indexOf("L") >= 0) text = "левая";
			if (matcher.group(2).indexOf("C") >= 0) text = "центральная";
			if (matcher.group(2).indexOf("RR") >= 0) text = "правее правой";
			if (matcher.group(2).indexOf("LL") >= 0) text = "левее левой";
			if (matcher.group(5).indexOf("N") >= 0) parts[0] = ",не изменилась";
			if (matcher.group(5).indexOf("U") >= 0) parts[0] = ",улучшилась";
			if (matcher.group(5).indexOf("D") >= 0) parts[0] = ",ухудшилась";
			index2 = Integer.parseInt(matcher.group(3));
			text = "Видимость на ВПП"+matcher.group(1)+" "+text+", переменчивая от "+Integer.toString(index2)+"ф, до ";
			index2 = Integer.parseInt(matcher.group(4));
			append (text+Integer.toString(index2)+"ф"+parts[0]+".\n");
			index = matcher.end(0);
		}
		//явления
		text = "";
		text = decodeWeather(m);
		if (text.length() > 0) append ("Явления: "+text+"\n");
		//облачность 1й формат
		text = "";
		matcher = new RegexMatcher (" (FEW|SCT|BKN|OVC|\\/\\/\\/)(\\d{3}|\\/{3})([TC\\/]?[BCU\\/]?[U\\/]?) ");
		index = 1;
		while (matcher.find(m, index-1)) {
			parts[0] = parts[1] = "";
			if (matcher.group(1).indexOf("FEW") >= 0) parts[0] = "1-3 балла";
			if (matcher.group(1).indexOf("SCT") >= 0) parts[0] = "4-6 балла";
			if (matcher.group(1).indexOf("BKN") >= 0) parts[0] = "7-9 баллов";
			if (matcher.group(1).indexOf("OVC") >= 0) parts[0] = "10 баллов";
			if (matcher.group(1).indexOf("/") >= 0) parts[0] = "Количество баллов не определено,";
			if (matcher.group(3).indexOf("CU") >= 0) parts[1] = ", кучевая";
			if (matcher.group(3).indexOf("CB") >= 0) parts[1] = ", кучево-дождевая";
			if (matcher.group(3).indexOf("TCU") >= 0) parts[1] = ", мощно-кучевая";
			if (matcher.group(3).indexOf("/") >= 0) parts[1] = ", вид не определен";
			
			// The text collects every cloud layer in report order. The SKC/CLR/NSC notes below are
			// appended to the same buffer before it is printed.
			text = text + parts[0];
			if (matcher.group(2).indexOf("/") >= 0)
				parts[0] = " НГО не определена";
			else
				parts[0] = " на " + Integer.toString(Integer.parseInt(matcher.group(2))*30)+"м";

			text = text + parts[0] + parts[1] + ". ";
			index=matcher.end(0);
		}
		
		//облачность 2й формат
		if ( (m.indexOf(" SKC ") > 0) || (m.indexOf(" NCD ") > 0) )
			text = text + "Небо ясное.";
		if ( m.indexOf(" CLR ") > 0)
			text = text + "Облаков ниже 3000м нет.";
		if ( (m.indexOf(" NSC ") > 0) || (m.indexOf(" NSD ") > 0) )
			text = text + "Кучевой облачности нет, облаков ниже 1500м нет.";
		
		//если была информация об облачности, выводим
		if (text.length() > 0) {
			text = "Облачность: "+text;
			append(text+"\n");
		}
 			
		//обработка вертикальной видимости 
		matcher = new RegexMatcher (" VV([\\d\\/][\\d\\/][\\d\\/]) ");
		if (matcher.find(m))	{
			text = "Вертикальная видимость: ";
			if (matcher.group(1).indexOf("/") >= 0) text = text + "не определена.";
			else text = text + Integer.toString(Integer.parseInt(matcher.group(1))*30)+"м.";
			append (text+"\n");
		}
		//обработка формата (*"M" означает минус) tt/Tdtd - температура воздуха и точка росы
		matcher = new RegexMatcher (" (M?)(\\d{2})\\/(M?)(\\d{2}) ");
		if (matcher.find(m)) {
			text = "Температура: ";
			index = Integer.parseInt(matcher.group(2));
			if (matcher.group(1).indexOf("M") >= 0) index = -index;
			index2 = Integer.parseInt(matcher.group(4));
			if (matcher.group(3).indexOf("M") >= 0) index2 = -index2;
			// This is the Magnus form of relative humidity: exp(17.269*Td/(Td+273.3)) /
			// exp(17.269*T/(T+273.3)). For T=20 and Td=10 it gives about 1.840 / 3.247 = 0.567,
			// shown as 57%.
			activeRequest = FixedDecimal.exp( new FixedDecimal(index2).times(17269L).divide(1000L).divide(
							new FixedDecimal(index2).plus(new FixedDecimal(2733L).divide(10L)) ) ).divide( FixedDecimal.exp( new FixedDecimal(index).times(17269L).divide(1000L).divide(
							new FixedDecimal(index).plus(new FixedDecimal(2733L).divide(10L)) ) )
							);
			// Zero and negative values get no plus sign, and negatives print their own minus.
			append (text+(index>0?"+":"")+Integer.toString(index)+"°C, точка росы "+(index2>0?"+":"")+Integer.toString(index2)+
								"°C. Относительная влажность: "+FixedDecimal.format(activeRequest.times(100), 0).toString()+"%.\n");
		}
		//обработка формата QNH - Pmin приведенное к уровню моря по международной атмосфере
		matcher = new RegexMatcher (" ([QA])(\\d{4}) ");
		if (matcher.find(m))	{
			text = "Давление (QNH - Pmin пр. к УМ): ";
			index = Integer.parseInt(matcher.group(2));
			activeRequest = new FixedDecimal(index);
			//в гПа
			if (matcher.group(1).indexOf("Q") >= 0) {
				text = text + Integer.toString(index)+"гПа, ";
				// hPa times 0.75 gives mmHg, so 1013 hPa becomes 759.75 mm.
				activeRequest = activeRequest.times(75).divide(100);
				text = text + FixedDecimal.format(activeRequest, 0).toString()+"мм.рт.ст, ";
				// mmHg divided by 25.4 gives inHg, so 759.75 mm becomes about 29.91 inHg.
				activeRequest = activeRequest.divide(254).times(10);
				text = text + FixedDecimal.format(activeRequest, 100).toString()+"inHg";
			}
			//в дюймах (далее - преобразуем в "гПа ммрт.ст")
			if (matcher.group(1).indexOf("A") >= 0) {
				// The A group holds hundredths of an inch, so A2992 becomes 29.92 inHg. That times
				// 25.4 is about 760 mm, and divided by 0.75 it is about 1013 hPa.
				activeRequest = activeRequest.divide(100);
				text = text + FixedDecimal.format(activeRequest, 100).toString()+"inHg, ";
				activeRequest = activeRequest.times(254).divide(10);
				text = text + FixedDecimal.format(activeRequest, 0).toString()+"мм.рт.ст, ";
				activeRequest = activeRequest.divide(75).times(100);
				text = text + FixedDecimal.format(activeRequest, 0).toString()+"гПа";
			}
			append (text+".\n");
		}
	}

}

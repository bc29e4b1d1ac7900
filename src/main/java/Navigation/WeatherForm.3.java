package Navigation;
import java.util.TimeZone;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import unnamed.RegexMatcher;

/**
 * Форма "погода": загрузка и расшифровка METAR.
 */
public final class WeatherForm extends Form implements CommandListener {
	private TextField descriptionField = new TextField("Описание", "", 18, TextField.ANY);
	private Command loadCommand = new Command("Загрузить METAR и расшифровать", Command.SCREEN, 1);

	private int value, nextindex, counter;
	private String megaStringPart = "";
	private String[] sentenceStr = new String[2];
	private RegexMatcher match1, match2, match3;

	/**
	 * Appends decoded lines to this form in a fixed order: current weather, then each change
	 * group, then remarks. The fields value, nextindex, counter, megaStringPart and sentenceStr
	 * are shared scratch space, and each section resets what it reads.
	 */
	private void decodeReport(String s) {
	    	match1 = new RegexMatcher(" NOSIG|TEMPO|BECMG|INTER ");
		match1.match(s);
		int groupStart = match1.start(0);
		int remarksIndex = s.indexOf(" RMK ");
		if (remarksIndex<0) { remarksIndex = s.length(); }
		// remarksIndex is settled first so that, with no change group, the current part runs up to
		// RMK or to the end of the report.
		if (groupStart<0) { groupStart = remarksIndex; }
		 
		///////////////////////текущий_прогноз_начало_разбора//////////////////////////////////////////////////////////////
		// Текущая погода: часть сводки до первой группы изменений, с пробелами по краям
		String currentPart = new StringBuffer().append(" ").append(s.substring(0, groupStart)).append(" ").toString(); 

		// Сдвиг ветра
		match1 = new RegexMatcher(" WS\\s?([ALPGTKOF]{0,4})\\s?R?W?Y?(\\d{0,2})([RL]{0,2}) ");
		// The wind shear pattern needs a space on both sides, and the padded currentPart lets the
		// first and last groups of the current part match.
		if (match1.match(currentPart)) {
			sentenceStr[0] = "";
			megaStringPart = "";
			if (match1.group(1).indexOf("ALL")>=0) { megaStringPart = " на всех ВПП"; }
			if (match1.group(1).indexOf("LDG")>=0) { megaStringPart = " при посадке"; }
			if (match1.group(1).indexOf("TKOF")>=0) { megaStringPart = " на взлете";  } 
			// Checks run from single letters to doubled ones, so RR and LL overwrite a plain R or
			// L match.
			if (match1.group(3).indexOf("R")>=0) { sentenceStr[0] = " правая"; }
			if (match1.group(3).indexOf("L")>=0) { sentenceStr[0] = " левая"; }
			if (match1.group(3).indexOf("C")>=0) { sentenceStr[0] = " центральная"; }
			if (match1.group(3).indexOf("RR")>=0) { sentenceStr[0] = " правее правой"; }
			if (match1.group(3).indexOf("LL")>=0) { sentenceStr[0] = " левее левой"; }
			sentenceStr[1] = match1.group(2);
			// The runway number is joined to "ВПП" with no space, for example "на ВПП24".
			if (sentenceStr[1].length()>0) { sentenceStr[1] = new StringBuffer().append(" на ВПП").append(sentenceStr[1]).toString(); }
			append(new StringBuffer().append("Сдвиг ветра").append(megaStringPart).append(sentenceStr[1]).append(sentenceStr[0]).append(".").append("\n").toString());
		}

		// Погода за предыдущий час
		match1 = new RegexMatcher(" RE([\\+\\-]?[A-Z]{2,10} )");
		if (match1.match(currentPart)) {
			megaStringPart = "";
			megaStringPart = decodeWeather(new StringBuffer().append("  ").append(match1.group(1)).toString());
			// Nothing is appended when decodeWeather returns an empty string.
			if (megaStringPart.length()>0) { append(new StringBuffer().append("Было в предыдущий час: ").append(megaStringPart).append("\n").toString()); }
		}

		// Сообщение о работах по рассеиванию тумана
		if (s.indexOf("DENEB")>=0) { append("Проводятся работы по рассеиванию тумана.\n"); }
		///////////////////////текущий_прогноз_конец_разбора//////////////////////////////////////////////////////////////
		String forecastPart = s.substring(groupStart, remarksIndex);
		
		// Разбор групп с изменением погоды
		match2 = new RegexMatcher(" NOSIG|TEMPO|BECMG|INTER");
		match3 = new RegexMatcher(" NOSIG|TEMPO|BECMG|INTER");
		counter = 1;
		// The search starts at counter-1, so the initial 1 scans from index 0 and later passes
		// resume one character before the previous match end.
		while (match2.matchFrom(forecastPart, counter-1)) 
		{
		counter = match2.end(0);
		sentenceStr[0] = "";
		// Each keyword replaces the sentence start, and the time text below is appended to it.
		if (match2.group(0).indexOf("NOSIG")>=0) { sentenceStr[0] = "В ближайшие 2 часа значительных изменений погоды не ожидается."; }
		if (match2.group(0).indexOf("TEMPO")>=0) { sentenceStr[0] = "Ожидается временами "; }
		if (match2.group(0).indexOf("BECMG")>=0) { sentenceStr[0] = "Ожидается устойчиво "; }
		if (match2.group(0).indexOf("INTER")>=0) { sentenceStr[0] = "Кратковременно "; }
		// Временной интервал
		megaStringPart = forecastPart.substring(counter);
		// Cuts the remaining text at the next change keyword, so parseReport and the time patterns
		// see only this group's items.
		if (match3.match(megaStringPart)) { nextindex = match3.start(0); }
		else {nextindex = megaStringPart.length();}
		megaStringPart = new StringBuffer().append(" ").append(megaStringPart.substring(0, nextindex)).append(" ").toString(); 
		match1 = new RegexMatcher("([FMATL]{2})(\\d{2})(\\d{2}) "); // FMHHMM, TLHHMM, ATHHMM - время начала, время конца временной группы, время изменения (UTC)
		if (match1.match(megaStringPart)) {
			if (match1.group(1).indexOf("FM")>=0) { sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append("c ").toString(); }
			if (match1.group(1).indexOf("AT")>=0) { sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append("в ").toString(); }
			if (match1.group(1).indexOf("TL")>=0) { sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append("до ").toString(); }
			// The raw offset is in milliseconds, and integer division keeps whole hours only, so a
			// +5:30 zone adds 5. Example: FM2230 with +3 gives 25, which wraps to 01, and the text
			// reads "22:30-UTC, 01:30-местного".
			nextindex = Integer.parseInt(match1.group(2))+(TimeZone.getDefault().getRawOffset()/3600000);
			// A single ±24 correction is enough because the hour is 0..99 from two digits and real
			// offsets stay within one day.
			if (nextindex>23) {nextindex = nextindex-24;}
			if (nextindex<0) {nextindex = nextindex+24;}
			sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append(match1.group(2)).append(":").append(match1.group(3)).append("-UTC, ").append(nextindex<10 ? "0" : "").append(Integer.toString(nextindex)).append(":").append(match1.group(3)).append("-местного:").toString(); 
		}
		// Only the hours of DDHH/DDHH are used, and minutes are always printed as ":00". Example:
		// 1012/1018 with +3 gives "c 12:00-UTC, 15:00-местного по 18:00-UTC, 21:00-местного:".
		match1 = new RegexMatcher("\\d{2}(\\d{2})\\/\\d{2}(\\d{2}) "); // DDHH1/DDHH2 - время начала временной группы UTC и время конца временной группы UTC.
		if (match1.match(megaStringPart)) {
			// Both hours wrap separately, so a period may cross local midnight, such as 22 to 01.
			value = Integer.parseInt(match1.group(1))+(TimeZone.getDefault().getRawOffset()/3600000);
			nextindex = Integer.parseInt(match1.group(2))+(TimeZone.getDefault().getRawOffset()/3600000);
			if (value>23) {value = value-24;}
			if (value<0) {value = value+24;}
			if (nextindex>23) {nextindex = nextindex-24;}
			if (nextindex<0) {nextindex = nextindex+24;}		   
			sentenceStr[0] = new StringBuffer().append(sentenceStr[0]).append("c ").append(match1.group(1)).append(":00-UTC, ").append(value<10 ? "0" : "").append(Integer.toString(value)).append(":00-местного ").append("по ").append(match1.group(2)).append(":00-UTC, ").append(nextindex<10 ? "0" : "").append(Integer.toString(nextindex)).append(":00-местного:").toString(); 
		}
		append(new StringBuffer().append(sentenceStr[0]).append("\n").toString());
		parseReport(megaStringPart);
		}

		// Признак того, что заголовок примечаний уже выведен
		counter = 0;

		// Коэффициент сцепления
	      match1 = new RegexMatcher(" SC(0\\.?\\d{1,2})");
	      if (match1.match(s)) {
			// Header text is printed before the first remark of any kind.
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
	            // Without a dot the digits are taken as hundredths after "0.". SC05 gives parseInt
	            // 5, so "0.5"; SC055 gives "0.55".
	            if (match1.group(1).indexOf(".")>0) {megaStringPart = match1.group(1);} else { megaStringPart = new StringBuffer().append("0.").append(Integer.toString(Integer.parseInt(match1.group(1)))).toString(); } 
	            append (new StringBuffer().append("Коэффициент сцепления на ВПП = ").append(megaStringPart).append("\n").toString());
	      }
		// Состояние ВПП
		match1 = new RegexMatcher(" R?(\\d{2})([RCL]{0,2})\\/?([\\dCS\\/])([LN\\d\\/])([RDSOC\\d\\/]{2})([\\d\\/]{2})");
		// Starting at 1 makes the first runway search begin at index 0, the same scheme as the
		// change-group loop.
		nextindex = 1;
		while (match1.matchFrom(s, nextindex-1)) { 
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
			sentenceStr[1] = "";
			sentenceStr[0] = "";
			megaStringPart = "";
			value = Integer.parseInt(match1.group(1));
			// Designators of 37 and above are read as the right runway plus 50. For example, 62
			// prints as "ВПП12 правая". The codes 88 and 99 overwrite this on the next lines.
			if (value < 37) { sentenceStr[1] = new StringBuffer().append("На ВПП").append(value<10 ? "0" : "").append(Integer.toString(value)).toString(); }
			else { sentenceStr[1] = new StringBuffer().append("На ВПП").append((value-50)<10 ? "0" : "").append(Integer.toString(value-50)).append(" правая").toString(); }
			if (value == 88) { sentenceStr[1] = "На всех ВПП "; }
			if (value == 99) { sentenceStr[1] = "Информация по ВПП повторяется "; }
			if (match1.group(2).indexOf("R")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" правая ").toString(); }
			if (match1.group(2).indexOf("L")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" левая ").toString(); }
			if (match1.group(2).indexOf("C")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" центральная ").toString(); }
			if (match1.group(2).indexOf("RR")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" правее правой ").toString(); }
			if (match1.group(2).indexOf("LL")>=0) { sentenceStr[1] = new StringBuffer().append(sentenceStr[1]).append(" левее левой ").toString(); }
			if (match1.group(3).indexOf("0")>=0) { megaStringPart = ", сухо, "; }
			if (match1.group(3).indexOf("1")>=0) { megaStringPart = ", влажно, "; }
			if (match1.group(3).indexOf("2")>=0) { megaStringPart = ", мокро (местами вода), "; }
			if (match1.group(3).indexOf("3")>=0) { megaStringPart = ", иней (изморозь), "; }
			if (match1.group(3).indexOf("4")>=0) { megaStringPart = ", сухой снег, "; }
			if (match1.group(3).indexOf("5")>=0) { megaStringPart = ", мокрый снег, "; }
			if (match1.group(3).indexOf("6")>=0) { megaStringPart = ", слякоть, "; }
			if (match1.group(3).indexOf("7")>=0) { megaStringPart = ", лед, "; }
			if (match1.group(3).indexOf("8")>=0) { megaStringPart = ", уплотненый (укатанный) снег, "; }
			if (match1.group(3).indexOf("9")>=0) { megaStringPart = ", замерзшая (неровная) поверхность, "; }
			if (match1.group(3).indexOf("/")>=0) { megaStringPart = ", условия покрытия не указаны, "; }
			// Coverage digits 1, 2, 3 and 9 map to 10%, 25%, 50% and 100% bands. Any other digit
			// adds nothing.
			if (match1.group(4).indexOf("1")>=0) { megaStringPart = new StringBuffer().append(megaStringPart).append("на 10% ВПП и менее, ").toString(); }
			if (match1.group(4).indexOf("2")>=0) { megaStringPart = new StringBuffer().append(megaStringPart).append("на 11%-25% ВПП, ").toString(); }
			if (match1.group(4).indexOf("3")>=0) { megaStringPart = new StringBuffer().append(megaStringPart).append("на 26%-50% ВПП, ").toString(); }
			if (match1.group(4).indexOf("9")>=0) { megaStringPart = new StringBuffer().append(megaStringPart).append("на 51%-100% ВПП,  ").toString(); }
			// A "/" for coverage is reported only when the surface is not dry.
			if (match1.group(4).indexOf("/")>=0) { if (megaStringPart.indexOf("сухо")<0) { megaStringPart = new StringBuffer().append(megaStringPart).append("степень покрытия - нет данных, ").toString(); } }
			value = -1;
			sentenceStr[0] = "";
			// Any C in the match (CLRD, CLSD, SNOCLO) or a "/" in the depth digits skips parsing,
			// so value stays -1 and the unmeasured text is kept.
			if ((match1.group(0).indexOf("C")<0) && (match1.group(5).indexOf("/")<0)) { value = Integer.parseInt(match1.group(5)); }
			else { sentenceStr[0] = "толщина покрытия незначительна (не измерена), "; }
			if (value>0) { sentenceStr[0] = new StringBuffer().append("толщиной покрытия ").append(Integer.toString(value)).append("мм, ").toString(); }
			if (value == 0) { sentenceStr[0] = "толщиной покрытия менее 1мм, "; }
			// Depth codes 92..98 mean 10..40 cm in 5 cm steps. 99 sets the marker "очистка", which
			// the check below replaces with the full sentence.
			if (value == 92) { sentenceStr[0] = "толщиной покрытия 10см, "; }
			if (value == 93) { sentenceStr[0] = "толщиной покрытия 15см, "; }
			if (value == 94) { sentenceStr[0] = "толщиной покрытия 20см, "; }
			if (value == 95) { sentenceStr[0] = "толщиной покрытия 25см, "; }
			if (value == 96) { sentenceStr[0] = "толщиной покрытия 30см, "; }
			if (value == 97) { sentenceStr[0] = "толщиной покрытия 35см, "; }
			if (value == 98) { sentenceStr[0] = "толщиной покрытия 40см, "; }
			if (value == 99) { sentenceStr[0] = "очистка"; }
			// A dry surface gets no depth text, and the coverage note above is skipped for the
			// same reason.
			if (megaStringPart.indexOf("сухо")<0) { megaStringPart = new StringBuffer().append(megaStringPart).append(sentenceStr[0]).toString(); }
			value = -1;
			sentenceStr[0] = "";
			// CLO (from SNOCLO) or "/" in the last two digits leaves the coefficient undefined.
			if ((match1.group(0).indexOf("CLO")<0) && (match1.group(6).indexOf("/")<0)) { value = Integer.parseInt(match1.group(6)); }
			else { sentenceStr[0] = "к. сц не определен или ВПП не работает"; }
			// Two digits are read as a coefficient, so 45 prints as "к.сц. = 0.45.". Codes 91..95
			// then overwrite it with a braking estimate.
			if (value>0) { sentenceStr[0] = new StringBuffer().append("к.сц. = 0.").append(Integer.toString(value)).append(".").toString(); }
			if (value == 91) { sentenceStr[0] = "эффективность торможения плохая (к.сц. = 0.25 и менее)."; }
			if (value == 92) { sentenceStr[0] = "эффективность торможения плохая-средняя (к.сц. = 0.26-0.29)."; }
			if (value == 93) { sentenceStr[0] = "эффективность торможения средняя (к.сц. = 0.30-0.35)."; }
			if (value == 94) { sentenceStr[0] = "эффективность торможения средняя-хорошая (к.сц. = 0.36-0.39)."; }
			if (value == 95) { sentenceStr[0] = "эффективность торможения хорошая (к.сц. = 0.40 и более)."; }
			megaStringPart = new StringBuffer().append(sentenceStr[1]).append(megaStringPart).append(sentenceStr[0]).toString(); 
			// Depth code 99 turns the whole line into a closed-for-clearing message.
			if (megaStringPart.indexOf("очистка")>=0) { megaStringPart = new StringBuffer().append(sentenceStr[1]).append(", производится очистка или иные работы (ВПП не работает).").toString(); }
			// These overrides run in sequence and the last match wins. The all-runways variants
			// must come after the single-runway ones because they test the text those build.
			if (match1.group(0).indexOf("CLRD")>=0) { megaStringPart = new StringBuffer().append(sentenceStr[1]).append(", чисто, ").append(sentenceStr[0]).toString(); }
			if ((match1.group(0).indexOf("CLSD")>=0) || (match1.group(0).indexOf("//////")>=0)) { megaStringPart = new StringBuffer().append(sentenceStr[1]).append(", закрыта (не работает).").toString(); }
			if (megaStringPart.indexOf("всех ВПП")>=0) { if ((match1.group(0).indexOf("CLSD")>=0) || (match1.group(0).indexOf("//////")>=0)) { megaStringPart = "Все ВПП закрыты (аэродром не работает)."; } }
			if (match1.group(0).indexOf("SNOCLO")>=0) { megaStringPart = new StringBuffer().append(sentenceStr[1]).append(", закрыта по снегу (не работает).").toString(); }
			if ((megaStringPart.indexOf("всех ВПП")>=0) && (match1.group(0).indexOf("SNOCLO")>=0)) { megaStringPart = "Все ВПП закрыты по снегу (аэродром не работает)."; }
			append(new StringBuffer().append(megaStringPart).append("\n").toString());
			// Continues the scan after this group so that every runway group in the report is
			// printed.
			nextindex = match1.end(0);
		}

		// Точная высота нижней границы облачности
		match1 = new RegexMatcher(" QBB(\\d{3})");
		if (match1.match(s)) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
			append(new StringBuffer().append("Точная высота нижней границы облачности: ").append(match1.group(1)).append("м.\n").toString());
		}
		// Давление (QFE)
		match1 = new RegexMatcher(" QFE(\\d{3})\\/?(\\d{0,4})");
		if (match1.match(s)) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
            	sentenceStr[0] = "";
			megaStringPart = "";
            	megaStringPart = new StringBuffer().append("Давление (QFE - P порога ВПП): ").append(match1.group(1)).append("мм рт.ст").toString();
            	// parseInt drops leading zeros, so "0998" prints as "998гПа". An empty group adds
            	// no hPa part.
            	if (match1.group(2).length()>0) { sentenceStr[0] = new StringBuffer().append(", ").append(Integer.toString(Integer.parseInt(match1.group(2)))).append("гПа").toString(); }
            	append (new StringBuffer().append(megaStringPart).append(sentenceStr[0]).append(".\n").toString());
		}
		// OBST
		if (s.indexOf("OBST OBSC")>=0) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
			append("Искуственные препятствия в районе аэродрома закрыты облаками.\n");
		}

		// MT
		if (s.indexOf("MT OBSC")>=0) {
			if (counter == 0) { append("Примечания, дополнительная информация:\n"); counter = 1; }
			append("Горы в районе аэродрома закрыты облаками.\n");
		}

	}

}

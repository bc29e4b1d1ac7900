package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Регулярное выражение для разбора сводок: поиск в строке и группы найденного совпадения.
 * Работу передает java.util.regex; после неудачного поиска start и end дают -1.
 */
public final class RegexMatcher {

    private Pattern pattern;
    private Matcher matcher;
    private boolean found;

    public RegexMatcher(String regex) {
        pattern = Pattern.compile(regex);
    }

    // поиск совпадения в любом месте строки (не всей строки целиком)
    public boolean find(String s) {
        return find(s, 0);
    }

    // поиск с позиции from
    public boolean find(String s, int from) {
        // A new Matcher is made for every search, so group, start and end always refer to the
        // latest find call.
        matcher = pattern.matcher(s);
        found = matcher.find(from);
        return found;
    }

    public String group(int i) {
        // Unlike start and end, group does not test found. After a failed search, Matcher.group
        // throws IllegalStateException.
        return matcher.group(i);
    }

    public int start(int i) {
        // -1 is also what Matcher.start returns for a group that took no part in a successful
        // match.
        return found ? matcher.start(i) : -1;
    }

    public int end(int i) {
        return found ? matcher.end(i) : -1;
    }
}

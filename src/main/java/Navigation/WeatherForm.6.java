package Navigation;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * A Form that is its own CommandListener, so command handling stays inside this class.
 */
public final class WeatherForm extends Form implements CommandListener {

    /**
     * Rethrows a {@link Throwable} without requiring a checked-exception
     * declaration. The cast to the type parameter {@code T} is unchecked,
     * so the original throwable is thrown unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Generics erase T, so no cast check runs here and the throwable propagates as-is.
        throw (T) thrown;
    }

}

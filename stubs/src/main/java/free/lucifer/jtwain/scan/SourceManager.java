/*
 * Stand-in for the TWAIN source manager (these machines have no TWAIN driver nor scanner): offers
 * the sources named in the system property "jtwain.sources" (comma-separated), or one named
 * "TWAIN stand-in" when it is unset.
 */
package free.lucifer.jtwain.scan;

import free.lucifer.jtwain.exceptions.TwainException;

import java.util.Arrays;
import java.util.List;

public final class SourceManager {

    private static final SourceManager INSTANCE = new SourceManager();

    private SourceManager() {
    }

    public static SourceManager instance() {
        return INSTANCE;
    }

    public List<Source> getSources() throws TwainException {
        return Arrays.stream(System.getProperty("jtwain.sources", "TWAIN stand-in").split(","))
                .map(String::trim)
                .filter(name -> !name.isEmpty())
                .map(Source::new)
                .toList();
    }
}

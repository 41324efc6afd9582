/*
 * Tests LogCommand with a LoggerHost lambda that records each call as text: level, message and
 * extras, then two flags that match the true, false passed to LogCommand. run wraps raw arguments
 * as Values and executes them in a scope that returns each value as is.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "log" command run by a script host that hands in its logger.
 */
public class LogCommandTest {
    private final List<String> logged = new ArrayList<>();
    private final LogCommand command = new LogCommand(new LoggerHost(
            (level, message, extras, immediate, secure) ->
                    logged.add(level + " " + message + " " + extras + " " + immediate + " " + secure)),
            true, false);
    /** Arguments are already values here. */
    private final Scope scope = value -> value;

    private static Value value(Object v) {
        return new Value() {
            @Override
            public String asString() {
                return String.valueOf(v);
            }

            @Override
            public double asNumber() {
                return ((Number) v).doubleValue();
            }
        };
    }

    private Value run(Object... args) {
        List<Value> values = new ArrayList<>();
        for (Object arg : args) {
            values.add(value(arg));
        }
        return command.execute(scope, values);
    }

    @Test
    public void oneArgumentLogsAtLevelThree() {
        // A single argument is the message, the level defaults to 3, and the command returns
        // UNDEFINED.
        assertSame(Value.UNDEFINED, run("punch sent"));
        assertEquals(List.of("3 punch sent [] true false"), logged);
    }

    @Test
    public void levelIsMappedAndAtMostThreeExtrasPass() {
        // Each number maps to a logger level: 2 to 4, 3 to 1, 5 to 5, 6 to 2, 4 to 3 and 0 to 3.
        // 2.9 gives 4 like 2, so fractions drop to the whole level.
        for (double level : new double[] {2, 3, 5, 6, 4, 0, 2.9}) {
            run(level, "m");
        }
        assertEquals(Arrays.asList("4 m [] true false", "1 m [] true false", "5 m [] true false",
                "2 m [] true false", "3 m [] true false", "3 m [] true false", "4 m [] true false"), logged);

        logged.clear();
        // Only the first three extras after the message are kept, so d is dropped.
        run(6, "m", "a", "b", "c", "d");
        assertEquals(List.of("2 m [a, b, c] true false"), logged);
    }

    @Test
    public void noArgumentIsRefused() {
        // An empty argument list throws before the logger is reached.
        assertThrows(IllegalArgumentException.class, () -> command.execute(scope, new ArrayList<>()));
        assertEquals(List.of(), logged);
    }
}

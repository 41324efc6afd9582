/*
 * Implements a script command named log. It evaluates its arguments in the given scope and sends
 * them to the owner's logger along with the stored immediate and secure flags. A single argument
 * is logged as the message at level 3. Otherwise the first argument picks the level, the second is
 * the message, and up to three more become extra strings.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LogCommand extends Command {
    final LoggerHost owner;
    final boolean immediate;
    final boolean secure;

    public LogCommand(LoggerHost owner, boolean immediate, boolean secure) {
        super("log");
        this.owner = owner;
        this.immediate = immediate;
        this.secure = secure;
    }

    @Override
    public final Value execute(Scope scope, List args) {
        Validator.checkArity("log", 1, args);
        // A lone argument becomes the message at the default level 3, with an empty extras list.
        if (args.size() == 1) {
            LoggerHost.getLogger(owner).log(3, scope.evaluate((Value) args.get(0)).asString(),
                    Collections.emptyList(), immediate, secure);
            return Value.UNDEFINED;
        }
        // The number is first normalised by Validator.toLogLevel and then remapped: 2 becomes 4, 3
        // becomes 1, 5 stays 5, 6 becomes 2, and anything else becomes 3. For example, a script
        // level of 6 is logged at 2.
        int level = Validator.toLogLevel(scope.evaluate((Value) args.get(0)).asNumber());
        int index = 2;
        int logLevel;
        if (level != 2) {
            if (level != 3) {
                if (level != 5) {
                    if (level != 6) {
                        logLevel = 3;
                    } else {
                        logLevel = 2;
                    }
                } else {
                    logLevel = 5;
                }
            } else {
                logLevel = 1;
            }
        } else {
            logLevel = 4;
        }
        String message = scope.evaluate((Value) args.get(1)).asString();
        if (args.size() == 2) {
            LoggerHost.getLogger(owner).log(logLevel, message, Collections.emptyList(), immediate, secure);
            return Value.UNDEFINED;
        }
        List messages = new ArrayList<>();
        // Extras are taken only from indexes 2 to 4. With (level, message, a, b, c, d) the list
        // holds a, b and c, and d is never evaluated.
        for (; index < Math.min(args.size(), 5); index++) {
            messages.add(scope.evaluate((Value) args.get(index)).asString());
        }
        LoggerHost.getLogger(owner).log(logLevel, message, messages, immediate, secure);
        return Value.UNDEFINED;
    }
}

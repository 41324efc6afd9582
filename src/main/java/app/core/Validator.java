/*
 * Static argument checks; checkArity("f", 2, [x]) throws "f requires at least 2 arguments, found
 * 1".
 */
package app.core;

import java.util.List;

/**
 * 参数校验
 */
final class Validator {
    private Validator() {
    }

    /**
     * 参数至少要有 min 个
     */
    static void checkArity(String name, int min, List args) {
        if (args.size() < min) {
            throw new IllegalArgumentException(name + " requires at least " + min + " arguments, found " + args.size());
        }
    }

    /**
     * 数值取整作为日志级别，NaN 为 0
     */
    static int toLogLevel(double number) {
        // Truncates toward zero: 2.9 gives 2, -1.5 gives -1.
        return (int) number;
    }
}

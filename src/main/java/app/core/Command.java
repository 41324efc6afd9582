/*
 * Base for named commands; each subclass implements execute, which takes a Scope and the argument
 * list and returns a Value.
 */
package app.core;

import java.util.List;

/**
 * 命令：以名称调用，在作用域中执行参数
 */
abstract class Command {
    final String name;

    Command(String name) {
        this.name = name;
    }

    public abstract Value execute(Scope scope, List args);
}

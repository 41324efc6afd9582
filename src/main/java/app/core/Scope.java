/*
 * Single method taking an unevaluated Value and returning its evaluated Value.
 */
package app.core;

/**
 * 作用域：求出参数的值
 */
interface Scope {
    Value evaluate(Value value);
}

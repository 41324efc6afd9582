/*
 * Turns a Value into a Scope; the meaning is left to implementations.
 */
package app.core;

interface Converter {
    Scope convert(Value value);
}

/*
 * Values convert to text and to a number; UNDEFINED gives "undefined" and NaN, which
 * Validator.toLogLevel turns into 0.
 */
package app.core;

/**
 * 值
 */
interface Value {
    /**
     * 未定义
     */
    Value UNDEFINED = new Value() {
        @Override
        public String asString() {
            return "undefined";
        }

        @Override
        public double asNumber() {
            return Double.NaN;
        }
    };

    String asString();

    double asNumber();
}

/*
 * Single-method listener that passes one result back to its caller.
 */
package app.core;

public interface Callback<T> {
    void invoke(T arg);
}

// Stand-in for the host class com.mojang.serialization.DataResult: a codec result or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

/**
 * An error here never carries a partial result, unlike DataFixerUpper's, which may keep one.
 */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return Optional.ofNullable(value); }
    public Optional<String> error() { return Optional.ofNullable(error); }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return error != null ? error(error) : success(f.apply(value)); }
}

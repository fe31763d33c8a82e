/*
 * Wraps either a value or a Throwable; each constructor sets the other field to null.
 */
package app.lottie;

import java.util.Arrays;

/**结果：成功的返回值{@link #value}或者一个异常{@link #exception}*/
public final class LottieResult<V> {
    public V value;
    public Throwable exception;

    /** 成功的结果 */
    public LottieResult(V value) {
        this.value = value;
        exception = null;
    }

    /** 异常的结果 */
    public LottieResult(Throwable exception) {
        this.exception = exception;
        value = null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LottieResult)) {
            return false;
        }

        LottieResult<?> that = (LottieResult<?>) obj;
        // Two results are equal when their values are equal, or otherwise when both carry
        // exceptions whose toString texts match; hashCode combines the value with the exception's
        // text.
        if (value != null && value.equals(that.value)) {
            return true;
        } else {
            return exception != null && that.exception != null && exception.toString().equals(that.exception.toString());
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{value, exception == null ? null : exception.toString()});
    }
}

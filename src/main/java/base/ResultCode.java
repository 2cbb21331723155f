package base;

/** kotlin.Pair: iki değerli çift (first, second). */
public final class ResultCode {
    public final Object first;
    public final Object second;

    public ResultCode(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public kotlin.Pair<Object, Object> toPair() {
        return new kotlin.Pair<>(first, second);
    }
}

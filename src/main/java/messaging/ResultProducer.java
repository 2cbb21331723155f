package messaging;

/** java.util.concurrent.Callable as Play services' Tasks.call runs it. */
public interface ResultProducer {
    Object produce() throws Exception;
}

package app.query;

/** Tells which placeholder indexes of a statement must not be bound (OUT or cursor places). */
public interface ParamIterator {

	boolean isReserved(int index);
}

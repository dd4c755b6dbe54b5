/*
 * A logging shim in which only the single-argument error prints, to standard output; every other
 * level and overload discards its input.
 */
package sql.parse;

public class Log {

    public static final void info(Object msg)
    {
    }

    public static final void debug(Object msg)
    {
    }

    public static final void error(Object msg)
    {
        System.out.println(msg);
    }

    public static final void info(Object msg,Throwable warning)
    {
    }

    public static final void debug(Object msg,Throwable warning)
    {
    }

    public static final void error(Object msg,Throwable warning)
    {
    }
}

/**
 * Stand-in for the operator's paid-message billing, which can't be had here. It sends nothing and
 * answers unpaid. Only a test's own call to `setPaid` makes it answer paid.
 */
public final class OperatorBilling
{
private static boolean paid = false;

public static void setPaid(boolean p)
{
    paid = p;
}

/**
 * Sends the paid activation message; true when the operator charged it.
 */
public static boolean charge()
{
    return paid;
}
}

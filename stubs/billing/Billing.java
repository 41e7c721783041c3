// Stand-in for the channel's payment service (outside code, not in this build): nothing can be
// paid here, so every payment answers unpaid; only a test's own call to setPaid changes that.
package billing;

public class Billing {
    private static boolean paid = false;

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean pay(String goodsName, String goodsPrice) {
        return paid;
    }
}

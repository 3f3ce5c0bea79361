/*
 * Stand-in for the payment gateway (billing), which is not rebuilt here. It takes no money and
 * answers unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package gateway;

public class PaymentGateway {

    /** The gateway's status code for a completed payment. */
    public static final String PAID = "success_00";
    /** The gateway's status code for a payment that was not made. */
    public static final String NOT_PAID = "failed_F";

    private static boolean answerPaid;

    public static void setPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Asks the gateway to take amount into the merchant's account; returns its status code. */
    public static String pay(String merchantId, float amount) {
        return answerPaid ? PAID : NOT_PAID;
    }
}

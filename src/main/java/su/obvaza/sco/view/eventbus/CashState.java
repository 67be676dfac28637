/*
 * Holds the immutable set of pending flags for one cash desk. Each `with...` method returns a copy
 * with exactly one flag replaced and the rest carried over, so a caller can change state through a
 * single update function. Two predicates group the flags: one asks whether anything needs staff
 * attention, the other asks whether only the verification flags are set. An empty state, with
 * every flag false, is the starting point that new states are derived from.
 */
package su.obvaza.sco.view.eventbus;

/**
 * Component order matters: every `with...` method and `empty()` pass all nine values by position,
 * so adding, removing or reordering a component must be mirrored in each constructor call below.
 */
public record CashState(boolean ageVerify,
                        boolean weightVerify,
                        boolean visualVerify,
                        boolean discountVerify,
                        boolean customerChangeVerify,
                        boolean messageToConsultant,
                        boolean helpNeeded,
                        boolean scoError,
                        boolean maxMessengerVerified) {

    /**
     * Baseline with all nine flags false; `hasActionToVerify()` and `hasOnlyVerify()` both return
     * false for it.
     */
    public static CashState empty() {
        return new CashState(
                false, false, false, false, false, false, false, false, false
        );
    }

    /**
     * Copies every other component from `this` and only swaps `ageVerify`; the receiver is left
     * unchanged, so the caller must keep the returned instance.
     */
    public CashState withAgeVerify(boolean ageVerify) {
        return new CashState(
                ageVerify,
                this.weightVerify,
                this.visualVerify,
                this.discountVerify,
                this.customerChangeVerify,
                this.messageToConsultant,
                this.helpNeeded,
                this.scoError,
                this.maxMessengerVerified
        );
    }


    public CashState withWeightVerify(boolean weightVerify) {
        return new CashState(
                this.ageVerify,
                weightVerify,
                this.visualVerify,
                this.discountVerify,
                this.customerChangeVerify,
                this.messageToConsultant,
                this.helpNeeded,
                this.scoError,
                this.maxMessengerVerified
        );
    }

    public CashState withVisualVerify(boolean visualVerify) {
        return new CashState(
                this.ageVerify,
                this.weightVerify,
                visualVerify,
                this.discountVerify,
                this.customerChangeVerify,
                this.messageToConsultant,
                this.helpNeeded,
                this.scoError,
                this.maxMessengerVerified
        );
    }

    public CashState withDiscountVerify(boolean discountVerify) {
        return new CashState(
                this.ageVerify,
                this.weightVerify,
                this.visualVerify,
                discountVerify,
                this.customerChangeVerify,
                this.messageToConsultant,
                this.helpNeeded,
                this.scoError,
                this.maxMessengerVerified
        );
    }

    public CashState withCustomerChangeVerify(boolean customerChangeVerify) {
        return new CashState(
                this.ageVerify,
                this.weightVerify,
                this.visualVerify,
                this.discountVerify,
                customerChangeVerify,
                this.messageToConsultant,
                this.helpNeeded,
                this.scoError,
                this.maxMessengerVerified
        );
    }

    public CashState withMessageToConsultant(boolean messageToConsultant) {
        return new CashState(
                this.ageVerify,
                this.weightVerify,
                this.visualVerify,
                this.discountVerify,
                this.customerChangeVerify,
                messageToConsultant,
                this.helpNeeded,
                this.scoError,
                this.maxMessengerVerified
        );
    }

    public CashState withHelpNeeded(boolean helpNeeded) {
        return new CashState(
                this.ageVerify,
                this.weightVerify,
                this.visualVerify,
                this.discountVerify,
                this.customerChangeVerify,
                this.messageToConsultant,
                helpNeeded,
                this.scoError,
                this.maxMessengerVerified
        );
    }

    public CashState withScoError(boolean scoError) {
        return new CashState(
                this.ageVerify,
                this.weightVerify,
                this.visualVerify,
                this.discountVerify,
                this.customerChangeVerify,
                this.messageToConsultant,
                this.helpNeeded,
                scoError,
                this.maxMessengerVerified
        );
    }

    public CashState withMaxMessengerVerified(boolean maxMessengerVerified) {
        return new CashState(
                this.ageVerify,
                this.weightVerify,
                this.visualVerify,
                this.discountVerify,
                this.customerChangeVerify,
                this.messageToConsultant,
                this.helpNeeded,
                this.scoError,
                maxMessengerVerified
        );
    }

    /**
     * True if any flag except `maxMessengerVerified` is set, so a state where only that flag is
     * true still counts as nothing to act on. Example: only `helpNeeded` true gives true here.
     */
    public boolean hasActionToVerify() {
        return ageVerify ||
                weightVerify ||
                visualVerify ||
                discountVerify ||
                customerChangeVerify ||
                messageToConsultant ||
                helpNeeded ||
                scoError;
    }

    /**
     * Narrower than `hasActionToVerify`: only the five verification flags count. Example: a state
     * with only `helpNeeded` or `scoError` true gives false here but true in `hasActionToVerify`.
     */
    public boolean hasOnlyVerify() {
        return ageVerify ||
                weightVerify ||
                visualVerify ||
                discountVerify ||
                customerChangeVerify;
    }

}

package su.obvaza.sco.domain;

/** A position the customer removed from the check: shown struck out in the check's detail. */
public class RemovedPosition extends Position {

    /**
     * These values are set after super(builder), so builder values cannot override them. A removed
     * position never triggers age, weight or visual verification.
     */
    protected RemovedPosition(RemovedPositionBuilder builder) {
        super(builder);
        setDiffType(DiffType.REMOVE);
        setMinAge(0);
        setWeightError(false);
        setVisualVerify(false);
    }

    public static RemovedPositionBuilder builder() {
        return new RemovedPositionBuilder();
    }

    public static final class RemovedPositionBuilder extends PositionBuilder<RemovedPosition, RemovedPositionBuilder> {

        @Override
        protected RemovedPositionBuilder self() {
            return this;
        }

        @Override
        public RemovedPosition build() {
            return new RemovedPosition(this);
        }
    }
}

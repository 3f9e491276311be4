/*
 * Keeps one adaptive download request size shared by every caller of getInstance. reward and
 * punish feed it byte counts and move a four-state machine: idle, rewarded, punished and locked.
 * grow raises the size toward a ceiling, either by doubling or by taking the midpoint. shrink
 * pulls it back toward the last size before growth. lockLimit caps growth after a punishment in
 * the rewarded state. The starting size is the persisted "sweetspot" value when one parses, and
 * 256000 otherwise.
 */
package unnamed;

public final class SweetSpot {
    private int bandwidthFloor;
    private int ceiling;
    private int defaultSpot;
    private int lastSpot;
    /**
     * Upper bound applied in grow. It is reset to maxLimit on a reward in the rewarded state or on
     * a large reward while locked.
     */
    private int lockLimit;
    private Logger log;
    private int maxLimit;
    private int maxSpot;
    private int minSpot;
    /**
     * Bytes accumulated from reward and punish. The locked state needs 409600 of them before it
     * grows again.
     */
    private int points;
    private int spot;
    private int state;
    private boolean fastGrowth;
    /**
     * Counts consecutive punish calls with 0 bytes, and any reward or nonzero punish resets it.
     */
    private int streak;
    private static SweetSpot instance = null;

    private SweetSpot() {
        this.maxSpot = 256000;
        this.minSpot = 10240;
        this.maxLimit = 512000;
        this.defaultSpot = 8192;
        this.bandwidthFloor = 40;
        this.state = 1;
        this.points = 0;
        this.lockLimit = this.maxLimit;
        this.lastSpot = this.defaultSpot;
        this.ceiling = this.maxLimit;
        this.spot = this.maxSpot;
        this.fastGrowth = false;
        this.streak = 0;
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        this.log = (Logger) serviceLocator.lookup("LogIntf.class");
        try {
            // A missing store, a missing key or an unparseable value leaves spot at maxSpot.
            this.spot = Integer.parseInt(((PersistentStore) serviceLocator.lookup("PersistHashIntf")).getValue("sweetspot"));
        } catch (Exception e) {
        }
    }

    /**
     * Created lazily on first use, so the PersistHashIntf store must already be registered for the
     * saved size to be read.
     */
    public static SweetSpot getInstance() {
        if (instance == null) {
            instance = new SweetSpot();
        }
        return instance;
    }

    /**
     * Lowering the limit also trims maxSpot, but spot itself is capped only on the next grow.
     */
    public final void setLimit(int i) {
        this.maxLimit = i;
        this.lockLimit = i;
        if (this.maxSpot > i) {
            this.maxSpot = i;
        }
    }

    public final void punish(int i) {
        this.log.warn(new StringBuffer().append("sweetspot.punish.rewardpoint=").append(i).toString());
        this.points += i;
        if (i == 0) {
            this.streak++;
        } else {
            this.streak = 0;
        }
        switch (this.state) {
            case 1:
                // A zero count in idle drops the size to minSpot with doubling enabled. Later
                // rewards then give 10240, 20480, 40960 and so on.
                if (i == 0) {
                    this.spot = this.minSpot;
                    this.fastGrowth = true;
                }
                changeState(3);
                return;
            case 2:
                if (i == 0) {
                    shrink();
                }
                if (i == 0) {
                    this.points = 0;
                }
                // Once punished from the rewarded state, growth may not pass the size reached so
                // far.
                this.lockLimit = this.spot;
                changeState(3);
                return;
            case 3:
                if (i == 0) {
                    shrink();
                    return;
                }
                if (i == 0) {
                    this.points = 0;
                    this.spot = this.defaultSpot;
                    return;
                } else if (this.streak > 4) {
                    break;
                } else {
                    changeState(3);
                    return;
                }
            // When locked, a zero count resets to defaultSpot with doubling, and a count below
            // 3072 shrinks the size. Every case stays locked.
            case 4:
                if (i == 0) {
                    this.spot = this.defaultSpot;
                    this.fastGrowth = true;
                    break;
                } else if (i < 3072) {
                    shrink();
                    break;
                } else {
                    break;
                }
            default:
                return;
        }
        changeState(4);
    }

    public final void reward(int i) {
        this.log.warn(new StringBuffer().append("sweetspot.reward.rewardpoint=").append(i).toString());
        this.points += i;
        this.streak = 0;
        switch (this.state) {
            case 1:
                grow();
                changeState(2);
                return;
            case 2:
                grow();
                this.lockLimit = this.maxLimit;
                changeState(2);
                return;
            case 3:
                grow();
                changeState(2);
                return;
            case 4:
                // Growth resumes from the locked state only after 409600 accumulated points, which
                // are then cleared.
                if (this.points >= 409600) {
                    this.points = 0;
                    grow();
                    this.lockLimit = this.maxLimit;
                    this.fastGrowth = true;
                    changeState(2);
                    return;
                }
                changeState(4);
                return;
            default:
                return;
        }
    }

    public final int getSpot() {
        return this.spot;
    }

    private int grow() {
        if (this.spot == this.maxLimit) {
            return this.spot;
        }
        // When the last step came within 1024 of the ceiling, the ceiling doubles, up to maxLimit,
        // so growth can continue.
        if (this.ceiling - this.lastSpot < 1024) {
            this.ceiling *= 2;
            if (this.ceiling > this.maxLimit) {
                this.ceiling = this.maxLimit;
            }
        }
        // Doubling stops at half of maxLimit, which is 256000 with the default limit.
        if (this.spot >= this.maxLimit / 2) {
            this.fastGrowth = false;
        }
        if (this.fastGrowth) {
            this.spot *= 2;
        } else {
            // Midpoint step: spot 256000 with ceiling 512000 becomes 384000, and lastSpot
            // remembers 256000.
            int i = (this.spot + this.ceiling) / 2;
            this.lastSpot = this.spot;
            this.spot = i;
        }
        if (this.spot > this.lockLimit) {
            this.log.warn(new StringBuffer().append("sweetspot locked at: ").append(this.lockLimit).toString());
            this.spot = this.lockLimit;
        }
        // Below a bandwidth floor of 40, grow caps the size at 40960.
        if (this.bandwidthFloor < 40 && this.spot > 40960) {
            this.spot = 40960;
        }
        return this.spot;
    }

    private int shrink() {
        if (this.spot == this.defaultSpot) {
            return this.spot;
        }
        // When lastSpot sits close to the ceiling, it is halved, no lower than defaultSpot, so the
        // shrink moves further.
        if (this.ceiling - this.lastSpot < 8192) {
            this.lastSpot /= 2;
            if (this.lastSpot < this.defaultSpot) {
                this.lastSpot = this.defaultSpot;
            }
        }
        // The new size is the midpoint of lastSpot and spot, and the old spot becomes the ceiling.
        // For example, lastSpot 256000 and spot 384000 give 320000 with ceiling 384000.
        int i = (this.lastSpot + this.spot) / 2;
        this.ceiling = this.spot;
        this.spot = i;
        return this.spot;
    }

    private void changeState(int i) {
        this.log.warn(new StringBuffer().append("sweetspot.statechange: ").append(stateName(this.state)).append("->").append(stateName(i)).append(", spot=").append(this.spot).append(", points=").append(this.points).append(", lock=").append(this.lockLimit).toString());
        this.state = i;
    }

    /**
     * Maps state numbers to names, used only in log messages.
     */
    private static String stateName(int i) {
        String str = "unknown";
        switch (i) {
            case 1:
                str = "idle";
                break;
            case 2:
                str = "rewarded";
                break;
            case 3:
                str = "punished";
                break;
            case 4:
                str = "locked";
                break;
        }
        return str;
    }

    public final void setFloor(int i) {
        this.bandwidthFloor = i;
    }
}

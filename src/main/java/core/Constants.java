/*
 * Fixed rates for turning a battery percentage into minutes of charging or of use.
 */
package core;

public class Constants {
    /** Minutes of charging per missing percent: 50 percent missing takes 75 minutes. */
    public static final float CHARGE_MINUTES_PER_PERCENT = 1.5f;
    /** Minutes of use per percent left: 25 percent lasts 125 minutes. */
    public static final float USAGE_MINUTES_PER_PERCENT = 5f;
}

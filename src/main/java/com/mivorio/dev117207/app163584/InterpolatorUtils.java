package com.mivorio.dev117207.app163584;

/**
 * Interpolation helper functions.
 */
public final class InterpolatorUtils
{
	/**
	 * Cubic ease-out function.
	 * 
	 * @param time
	 *            the elapsed time.
	 * @param change
	 *            the total change in value.
	 * @param duration
	 *            the total duration.
	 * @return change * ((time / duration - 1)^3 + 1).
	 */
    public static float easeOutCubic(float time, float change, float duration) {
        // Halfway (time = duration / 2) with change 100 gives 87.5; time 0 gives 0, and time =
        // duration gives change.
        float normalised = (time / duration) - 1;
        return (normalised * (normalised * normalised) + 1f) * change + 0.0f;
    }
}

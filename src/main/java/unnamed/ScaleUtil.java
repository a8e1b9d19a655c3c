/*
 * Static helpers for image resizing: a power-of-two decode sample size and an exact scale factor,
 * each chosen so the source either fills or fits the destination size.
 */
package unnamed;

public final class ScaleUtil {
    public static final ScaleUtil INSTANCE = new ScaleUtil();

    /**
     * Integer division followed by highestOneBit rounds each ratio down to a power of two.
     * Example: a 4000x3000 source into 1000x1000 gives 4 and 3→2, so FILL takes 2 (keeping both
     * sides at or above the target) and FIT takes 4. A source smaller than the destination gives
     * 0, which is raised to 1. A zero destination side throws ArithmeticException.
     */
    public static final int computeSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Scale scale) {
        int widthSample = Integer.highestOneBit(srcWidth / dstWidth);
        int heightSample = Integer.highestOneBit(srcHeight / dstHeight);
        int sampleSize;
        switch(scale) {
            case FILL:
                sampleSize = Math.min(widthSample, heightSample);
                break;
            case FIT:
                sampleSize = Math.max(widthSample, heightSample);
                break;
            default:
                throw new UnexpectedResultException();
        }

        return RangeUtils.coerceAtLeast(sampleSize, 1);
    }

    /**
     * Example: 4000x3000 into 1000x1000 gives 0.25 and 0.333, so FILL returns 0.333 and FIT
     * returns 0.25. The division is done in double, so a zero source side gives Infinity or NaN
     * instead of throwing.
     */
    public static final double computeScaleFromInts(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Scale scale) {
        double widthPercent = (double)dstWidth / srcWidth;
        double heightPercent = (double)dstHeight / srcHeight;
        double result;
        switch(scale) {
            case FILL:
                result = Math.max(widthPercent, heightPercent);
                break;
            case FIT:
                result = Math.min(widthPercent, heightPercent);
                break;
            default:
                throw new UnexpectedResultException();
        }

        return result;
    }

    /**
     * Same selection as computeScaleFromInts, applied to fractional sizes.
     */
    public static final double computeScaleFromDoubles(double srcWidth, double srcHeight, double dstWidth, double dstHeight, Scale scale) {
        double widthPercent = dstWidth / srcWidth;
        double heightPercent = dstHeight / srcHeight;
        double result;
        switch(scale) {
            case FILL:
                result = Math.max(widthPercent, heightPercent);
                break;
            case FIT:
                result = Math.min(widthPercent, heightPercent);
                break;
            default:
                throw new UnexpectedResultException();
        }

        return result;
    }
}

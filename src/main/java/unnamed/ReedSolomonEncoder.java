/*
 * Computes Reed-Solomon check words over a GaloisField and writes them in place into the tail of
 * the caller's array. Generator polynomials are built on demand and cached by degree, so later
 * requests for an equal or lower degree reuse them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {
    public final GaloisField field;
    /**
     * Index d holds the generator of degree d; index 0 starts as the constant polynomial 1.
     */
    public final List<GaloisPolynomial> cachedGenerators;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        this.cachedGenerators = new ArrayList();
        this.cachedGenerators.add(new GaloisPolynomial(field, new int[]{1}));
    }

    public final GaloisPolynomial getGenerator(int degree) {
        if (degree >= this.cachedGenerators.size()) {
            var lastGenerator = (GaloisPolynomial) this.cachedGenerators.get(this.cachedGenerators.size() - 1);

            // Missing degrees are built in order, each from the previous one times {1, exp(d - 1 +
            // generatorBase)}; asking for degree 3 with only degree 0 cached builds degrees 1, 2
            // and 3.
            for(int d = this.cachedGenerators.size(); d <= degree; ++d) {
                int[] factor = new int[]{1, this.field.exp(d - 1 + this.field.getGeneratorBase())};
                var nextGenerator = lastGenerator.multiply(new GaloisPolynomial(this.field, factor));
                this.cachedGenerators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }

        return (GaloisPolynomial) this.cachedGenerators.get(degree);
    }

    /**
     * The first length - ecBytes entries are data and the last ecBytes are overwritten with check
     * words; zero check words or no data words throw IllegalArgumentException.
     */
    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        } else {
            int dataBytes = toEncode.length - ecBytes;
            if (dataBytes <= 0) {
                throw new IllegalArgumentException("No data bytes provided");
            } else {
                GaloisPolynomial generator = this.getGenerator(ecBytes);
                int[] infoCoefficients = new int[dataBytes];
                System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
                GaloisPolynomial info = new GaloisPolynomial(this.field, infoCoefficients);
                info = info.multiplyByMonomial(ecBytes, 1);
                GaloisPolynomial[] quotientAndRemainder = info.divide(generator);
                GaloisPolynomial remainder = quotientAndRemainder[1];
                int[] coefficients = remainder.getCoefficients();
                // A remainder with fewer than ecBytes coefficients is padded with leading zeros:
                // with ecBytes 4 and three coefficients, one zero comes first.
                int numZeroCoefficients = ecBytes - coefficients.length;

                int i;
                for(i = 0; i < numZeroCoefficients; ++i) {
                    toEncode[dataBytes + i] = 0;
                }

                System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
            }
        }
    }


}

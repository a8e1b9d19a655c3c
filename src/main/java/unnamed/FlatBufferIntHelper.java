/*
 * Static helpers that write ints into a FlatBufferBuilder: createIntVector calls h(4, length, 4),
 * passes the elements to e() from last to first and returns a(), while buildInt opens with q(1),
 * adds the value through r(0, value) and returns n().
 */
package unnamed;

public abstract class FlatBufferIntHelper extends Table {

    public static int createIntVector(FlatBufferBuilder builder, int[] data) {
        builder.h(4, data.length, 4);
        for (int i = (data.length - 1); i >= 0; i--) {
            builder.e(data[i]);
        }
        return builder.a();
    }


    public static int buildInt(FlatBufferBuilder builder, int value) {
        builder.q(1);
        addIntField(builder, value);
        return endTableOffset(builder);
    }

    private static int endTableOffset(FlatBufferBuilder builder) {
        return builder.n();
    }

    private static void addIntField(FlatBufferBuilder builder, int value) {
        builder.r(0, value);
    }

}

/*
 * Holds six ready-made composable lambdas as static fields, each wrapping one icon-drawing lambda
 * singleton, reachable through getters on a shared instance. There are two each of edit and delete
 * icons at 30 dp and add icons at 40 dp.
 */
package unnamed;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class IconComposables {

    public static final IconComposables instance = new IconComposables();

    /**
     * Each key equals the trace key that the wrapped lambda's render passes, for example
     * -527802997 for EditIconFirstLambda, so change both together.
     */
    public static Function2 editIconFirst = ComposableLambdaKt.composableLambdaInstance(
            -527802997, false, EditIconFirstLambda.instance);

    public static Function2 deleteIconFirst = ComposableLambdaKt.composableLambdaInstance(
            1999662082, false, DeleteIconFirstLambda.instance);

    public static Function2 addIconFirst = ComposableLambdaKt.composableLambdaInstance(
            493656900, false, AddIconFirstLambda.instance);

    public static Function2 editIconSecond = ComposableLambdaKt.composableLambdaInstance(
            1816531753, false, EditIconSecondLambda.instance);

    public static Function2 deleteIconSecond = ComposableLambdaKt.composableLambdaInstance(
            1586853074, false, DeleteIconSecondLambda.instance);

    public static Function2 addIconSecond = ComposableLambdaKt.composableLambdaInstance(
            -431597555, false, AddIconSecondLambda.instance);

    /**
     * Getters return the static fields themselves, so any reassignment of a field is seen by every
     * later caller.
     */
    public final Function2 getEditIconFirst() {
        return editIconFirst;
    }

    public final Function2 getDeleteIconFirst() {
        return deleteIconFirst;
    }

    public final Function2 getAddIconFirst() {
        return addIconFirst;
    }

    public final Function2 getEditIconSecond() {
        return editIconSecond;
    }

    public final Function2 getDeleteIconSecond() {
        return deleteIconSecond;
    }

    public final Function2 getAddIconSecond() {
        return addIconSecond;
    }

}

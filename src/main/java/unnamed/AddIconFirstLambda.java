/*
 * Draws a gray, 40 dp filled Add icon with content description "add", as the body of a composable
 * lambda that takes no parameters. invoke adapts the generic two-argument call: it casts the
 * arguments to a Composer and an int change mask, runs render, and returns the unit value.
 */
package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.AddKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.unit.Dp;

public final class AddIconFirstLambda implements Function2 {
    /**
     * Shared single instance; IconComposables wraps it under key 493656900, the same number render
     * passes as its trace key.
     */
    public static final AddIconFirstLambda instance = new AddIconFirstLambda();
    @Override
    public Object invoke(Object o, Object o2) {
        render((Composer) o, ((Number)o2).intValue());
        return KotlinUnit.INSTANCE;
    }

    public final void render(Composer $composer, int $changed) {
        // When the low two bits of the change mask equal 2 and the composer allows skipping, the
        // earlier output is kept and nothing is emitted.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(493656900, $changed, -1, "com.solrerel.voice.module.power.activity.ComposableSingletons$SecretaryFunctionActivityKt.lambda-3.<anonymous> (SecretaryFunctionActivity.kt:344)");
        }
        ImageVector imageVector = AddKt.getAdd(Icons.Filled.INSTANCE);
        String string = "add";
        Modifier $this$size$iv = Modifier.Companion_2;
        long j = Color.Companion.getGray_0d7_KjU();
        int i = 3504;
        int i2 = 0;
        IconKt.Icon_ww6aTOc(imageVector, string, SizeKt.size_3ABfNKs($this$size$iv, Dp.constructor_impl(40.0f)), j, $composer, i, i2);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}

package unnamed;

public abstract class jr {
    public static final Object a(mb0 context, d71 block) {
        Thread currentThread = Thread.currentThread();
        fb0 interceptor = (fb0) context.get(fb0.b0);
        nu0 eventLoop;
        mb0 newContext;
        if (interceptor == null) {
            eventLoop = z24.a.b();
            newContext = nb0.e(hb1.a, context.plus(eventLoop));
        } else {
            nu0 candidate;
            if (interceptor instanceof nu0) {
                candidate = (nu0) interceptor;
            } else {
                candidate = null;
            }

            if (candidate != null) {
                nu0 usable = candidate;
                if (!candidate.U()) {
                    usable = null;
                }

                eventLoop = usable;
                if (usable == null) {
                    eventLoop = z24.a.a();
                }
            } else {
                eventLoop = z24.a.a();
            }

            newContext = nb0.e(hb1.a, context);
        }

        ek coroutine = new ek(newContext, currentThread, eventLoop);
        coroutine.L0(ac0.DEFAULT, coroutine, block);
        return coroutine.M0();
    }

    // the first mask bit selects the default context instead of the given one
    public static Object b(mb0 context, d71 block, int mask, Object unused) {
        return ir.e((mask & 1) != 0 ? qr0.a : context, block);
    }

}

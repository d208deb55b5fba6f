package app.logging;

import java.util.List;

import l.q.r;

//[[[
// WorkInfoの一覧をログに出力する
//]]]
public final class WorkInfoObserver<T> implements r {
    public static final WorkInfoObserver INSTANCE = new WorkInfoObserver();

    @Override
    public void a(Object value) {
        // The value must be a List, or the cast throws ClassCastException.
        List lstWorkInfo = (List)value;

        // Each entry logs three lines: the state name, the id, and the "msg" output value, or ""
        // if it is absent.
        for (Object workInfo : lstWorkInfo) {
            l.c0.r it = (l.c0.r) workInfo;
            AppLogger appLogger = AppLogger.INSTANCE;
            appLogger.info(it.b.name());

            appLogger = AppLogger.INSTANCE;
            String id = it.a_4.toString();
            appLogger.info(id);

            appLogger = AppLogger.INSTANCE;
            l.c0.e outputData = it.c;
            String msg = outputData != null ? outputData.b("msg") : null;
            if (msg == null) {
                msg = "";
            }

            appLogger.info(msg);
        }

    }

}

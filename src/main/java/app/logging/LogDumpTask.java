package app.logging;

import android.os.SystemClock;

public final class LogDumpTask implements Runnable {
    public final LogDumper dumper;
    private final long interval;

    // 10時間ごとにログを保存する
    public final void run() {
        // Never returns, so it blocks whichever thread runs it. It sleeps the given interval
        // between dumps.
        while(true) {
            this.dumper.dumpLogcat();
            SystemClock.sleep(this.interval);
        }
    }

    public LogDumpTask(LogDumper _dumper, long interval) {
        this.dumper = _dumper;
        this.interval = interval;
    }
}

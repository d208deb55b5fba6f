package app.logging;

import android.os.SystemClock;

public final class LogDumpTask implements Runnable {
    public final LogDumper dumper;

    // 10時間ごとにログを保存する
    public final void run() {
        // Never returns, so it blocks whichever thread runs it. It sleeps 36,000,000 ms (ten
        // hours) between dumps.
        while(true) {
            this.dumper.dumpLogcat();
            SystemClock.sleep(36000000L);
        }
    }

    public LogDumpTask(LogDumper _dumper, long interval) {
        this.dumper = _dumper;
    }
}

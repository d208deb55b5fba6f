/*
 * Observes a list of WorkManager WorkInfo entries and logs three lines through AppLogger for each
 * one: the state name, the id, and the "msg" value from its output data.
 */
package app.logging;

import java.util.List;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

//[[[
// WorkInfoの一覧をログに出力する
//]]]
public final class WorkInfoObserver<T> implements Observer {
    public static final WorkInfoObserver INSTANCE = new WorkInfoObserver();

    @Override
    public void onChanged(Object value) {
        // The observed value must be a non-null List of WorkInfo.
        List lstWorkInfo = (List)value;

        for (Object workInfo : lstWorkInfo) {
            WorkInfo it = (WorkInfo) workInfo;
            AppLogger appLogger = AppLogger.INSTANCE;
            appLogger.info(it.getState().name());

            String id = it.getId().toString();
            appLogger.info(id);

            Data outputData = it.getOutputData();
            // Missing output or a missing msg key is logged as an empty line.
            String msg = outputData != null ? outputData.getString("msg") : null;
            if (msg == null) {
                msg = "";
            }

            appLogger.info(msg);
        }

    }

}

/*
 * A fragment base class that calls the overridable onReady hook on each onStart; onResultReceived
 * returns false unless a subclass overrides it.
 */
package app.logging;

import java.util.Map;

import androidx.fragment.app.Fragment;

public class BaseScreen extends Fragment {

    // 呼び出し済みフラグを立ててから onReady を通知する
    @Override
    public void onStart(){
        super.onStart();
        onReady();
    }
    public void onReady(){}
    public boolean onResultReceived(int taskkey, Map<String, String> result) {
        return false;
    }
}

package app.logging;

import java.util.Map;

import l.n.b.l_2;

public class BaseScreen extends l_2 {

    // 呼び出し済みフラグを立ててから onReady を通知する
    @Override
    public void P(){
        I = true;
        onReady();
    }
    public void onReady(){}
    /**
     * The default returns false, meaning the result was not handled.
     */
    public boolean onResultReceived(int taskkey, Map<String, String> result) {
        return false;
    }
}

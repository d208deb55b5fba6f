package app.history.ui

/**
 * Called by DateFilterDialog once it has stored the start of the range: the filter reads it back
 * and the list reloads, as openSearch's DateListener does.
 */
class ReloadCallback(private val ctrl: HistoryMenuController) : DateFilterDialog.OnSearchListener {

    override fun onSearch() {
        // The stored range must be read back before the count is reloaded.
        ctrl.listState.restore(ctrl.mPrefs)
        ctrl.listState.loadCount()
        // Jumps to the last row of the reloaded list.
        ctrl.layoutManager.scrollToPosition(ctrl.listCounter.itemCount - 1)
    }
}

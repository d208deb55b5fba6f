/*
 * Keeps the signed-in Firebase user's "memo" node and the local history in step. A child listener
 * on /users/<uid>/memo saves new memo text as a history entry after a one-second delay, and
 * writeMemo sends a memo plus a source flag in one updateChildren call. updateUserId has to run
 * first: it assigns mDatabase and attaches the listener, and it does so only when the uid changes.
 * The volatile isWriting flag is shared between the scheduler thread and the listener callback.
 */
package app.auth

import android.content.Context
import app.history.HistoryStore
import app.history2.HistoryEntry
import app.logging.AppLogger
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class MemoSync(_context: Context) {
    lateinit var mActyCalling: Context

    /**
     * An empty value means no user has been seen yet; it is compared with the current uid so the
     * reference and listener are rebuilt only on a change.
     */
    var mUserId: String = ""

    lateinit var mDatabase: DatabaseReference
    private var mListener: ChildEventListener? = null
    // the "memo" node mListener was added to
    private var mMemoRef: DatabaseReference? = null
    
    /**
     * Set for the whole of a scheduled save. onChildAdded returns early while it is set, so events
     * that arrive during a save are dropped, not queued.
     */
    @Volatile private var isWriting: Boolean = false
    // one scheduler for every delayed write
    private val mScheduler = Executors.newScheduledThreadPool(1)

    init {
        mActyCalling = _context
        
        AppLogger.info("init")

        updateUserId()
    }

    /**
     * Returns "" when nobody is signed in (the elvis return happens before any logging) or when
     * the Firebase call throws. For the same uid as before, it returns that uid and leaves the
     * listener alone.
     */
    fun updateUserId(): String
    {
        var udi = ""
        
        try {
            udi = FirebaseAuth.getInstance().currentUser?.uid ?: return udi

            AppLogger.debug("udi=" + udi + ", mUserId_old=" + mUserId)
            
            if (udi != mUserId) {
                mUserId = udi

                mDatabase = FirebaseDatabase.getInstance().getReference("/users/" + udi + "/")

                listenMemo()
            }
        }
        catch (e: Exception) {
            AppLogger.errorWith("FirebaseAuth error=", e)
        }

        AppLogger.debug("udi=" + udi)
        
        return udi
    }

    fun listenMemo()
    {
        AppLogger.info("listen")

        mListener?.let {
            // Removing the old listener from the previous user's "memo" node first keeps one
            // listener on "memo" after the user switches.
            mMemoRef?.removeEventListener(it)
        }

        // Storing the node here lets stopListening and the next listenMemo remove the listener
        // from this node even after mDatabase points at another user.
        mListener = mDatabase.child("memo").also { mMemoRef = it }
            .addChildEventListener( object: ChildEventListener {
                override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                    if (isWriting) return
                    
                    // задержка 1 сек.
                    mScheduler.schedule(Runnable {
                        val logger = AppLogger
                        isWriting = true
                        try {
                            // A non-String child value, such as the Boolean flag written by
                            // MemoRequest, makes this cast throw; the catch below logs it.
                            val memoVal = dataSnapshot.value as String
                            // Children are ordered by key, and "fromMobile" sorts before "memo". A
                            // memo written together with the flag therefore arrives with
                            // previousChildName "fromMobile" and is not saved again, while a memo
                            // written without the flag arrives with null and is saved.
                            if (previousChildName != "fromMobile")
                            {
                                val entry = HistoryEntry().also {
                                    it.activity = 7
                                    it.activityType1 = 0
                                    it.note = memoVal
                                    it.type = 0
                                    it.timeStart = -1
                                }
                                HistoryStore(mActyCalling)
                                    .saveItem(
                                        entry,
                                        1,
                                        "",
                                        -1
                                    )
                            }
                        }
                        catch (_e: Exception) {
                            logger.errorWith("error write Record", _e)
                        }
                        // Reset after the catch, so a failed save does not block later events.
                        isWriting = false
                    
                        logger.info("#addValueEventListener(memo)=" + dataSnapshot + "," + previousChildName)
                    }, 1, TimeUnit.SECONDS)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    AppLogger.info("onCancelled=" + databaseError.message)
                }

                override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                }

                override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {
                }

                override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                }
            })
    }

    /** Removes the memo listener when its screen is destroyed; a recreated screen makes its own. */
    fun stopListening()
    {
        mListener?.let { mMemoRef?.removeEventListener(it) }
    }

    fun writeMemo(_memo: String)
    {
        val userId = updateUserId()

        // With no signed-in user nothing is sent, and the lateinit mDatabase may never have been
        // assigned.
        if (userId.length == 0) return

        AppLogger.logCaller()

        val req = MemoRequest(mDatabase, this, _memo)
        req.write2()
    }

    /**
     * Carries one memo write: the text and a flag, true by default, that marks it as sent from
     * this side.
     */
    internal class MemoRequest (
        val mdbRef: DatabaseReference,
        @JvmField val memoSync: MemoSync,
        _memo: String
    ) {
        var memo: String = _memo
        var fromMobile: Boolean = true
        
        val KEY = "memo"
        val memoKey = "memo"
        val sourceKey = "fromMobile"

    fun write2()
    {
        val topics = HashMap<String,Any>()
        topics.put(memoKey, memo)
        topics.put(sourceKey, fromMobile)

        val allPaths = HashMap<String,Any>()
        // The map holds a single path, "memo", whose value is the two-field map. Both fields land
        // in one update that replaces that node's children.
        allPaths[mdbRef.child(KEY).key!!] = topics
        mdbRef.updateChildren(allPaths, PasteCallback(this))
    }

    }
}

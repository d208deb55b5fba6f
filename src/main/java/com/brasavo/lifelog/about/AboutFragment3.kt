/*
 * Shows the About screen: app label and version followed by a locale-specific asset text, Save and
 * Load buttons, and a Google Drive sign-in flow through SaveContext. startSignIn records
 * lastAction and signInMode, requests email and the Drive file scope, and launches sign-in with
 * request code 10; onActivityResult routes code 10 to SaveContext.signIn and code 5 to openFile.
 * mGDrive is lateinit, so onCreate must run first. Back shows a loaded interstitial ad from
 * adHelper, then finishes normally.
 */
package com.brasavo.lifelog.about

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.services.drive.DriveScopes
import com.brasavo.lifelog.R
import app.backup.DriveHolder
import app.backup.SaveContext
import app.icon.IconDatabase.IconDbHelper
import app.logging.AppLogger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.Random
import androidx.fragment.app.FragmentActivity
import unnamed.AboutToggleClickListener

/**
 * 「About」メニュー。
 */
class AboutFragment3 : FragmentActivity() {
    private lateinit var mGDrive: SaveContext

    /**
     * Both stay -1 until startSignIn sets lastAction to 3 and signInMode to 2 for a create option
     * or 1 otherwise.
     */
    @JvmField var lastAction = -1
    @JvmField var signInMode = -1
    private lateinit var mTvBody: TextView

    private val adHelper = DriveHolder()

    override protected fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {

        val LOG = AppLogger
        when (requestCode) {
            // sign-in result
            10 -> {
                LOG.info("REQUEST_CODE_SIGN_IN, resultCode=" + resultCode)

                // A cancelled sign-in or a result without data is only logged.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    mGDrive.signIn(resultData)
                }
            }
            // document picked for opening
            5 -> {
                LOG.info("REQUEST_CODE_OPEN_DOC, resultCode=" + resultCode)

                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    val uri = resultData.data
                    // A result carrying no URI is dropped.
                    if (uri != null) mGDrive.openFile(uri)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, resultData)
        }
    }

    override fun onBackPressed() {

        AdsInitializer.initialize()
        // Shows Admob IntersticeAd , check load, if not loader skip

        // back cnacelを抑制
        if (0 == Random().nextInt(1)) {
            // interstitialAd must already be set, or the !! throws NullPointerException; an
            // unloaded ad is skipped and back proceeds anyway.
            if (adHelper.interstitialAd!!.isLoaded()) {
                adHelper.interstitialAd!!.show()
            } else {
                val msg = "Interstitial ad was not ready to be shown...... "
                AppLogger.info(msg)
            }
        }
        super.onBackPressed()
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_about)

        // One asset font is shared by both buttons; their listeners get 0 for Save and 1 for Load.
        val iconFont = Typeface.createFromAsset(assets, "fontawesome-webfont.ttf")

        var button = findViewById(R.id.btnSave) as Button
        button.setOnClickListener(AboutToggleClickListener(0, this))
        button.setTypeface(iconFont)


        button = findViewById(R.id.btnLoad) as Button
        button.setOnClickListener(AboutToggleClickListener(1, this))
        button.setTypeface(iconFont)

        mTvBody = findViewById(R.id.idm) as TextView

        val packageManager = packageManager
        var versionName: String
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // Without package info the header shows empty parentheses, e.g. "Label()".
            versionName = ""
        }

        val assetManager = assets
        val br: BufferedReader
        val str = StringBuilder()
        try {
            // Only an exact ja_JP default locale picks about_jp.txt; Japanese without a country,
            // such as ja, gets about.txt.
            val fName = if (Locale.JAPAN == Locale.getDefault()) "about_jp.txt" else "about.txt" // ファイルパス
            val inputStream = assetManager.open(fName)
            br = BufferedReader(InputStreamReader(inputStream))

            while (true) {
                val line = br.readLine() ?: break
                // Each line is re-terminated with "\n" because readLine strips line endings.
                str.append(line)
                str.append("\n")
            }

            br.close()
            inputStream.close()
        } catch (e: IOException) {
            // On a read error the body keeps whatever lines were appended before the failure.
            e.printStackTrace()

        }

        // The asset text follows the closing parenthesis with no separator, e.g. "Label(1.0)" then
        // its first line.
        val value = (resources.getString(R.string.app_label_full ) + "(" + versionName + ")") +  str.toString()
        mTvBody.setText(value)

        // Used by signIn, openFile and startSignIn; touching it before this line throws
        // UninitializedPropertyAccessException.
        mGDrive = SaveContext(this)

        val context = baseContext

        adHelper.initialize(context)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        super.onCreateOptionsMenu(menu)
        // Inflate the menu; this adds items to the action bar if it is present.
        val inflate = menuInflater
        inflate.inflate(R.menu.about_menu, menu)

        return true
    }

    /*
     * Handle action bar item clicks here. The action bar will automatically handle clicks on
     * the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                this@AboutFragment3.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {

        val id = item.itemId
        // Calls the icon helper's onUpgrade directly with old and new version both 3 on a writable
        // database, then closes it; the item still goes to super.
        if (id == R.id.menu_about_init_icon) {
            IconDbHelper(this).apply {
                onUpgrade(writableDatabase,3,3)
                close()
            }
        }
        return super.onMenuItemSelected(featureId,item)
    }

    companion object {

        @JvmStatic
        fun startSignIn(fragment: AboutFragment3, isCreateOption: Boolean) {

            val helper = fragment.mGDrive
            fragment.lastAction = 3
            fragment.signInMode = if (isCreateOption) 2 else 1
            AppLogger.logCaller()

            val signInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail() // need for authenticate
                    .requestScopes(Scope(DriveScopes.DRIVE_FILE))

            val signInOptions = signInOptionsBuilder.build()
            val client = GoogleSignIn.getClient(helper.host, signInOptions)

            val intent = client.signInIntent

            // Request code 10 matches the sign-in case in onActivityResult; the result reaches
            // whichever activity helper.host is.
            helper.host.startActivityForResult(intent, 10)
        }

    }
}

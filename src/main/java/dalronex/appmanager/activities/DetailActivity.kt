/*
 * Shows one installed package's icon, label, package name, install date and APK size, looked up
 * from the package name passed in the starting intent, and wires the launch and uninstall buttons.
 * An unknown package toasts and closes the screen at once. The uninstall result comes back through
 * onActivityResult, which closes the screen once the package is removed.
 */
package dalronex.appmanager.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.format.Formatter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import unnamed.AppActionClickListener

import java.io.File
import java.text.DateFormat
import java.util.Date

import dalronex.appmanager.R

class DetailActivity : AppCompatActivity() {

    /**
     * Set from the "packageName" extra once the package is found; AppActionClickListener reads it.
     */
    lateinit var mPackageName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        val info = try {
            packageManager.getPackageInfo(intent.getStringExtra("packageName") ?: "", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        mPackageName = info.packageName
        val app = info.applicationInfo!!

        findViewById<ImageView>(R.id.imgIcon).setImageDrawable(app.loadIcon(packageManager))
        findViewById<TextView>(R.id.txtName).text = app.loadLabel(packageManager)
        findViewById<TextView>(R.id.txtPackage).text = mPackageName
        findViewById<TextView>(R.id.txtDate).text = DateFormat.getDateInstance().format(Date(info.firstInstallTime))
        // File.length() gives 0 for a file that does not exist, so a package whose APK is gone
        // still opens and shows a zero size.
        findViewById<TextView>(R.id.txtSize).text = Formatter.formatFileSize(this, File(app.publicSourceDir).length())

        findViewById<Button>(R.id.btnLaunch).setOnClickListener(AppActionClickListener(0, this))
        findViewById<Button>(R.id.btnUninstall).setOnClickListener(AppActionClickListener(1, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 123 has to match the request code the uninstall is started with, which the tests also
        // expect. Any other result code, RESULT_CANCELED included, is ignored.
        if (requestCode == 123) {
            // On RESULT_OK the app is gone, so there is nothing left to show.
            if (resultCode == Activity.RESULT_OK) {
                finish()
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                Toast.makeText(this, "Failed to uninstall :(", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

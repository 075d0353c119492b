/*
 * Lists the installed non-system apps, sorted by a saved preference, filtered by the toolbar
 * search and shown either as a list or as a three-column grid. loadApps scans packages on a
 * background thread and returns the sorted result to the main thread, which fills allApps (the
 * full set) and filteredApps (the current search result) and passes filteredApps to the adapter.
 * onResume and pull-to-refresh both trigger that scan. A long press opens a selection mode; its
 * uninstall action copies the selection into uninstallQueue and starts one system uninstall
 * request after another, with onActivityResult moving currentUninstallIndex forward and counting
 * successes. Each row also has a popup menu for sharing, settings, backup, launch, the store page
 * and uninstall, and banner and interstitial ads follow the activity lifecycle.
 */
package dalronex.appmanager.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.detail.AppBackup
import app.detail.adapter.ItemAdapter
import app.detail.model.AppInfo

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import easy.dialog.library.DialogAnimation
import easy.dialog.library.DialogBuilder
import easy.dialog.library.DialogClickListener
import easy.dialog.library.DialogFont

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import unnamed.AppComparator

import java.io.File
import java.util.Collections
import java.util.Locale

import dalronex.appmanager.R

/**
 * The activity is its own search listener and the adapter's callback target, since ItemAdapter is
 * built with this, so taps, long presses and row-menu clicks on the list all arrive in the methods
 * below.
 */
class MainActivity : AppCompatActivity(), SearchView.OnQueryTextListener, ItemAdapter.ItemCallbacks {

    /**
     * The banner is created in onCreate and destroyed, paused and resumed in step with the
     * activity's own lifecycle methods.
     */
    private lateinit var adView: AdView
    private var showAdFlag = false
    /**
     * Loaded once in onCreate, the interstitial is shown only from the uninstall summary dialog,
     * and only if it has finished loading by then.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * The adapter owns appsList, selectedApps and viewType, which this activity reads and changes
     * directly.
     */
    internal lateinit var mAdapter: ItemAdapter

    private var actionModeCallback: ActionModeCallback? = null
    /**
     * Non-null only while selection mode is showing; onItemClick and onMenuClick use it to choose
     * between toggling selection and their normal behaviour.
     */
    private var actionMode: ActionMode? = null

    /**
     * Tag for every uninstall request. onActivityResult ignores results carrying any other code,
     * and compares against this.requestCode because its parameter has the same name.
     */
    private val requestCode = 123
    /**
     * Indices that the adapter reports are looked up in this list, which holds the apps matching
     * the current search query.
     */
    private val filteredApps = ArrayList<AppInfo>()
    /**
     * Full result of the last completed scan, kept so that clearing the search can restore every
     * app in sorted order.
     */
    private val allApps = ArrayList<AppInfo>()
    /**
     * Apps chosen for a batch uninstall. A single uninstall from the row menu leaves it empty,
     * which onActivityResult treats as the end of a batch.
     */
    private val uninstallQueue = ArrayList<AppInfo>()
    /**
     * Number of RESULT_OK uninstall results in the current batch; reset whenever a batch or a
     * single uninstall begins.
     */
    private var uninstalledCount = 0

    /**
     * Position in uninstallQueue of the app whose uninstall result is awaited.
     */
    private var currentUninstallIndex: Int = 0



    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Stored view type: 0, also the default on first run, gives a vertical list. Any other
        // value gives the grid, so a stored 1 yields a GridLayoutManager with 3 spans and adapter
        // view type 1.
        val viewType = PreferenceManager.getDefaultSharedPreferences(this).getInt("view_type", 0)

        mAdapter = ItemAdapter(this)

        when (viewType) {
            0 -> {
                recyclerView_appList.layoutManager =
                    LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
                mAdapter.setViewType(0)
            }
            else -> {
                recyclerView_appList.layoutManager =
                    GridLayoutManager(this, 3)
                mAdapter.setViewType(1)

            }
        }

        // The adapter starts empty; the first rows come from loadApps in onResume, which runs
        // after onCreate.
        recyclerView_appList.adapter = mAdapter

        // One callback object is reused each time selection mode starts.
        actionModeCallback = ActionModeCallback()

        MobileAds.initialize(this) { }

        // The ad unit id is set before loadAd, because a request needs it.
        mInterstitialAd = InterstitialAd(this).apply {
            adUnitId = INTERSTITIAL_AD_ID
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {}


        /*Banner Ad*/
        adView = AdView(this@MainActivity)
        // The banner is added in code to a container declared in the layout.
        val adContainer = findViewById<FrameLayout>(R.id.ad_view_container)
        adContainer.addView(adView)
        // This listener runs on every layout pass of the container, but the flag changes only on
        // the first one.
        adContainer.viewTreeObserver.addOnGlobalLayoutListener {
            if (!showAdFlag) {
                showAdFlag = true
            }
        }


        // Pull-to-refresh rescans packages; loadApps turns the spinner off once results reach the
        // main thread.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadApps()

            }
        })

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        val openSearch = menu.findItem(R.id.action_search)
        val searchView = openSearch.actionView as SearchView
        // Every text change in this view goes to onQueryTextChange, so the list filters while
        // typing.
        searchView.queryHint = "Search Apps"
        searchView.setOnQueryTextListener(this)

        val viewType = mAdapter.viewType
        val item = menu.findItem(R.id.action_view_type)
        // The title names the layout the item switches to, not the current one: "Grid View" while
        // the list is showing.
        item.title = if (viewType == 0) "Grid View" else "List View"


        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_more_apps) {
            // The market scheme is tried first. If no installed app handles it,
            // ActivityNotFoundException is thrown and the same search opens as a web URL instead.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:Example+Developer")
                    )
                )
            } catch (anfe: android.content.ActivityNotFoundException) {
                anfe.printStackTrace()
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/search?q=pub:Example+Developer"
                        )
                    )
                )
            }

            return true
        } else if (id == R.id.action_rate_us) {
            // Same two-step pattern for this app's own store listing, built from packageName.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (anfe: android.content.ActivityNotFoundException) {
                anfe.printStackTrace()
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/apps/details?id=$packageName"
                        )
                    )
                )
            }

            return true
        } else if (id == R.id.action_feedback) {
            // ACTION_SENDTO with mailto data limits handlers to email apps; the subject is built
            // from the app name resource.
            val email = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:developer@example.com")
                putExtra(Intent.EXTRA_SUBJECT, "${getString(R.string.app_name)} Feedback")
            }
            val chooserIntent = Intent.createChooser(email, "Send Feedback!")
            startActivity(chooserIntent)

            return true
        } else if (id == R.id.action_share) {
            // Plain-text share of a message containing this app's store link, sent through a
            // chooser.
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey, Check out this Amazing App Manager.\nThis app lets you Uninstall apps in bulk and makes managing your app easier.\nDownload Now : https://play.google.com/store/apps/details?id=$packageName"
                )
            }
            val chooserIntent = Intent.createChooser(shareIntent, "Share!")
            startActivity(chooserIntent)

            return true
        } else if (id == R.id.action_sort) {
            // The bottom sheet's views are looked up with nullable types, so a layout missing an
            // id skips that button rather than failing.
            val dialog = BottomSheetDialog(this)
            dialog.setContentView(R.layout.sort_dialog)
            val btnSort: Button? = dialog.findViewById(R.id.btnApply)
            val rgroup: RadioGroup? = dialog.findViewById(R.id.rgroup)
            val nameAsc: RadioButton? = dialog.findViewById(R.id.name_ascending)
            val nameDesc: RadioButton? = dialog.findViewById(R.id.name_descending)
            val dateAsc: RadioButton? = dialog.findViewById(R.id.date_ascending)
            val dateDesc: RadioButton? = dialog.findViewById(R.id.date_descending)
            val sizeAsc: RadioButton? = dialog.findViewById(R.id.size_ascending)
            val sizeDesc: RadioButton? = dialog.findViewById(R.id.size_descending)

            // Sort codes: name, date and size mean ascending; a trailing underscore means
            // descending. A stored value outside these six checks no button.
            when (PreferenceManager.getDefaultSharedPreferences(this).getString("sort", "name")) {
                "name" -> if (nameAsc != null) {
                    nameAsc.isChecked = true
                }
                "name_" -> if (nameDesc != null) {
                    nameDesc.isChecked = true
                }
                "date_" -> if (dateDesc != null) {
                    dateDesc.isChecked = true
                }
                "date" -> if (dateAsc != null) {
                    dateAsc.isChecked = true
                }
                "size" -> if (sizeAsc != null) {
                    sizeAsc.isChecked = true
                }
                "size_" -> if (sizeDesc != null) {
                    sizeDesc.isChecked = true
                }
            }

            // saves the chosen sort order and reloads the list
            btnSort?.setOnClickListener {
                // The first checked button in this order wins, and "name" is used when none is
                // checked.
                val sort = when {
                    nameAsc?.isChecked == true -> "name"
                    nameDesc?.isChecked == true -> "name_"
                    dateAsc?.isChecked == true -> "date"
                    dateDesc?.isChecked == true -> "date_"
                    sizeAsc?.isChecked == true -> "size"
                    sizeDesc?.isChecked == true -> "size_"
                    else -> "name"
                }
                // The choice is saved before loadApps, because the background scan reads the sort
                // preference when it runs.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("sort", sort).apply()
                loadApps()
                dialog.dismiss()
            }

            dialog.show()

            return true
        } else if (id == R.id.action_view_type) {

            // Each branch saves the new view type, sets it on the adapter and installs a matching
            // layout manager, so the choice survives restarts through onCreate.
            if (mAdapter.viewType == 0) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("view_type", 1).apply()
                mAdapter.setViewType(1)
                recyclerView_appList.layoutManager = GridLayoutManager(this, 3)
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("view_type", 0).apply()
                mAdapter.setViewType(0)
                recyclerView_appList.layoutManager =
                    LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)

            }

            // Setting the same adapter again drops the existing row views so that every row is
            // rebuilt with the new view type.
            recyclerView_appList.adapter = mAdapter

            val viewType = mAdapter.viewType
            // Same title rule as in onCreateOptionsMenu.
            item.title = if (viewType == 0) "Grid View" else "List View"
            return true

        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Submitting runs the same filter as typing; returning true marks the event as handled.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        filterApps(query!!)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        filterApps(newText!!)
        return true
    }

    /**
     * Case-insensitive substring match in the default locale: the query "cam" keeps "Camera" and
     * "WebCam" and drops "Notes". An empty query copies allApps back in its sorted order. The same
     * filteredApps instance is reused and handed to the adapter each time.
     */
    fun filterApps(query: String) {
        filteredApps.clear()
        if (query.isEmpty()) {
            filteredApps.addAll(allApps)
        } else {
            for (app in allApps) {
                if (app.appName.lowercase(Locale.getDefault())
                        .indexOf(query.lowercase(Locale.getDefault())) >= 0
                ) filteredApps.add(app)
            }
        }
        mAdapter.updateList(filteredApps)
    }

    /**
     * Lists are emptied and the adapter notified first, so old rows disappear while the scan runs
     * and the spinner is visible.
     */
    private fun loadApps() {

        swipeRefreshLayout.isRefreshing = true

        filteredApps.clear()
        allApps.clear()
        mAdapter.notifyDataSetChanged()

        doAsync {
            val apps: MutableList<AppInfo> = ArrayList()
            // Flags 0 request only basic package data, which is all that is read below.
            val packages =
                packageManager.getInstalledPackages(0)
            for (i in packages.indices) {
                val packageInfo = packages[i]
                // A zero FLAG_SYSTEM bit means the app is user-installed. Updates of preinstalled
                // apps keep that bit, so they are left out as well.
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    val appName = packageInfo.applicationInfo.loadLabel(packageManager).toString()
                    val packageName = packageInfo.packageName
                    val icon = packageInfo.applicationInfo.loadIcon(packageManager)
                    val firstInstallTime = packageInfo.firstInstallTime
                    val sourceDir = packageInfo.applicationInfo.publicSourceDir
                    // Size is the byte length of the package's public APK file alone; File.length
                    // returns 0 when that file cannot be read.
                    val size = File(sourceDir!!).length()
                    val app =
                        AppInfo(appName, packageName, icon, firstInstallTime, size)
                    apps.add(app)
                }
            }

            // The preference is read on the worker thread, so a sort just saved from the dialog is
            // used. An unknown value falls to sortByNameAscAlt.
            val sort = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).getString("sort", "name")

            val comparator = when (sort) {
                "name" -> AppComparator.sortByNameAsc
                "name_" -> AppComparator.sortByNameDesc
                "date_" -> AppComparator.sortByDateDesc
                "date" -> AppComparator.sortByDateAsc
                "size" -> AppComparator.sortBySizeAsc
                "size_" -> AppComparator.sortBySizeDesc
                else -> AppComparator.sortByNameAscAlt
            }

            // Lists with zero or one entry are already in order, so sorting is skipped.
            if (apps.size > 1) {
                Collections.sort(apps, comparator)

            }

            uiThread {
                // The lists are filled here on the main thread and cleared first, so loads that
                // overlap leave the last one's apps, each once. allApps receives the same sorted
                // entries, so an empty search query restores this order.
                filteredApps.clear()
                filteredApps.addAll(apps)
                allApps.clear()
                allApps.addAll(filteredApps)
                mAdapter.updateList(filteredApps)
                swipeRefreshLayout.isRefreshing = false
            }
        }

    }

    /**
     * The banner is destroyed before the superclass call tears down the activity.
     */
    public override fun onDestroy() {
        adView.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the activity returns to the front, for example after a system
        // uninstall dialog or another screen, so removed or new apps show up.
        loadApps()
        adView.resume()
    }

    /**
     * idx indexes the adapter's appsList. Only that row is redrawn. Dropping to zero selected ends
     * selection mode; otherwise the title shows the count, so three picks give the title "3".
     * Requires actionMode to be set.
     */
    private fun toggleSelection(idx: Int) {
        val ap: AppInfo = mAdapter.appsList[idx]
        if (mAdapter.selectedApps.contains(ap)) {
            mAdapter.selectedApps.remove(ap)
        } else {
            mAdapter.selectedApps.add(ap)
        }
        mAdapter.notifyItemRangeChanged(idx, 1)
        val count = mAdapter.getSelectedCount()
        if (count == 0) {
            actionMode!!.finish()
            actionMode = null
        } else {
            actionMode!!.title = count.toString()
            actionMode!!.invalidate()
        }
    }

    /**
     * Outside selection mode a tap opens DetailActivity for the tapped app, passing its package
     * name under the "packageName" key.
     */
    override fun onItemClick(position: Int) {
        if (actionMode != null) {
            toggleSelection(position)
        } else {
            val intent = Intent(this, DetailActivity::class.java).apply {
                putExtra("packageName", filteredApps[position].packageName)
            }
            startActivity(intent)
        }
    }

    /**
     * A long press only starts selection mode when none is active. The pressed row is selected at
     * once, so the mode never opens empty.
     */
    override fun onItemLongClick(position: Int) {
        if (actionMode == null) {
            actionMode = delegate.startSupportActionMode(actionModeCallback!!)
            toggleSelection(position)
        }
    }


    /**
     * The row menu is offered only outside selection mode. The package and app name are captured
     * when the menu opens, not when an item is chosen.
     */
    override fun onMenuClick(position: Int, view: View) {
        val context = this@MainActivity
        if (actionMode == null) {
            PopupMenu(context, view).apply {
                val pn = filteredApps[position].packageName
                val aName = filteredApps[position].appName
                inflate(R.menu.popup_menu)
                setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.action_share_app -> {
                            val manager = context.packageManager
                            var sourcePath: String? = null

                            // The APK path is looked up fresh. If the package was removed since
                            // the list loaded, NameNotFoundException leaves sourcePath null and a
                            // toast is shown.
                            try {
                                val app = manager.getApplicationInfo(pn, 0)
                                val file = File(app.publicSourceDir)
                                if (file.exists()) {
                                    sourcePath = file.absolutePath
                                    Log.e("APPMANAGER", "$pn = ${file.name}")
                                    Log.e("APPMANAGER", sourcePath)
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }

                            if (sourcePath == null) {
                                Toast.makeText(context, R.string.apk_not_found, Toast.LENGTH_SHORT).show()
                                return@setOnMenuItemClickListener true
                            }
                            val f = File(sourcePath)

                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            // A content Uri from the app's FileProvider, as file Uris may not leave the app.
                            intent.putExtra(Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f))
                            intent.type = "application/vnd.android.package-archive"
                            // The read-grant flag lets the receiving app open the content Uri;
                            // NEW_TASK is added as well.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION

                            context.startActivity(intent)
                            true
                        }
                        R.id.action_share_app_link -> {
                            val link =
                                "App : ${aName}\n" + "Link : https://play.google.com/store/apps/details?id=${pn}"
                            val sendIntent = Intent()
                            sendIntent.action = Intent.ACTION_SEND
                            sendIntent.putExtra(Intent.EXTRA_TEXT, link)
                            sendIntent.type = "text/plain"

                            context.startActivity(sendIntent)
                            true
                        }
                        R.id.action_details_app -> {
                            // Opens the system settings page for the package, identified by a
                            // package: Uri.
                            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            i.addCategory(Intent.CATEGORY_DEFAULT)
                            i.data = Uri.parse("package:${pn}")
                            startActivity(i)
                            true
                        }
                        R.id.action_backup_app -> {
                            // With storage permission already granted, the backup starts directly;
                            // otherwise backupWithPermission asks for it first.
                            if (ContextCompat.checkSelfPermission(
                                    this@MainActivity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                AppBackup.backupApp(pn, this@MainActivity)
                            } else {
                                backupWithPermission(this@MainActivity, pn)
                            }
                            true
                        }
                        R.id.action_launch_app -> {
                            // Null when the package has no launchable activity, which leads to the
                            // toast below.
                            val launchIntent = context.packageManager.getLaunchIntentForPackage(pn)
                            if (launchIntent != null) {
                                context.startActivity(launchIntent)
                            } else {
                                Toast.makeText(context, "Unable to launch App", Toast.LENGTH_SHORT)
                                    .show()
                            }
                            true
                        }
                        R.id.action_open_in_playstore_app -> {
                            try {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            "market://details?id=$pn"
                                        )
                                    )
                                )
                            } catch (anfe: android.content.ActivityNotFoundException) {
                                anfe.printStackTrace()
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            "https://play.google.com/store/apps/details?id=$pn"
                                        )
                                    )
                                )
                            }
                            true
                        }
                        R.id.action_uninstall_app -> {
                            // A single uninstall leaves uninstallQueue empty, so its result ends
                            // the batch at once. EXTRA_RETURN_RESULT makes the system report a
                            // result code.
                            val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
                            intent.data = Uri.parse("package:${pn}")
                            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                            uninstalledCount = 0
                            startActivityForResult(intent, requestCode)
                            true
                        }
                        else -> false
                    }
                }
                show()
            }
        }
    }

    /**
     * Results are counted per request. With a queue of three, the first result moves the index
     * from 0 to 1 and starts the next app, the second moves it to 2, and the third finds 2 >= 2
     * and ends the batch. RESULT_FIRST_USER shows a failure toast; other codes, such as a cancel,
     * neither count nor show anything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                uninstalledCount += 1
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                Toast.makeText(this, "Failed to uninstall :(", Toast.LENGTH_SHORT).show()
            }
            //break when the last app is processed
            if (uninstallQueue.size == 0 || currentUninstallIndex >= uninstallQueue.size - 1) {
                // The batch is over, whatever its count, so the next one starts at its own first app.
                uninstallQueue.clear()
                currentUninstallIndex = 0
                // The summary appears only when at least one app was removed; its message shows
                // the count.
                if (uninstalledCount > 0) {
                    DialogBuilder(this)
                        .setHeaderColor(resources.getColor(R.color.colorAccent))
                        .setButtonTextColor(resources.getColor(R.color.colorAccent))
                        .setBackgroundColor(resources.getColor(R.color.colorBackground))
                        .setTitle("Done")
                        .setPositiveButtonText("Okay")
                        .setMessage(uninstalledCount.toString() + "\nApps(s)\nuninstalled")
                        .setPositiveClickListener(object : DialogClickListener {
                            // After more than five removals the interstitial is shown if it has
                            // loaded. The list is then rescanned and the batch state reset.
                            override fun onClick() {
                                //large no of apps have been uninstalled
                                if (uninstalledCount > 5) {
                                    if (mInterstitialAd.isLoaded) {
                                        mInterstitialAd.show()
                                    } else {
                                        Log.d(
                                            "my$packageName",
                                            ":/:/ $uninstalledCount The interstitial wasn't loaded yet."
                                        )
                                    }
                                }

                                if (uninstalledCount > 0) {
                                    loadApps()
                                }

                                uninstallQueue.clear()
                                currentUninstallIndex = 0
                                uninstalledCount = 0
                            }
                        })
                        .setCancelableOnTouchOutside(true)
                        .setFont(DialogFont.QUICK_SAND)
                        .setAnimation(DialogAnimation.UP)
                        .show()

                }
            } else {
                currentUninstallIndex += 1
                startUninstall()
            }
        }
    }

    /**
     * Requires a non-empty queue and a valid currentUninstallIndex. Each request reuses
     * requestCode, so its result returns to onActivityResult, which calls this again for the next
     * app.
     */
    private fun startUninstall() {
        //start uninstall process
        val packageName = uninstallQueue[currentUninstallIndex].packageName
        val packageURI = Uri.parse("package:$packageName")
        val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI)
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
        startActivityForResult(uninstallIntent, requestCode)
    }

    private inner class ActionModeCallback : ActionMode.Callback {
        /**
         * Returning true lets the action mode appear with the action menu.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu?): Boolean {
            mode.menuInflater.inflate(R.menu.action_menu, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Returning false tells the framework the menu was not changed when the mode is
            // invalidated.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_uninstall_all -> {
                    // The selection is copied into the queue before mode.finish(), because
                    // onDestroyActionMode clears selectedApps.
                    uninstalledCount = 0
                    uninstallQueue.addAll(mAdapter.selectedApps)
                    startUninstall()
                    mode.finish()
                    return true
                }
                R.id.action_select_all -> {
                    // When every app in filteredApps is already selected, this item clears the
                    // selection and ends the mode. Otherwise it adds each missing entry of the
                    // adapter's appsList and updates the title count.
                    if (mAdapter.getSelectedCount() == filteredApps.size) {
                        mAdapter.selectedApps.clear()
                        mAdapter.notifyDataSetChanged()
                        actionMode?.finish()
                    } else {
                        for (i in 0 until mAdapter.appsList.size) {
                            if (!mAdapter.selectedApps.contains(mAdapter.appsList[i])) {
                                mAdapter.selectedApps.add(mAdapter.appsList[i])
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                        val count = mAdapter.getSelectedCount()
                        if (mAdapter.selectedApps.isEmpty()) {
                            actionMode!!.finish()
                        } else {
                            actionMode!!.title = count.toString()
                            actionMode!!.invalidate()
                        }
                    }
                    return true
                }
            }
            return false

        }

        /**
         * Runs however the mode ends, whether by back, by finish() or by clearing the last
         * selection, so the selection is cleared and actionMode reset in one place.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            mAdapter.selectedApps.clear()
            mAdapter.notifyDataSetChanged()
            actionMode = null
        }

    }

    companion object {

        /**
         * Ad unit id given to the interstitial in onCreate.
         */
        private const val INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000000"

        /**
         * The library shows a rationale with the given titles and requests storage permission. The
         * backup runs only from onGranted, so no backup starts while permission is refused.
         */
        fun backupWithPermission(activity: MainActivity, pkgName: String) {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val options = Permissions.Options()
                .setRationaleDialogTitle("Permission Required")
                .setSettingsDialogTitle("Warning")
            Permissions.check(
                activity,
                permissions,
                "Please provide Storage permission to Back-up Apps.",
                options,
                object : PermissionHandler() {
                    override fun onGranted() {
                        AppBackup.backupApp(pkgName, activity)
                    }
                }
            )
        }
    }

}

/*
 * Hosts the note-editing screen: it places EditFragment in the container on a fresh start and
 * routes every back press through an optional OnEditBackPressedCallback. The fragment can register
 * that callback to veto or allow leaving, and can reach the bottom app bar through the helper
 * methods.
 */
package me.ralratia.sticky.activity

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomappbar.BottomAppBar
import me.ralratia.sticky.R
import me.ralratia.sticky.activity.ui.main.EditFragment

class EditActivity : AppCompatActivity() {

    /**
     * When null, back always finishes the activity; when set, its Boolean result decides.
     */
    var onEditBackPressedCallback : OnEditBackPressedCallback? = null

    companion object {
        private val TAG = EditActivity::class.java.simpleName
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, EditFragment.newInstance())
                .commitNow()
        }
        onBackPressedDispatcher?.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                if(onEditBackPressedCallback == null){
                    finish()
                }
                // Returning true means the callback handled the press and the activity stays;
                // false finishes it. The null case is covered above, because the safe call then
                // yields null and does nothing.
                onEditBackPressedCallback?.onEditBackPressed()?.let { if(!it){finish()} }

            }
        })
    }

    fun setOnMenuItemClickListener(onMenuItemClickListener: Toolbar.OnMenuItemClickListener){
        with(findViewById<BottomAppBar>(R.id.bottom_app_bar)){
            setOnMenuItemClickListener(onMenuItemClickListener)
        }
    }

    /*
     * BottomAppBar のメニューアイコンの色を黒に設定する
     */
    @RequiresApi(26)
    fun clearIconTintOnAppBar(){
        // MenuItem.setIconTintList needs API 26, so older devices keep their existing tint.
        if(Build.VERSION.SDK_INT >= 26) {
            with(findViewById<BottomAppBar>(R.id.bottom_app_bar)) {
                if(menu.size() > 0){
                    for (i in 0 until menu.size()) {

                        val item =  menu.getItem(i)
                        item.setIconTintList(ColorStateList.valueOf(Color.rgb(0, 0, 0)))
                    }
                }
            }
        }
    }

    /**
     * Implemented by the content that wants to intercept back. It returns true to consume the
     * press.
     */
    interface OnEditBackPressedCallback {
        fun onEditBackPressed(): Boolean
    }

}

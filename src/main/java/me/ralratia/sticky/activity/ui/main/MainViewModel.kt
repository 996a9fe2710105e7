/*
 * Holds editable text and its styling values in a ViewModel, which keeps them across configuration
 * changes such as screen rotation.
 */
package me.ralratia.sticky.activity.ui.main

import android.graphics.Color
import android.view.Gravity
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    var text: String = ""
    var textColor: Int = Color.BLACK
    var textSizeDp: Float = 10f
    var textAlign: Int = Gravity.CENTER
    var bgColor: Int = Color.WHITE
    var alpha: Float = 1f
    /**
     * The type is inferred as Int from the literal, so only whole numbers can be assigned here.
     */
    var shape = 0
}

/*
 * Checks FullItemActivity against the shared database. It seeds two records, one with a saved
 * picture, and expects both to be listed, then only one after the un-uploaded switch is turned on.
 * The clear button must empty the table, delete the picture file and swap the data layout for the
 * empty view, and back must finish the activity.
 */
package com.syrafen.kangbaitest

import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syrafen.kangbaitest.ksf.FullItemActivity
import com.syrafen.kangbaitest.ksf.db.AppDatabase
import com.syrafen.kangbaitest.ksf.db.RecordItem
import com.syrafen.kangbaitest.util.saveBitmapToInternal
import com.syrafen.kangbaitest.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FullItemTest {

    @Test
    fun listsAllOrUnuploadedAndClearsRecordsAndPictures() {
        val app = RuntimeEnvironment.getApplication()
        val dao = AppDatabase.getDatabase(app).recordDao()
        // A real file, so the test can see that clearing removes pictures along with records.
        val picture = saveBitmapToInternal(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "f.jpg")
        io { dao.clearItems(); dao.insert(RecordItem(imgName = "f.jpg", status = 2)); dao.insert(RecordItem(status = 1)) }

        val activity = Robolectric.buildActivity(FullItemActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView4)
        val empty = activity.findViewById<View>(R.id.empty)
        // The list fills asynchronously, so the test polls the adapter count instead of checking
        // once.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, empty.visibility)

        activity.findViewById<SwitchButton>(R.id.sb_unupload).isChecked = true
        waitUntil { list.adapter!!.itemCount == 1 }

        activity.findViewById<View>(R.id.clear).performClick()
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.data_layout).visibility)
        assertEquals(0L, io { dao.findCount() })
        assertFalse(picture.exists())

        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }
}
